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
}
