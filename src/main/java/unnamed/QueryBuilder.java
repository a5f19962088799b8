package unnamed;

// Alias of java.lang.StringBuilder (docs/names.tsv: QueryBuilder); StringBuilder is final, so this
// holds one and hands its calls on.
public class QueryBuilder {
    public final StringBuilder builder;

    public QueryBuilder(String start) {
        builder = new StringBuilder(start);
    }

    public QueryBuilder append(String text) {
        builder.append(text);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
