package unnamed;

// Alias of QueryBuilder, the java.lang.StringBuilder stand-in (docs/names.tsv: Query, CountryPicker).
public class Query extends QueryBuilder {
    public Query(String start) {
        super(start);
    }
}
