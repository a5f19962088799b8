package unnamed;

import android.database.Cursor;

/*
 * Stand-in for the Android cursor of the libGDX-style SQLite extension the game was built with
 * (outside code that no registry serves): a QueryResult over an android.database.Cursor.
 * A cursor is closed when it is replaced or when next() has passed its last row.
 */
public class CursorReader implements QueryResult {

    private Cursor cursor;

    public void setCursor(Cursor cursor) {
        if (this.cursor != null && this.cursor != cursor) {
            this.cursor.close();
        }
        this.cursor = cursor;
    }

    @Override
    public boolean next() {
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        if (cursor.moveToNext()) {
            return true;
        }
        cursor.close();
        return false;
    }

    @Override
    public int getInt(int columnIndex) {
        return cursor.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return cursor.getFloat(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return cursor.getString(columnIndex);
    }
}
