package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Stand-in for the plain Android open helper of the libGDX-style SQLite extension the game was
 * built with (outside code that no registry serves): it runs the given create statement on a new
 * database, and on an upgrade the given upgrade statement followed by the create statement.
 */
public class TempDatabaseHelper extends SQLiteOpenHelper {

    private final String createSql;
    private final String upgradeSql;

    public TempDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                              String createSql, String upgradeSql) {
        super(context, name, factory, version);
        this.createSql = createSql;
        this.upgradeSql = upgradeSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (createSql != null) {
            db.execSQL(createSql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (upgradeSql != null) {
            db.execSQL(upgradeSql);
            onCreate(db);
        }
    }
}
