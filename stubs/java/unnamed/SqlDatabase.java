package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;

import java.io.File;

/*
 * Stand-in for the Android database of the libGDX-style SQLite extension the game was built with
 * (outside code that no registry serves), over android.database.sqlite. Its open helper is the
 * game's GeoDatabaseHelper: on the first start the file named like the database is copied from
 * the assets, then it is opened at the given version (older copies are upgraded step by step).
 */
public class SqlDatabase {

    private final String name;
    private final int version;
    private final String createSql;
    private final String upgradeSql;
    private GeoDatabaseHelper helper;
    private SQLiteDatabase database;

    public SqlDatabase(String name, int version, String createSql, String upgradeSql) {
        this.name = name;
        this.version = version;
        this.createSql = createSql;
        this.upgradeSql = upgradeSql;
    }

    /** Makes the open helper; on the first start it puts the asset copy in place. */
    public void init() {
        Context context = ((AndroidApplicationBase) Gdx.app).getContext();
        helper = new GeoDatabaseHelper(context, name, null, version, createSql, upgradeSql);
        File file = context.getDatabasePath(name);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            helper.copyAssetDatabase();
        }
    }

    public void open() throws SqlException {
        try {
            database = helper.getWritableDatabase();
        } catch (SQLException e) {
            throw new SqlException("Cannot open database " + name, e);
        }
    }

    public QueryResult query(String sql) throws SqlException {
        if (database == null) {
            throw new SqlException("Database " + name + " is not open", null);
        }
        try {
            CursorReader result = new CursorReader();
            result.setCursor(database.rawQuery(sql, null));
            return result;
        } catch (SQLException e) {
            throw new SqlException("Query failed: " + sql, e);
        }
    }

    /** A query whose values are bound to its ? marks. */
    public QueryResult query(String sql, Object... args) throws SqlException {
        if (database == null) {
            throw new SqlException("Database " + name + " is not open", null);
        }
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        try {
            CursorReader result = new CursorReader();
            result.setCursor(database.rawQuery(sql, values));
            return result;
        } catch (SQLException e) {
            throw new SqlException("Query failed: " + sql, e);
        }
    }

    /** A statement whose values are bound to its ? marks. */
    public void exec(String sql, Object... args) throws SqlException {
        if (database == null) {
            throw new SqlException("Database " + name + " is not open", null);
        }
        try {
            database.execSQL(sql, args);
        } catch (SQLException e) {
            throw new SqlException("Statement failed: " + sql, e);
        }
    }

    public void exec(String sql) throws SqlException {
        if (database == null) {
            throw new SqlException("Database " + name + " is not open", null);
        }
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new SqlException("Statement failed: " + sql, e);
        }
    }
}
