package unnamed;

/*
 * Stand-in for the cursor of the libGDX-style SQLite extension the game was built with (outside
 * code that no registry serves): the rows a query returned, read column by column. Its Android
 * implementation is CursorReader.
 */
public interface QueryResult {

    /** Moves to the next row; false when there is none left. */
    boolean next();

    int getInt(int columnIndex);

    long getLong(int columnIndex);

    float getFloat(int columnIndex);

    String getString(int columnIndex);

    // next() and the getters under the names single screens call (docs/names.tsv).
    default boolean moveToNext() { return next(); }
    default boolean moveNext() { return next(); }
    default boolean hasNext() { return next(); }
    default boolean hasRow() { return next(); }
    default boolean c() { return next(); }
    default float a(int columnIndex) { return getFloat(columnIndex); }
    default int b(int columnIndex) { return getInt(columnIndex); }
    default String d(int columnIndex) { return getString(columnIndex); }
    default int getPack(int columnIndex) { return getInt(columnIndex); }
}
