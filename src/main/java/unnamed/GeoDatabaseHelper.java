/*
 * Opens and migrates an SQLite database through SQLiteOpenHelper: onCreate runs an optional
 * createSql statement, and onUpgrade applies a chain of steps, each guarded by oldVersion < N for
 * N from 2 to 10, so a database at version 4 runs the steps for 5 through 10 in that order. The
 * steps rebuild player tables listed in sqlite_master under the prefix user_ by create, copy, drop
 * and rename, add tables holding one row per users name, patch rows of countries, cities and
 * recognition, and rebuild users itself with more columns. Tables are pulled from the bundled
 * geo.db asset by copying it to a scratch database named temp, committing the upgrade transaction
 * so the copy can be attached as tempDb, and reopening a transaction afterwards. Nearly every
 * group of statements catches and prints its own Exception, so a failure leaves that part undone
 * and the upgrade goes on. After all steps an optional upgradeSql statement runs, followed by
 * onCreate.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * All six fields are final and set once in the constructor, so one instance always works on a
 * single database name and path; the import helpers share the fixed scratch database name "temp"
 * rather than any field.
 */
public class GeoDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used for asset access and for resolving database file paths; copyAssetDatabase,
     * copyGeoDatabaseToTemp and both table-import helpers depend on it.
     */
    public final Context context;
    /**
     * Serves twice: as the SQLiteOpenHelper database name and, in copyAssetDatabase, as the asset
     * file name to read, so the bundled asset must carry exactly this name.
     */
    public final String databaseName;
    /**
     * Absolute file path resolved once from databaseName in the constructor; copyAssetDatabase
     * writes to it directly instead of going through SQLiteOpenHelper.
     */
    public final String databasePath;
    public final int databaseVersion;
    /**
     * Optional statement executed by onCreate; null means onCreate runs nothing. It also runs at
     * the end of onUpgrade when upgradeSql is set, because onCreate is called again there.
     */
    public final String createSql;
    /**
     * Optional statement executed after every versioned step in onUpgrade and followed by
     * onCreate; null skips both.
     */
    public final String upgradeSql;

    /**
     * Replaces the database file at databasePath with a byte-for-byte copy of the asset named
     * databaseName, in 1024-byte chunks. It works only on the file and does not open, close or
     * notify any SQLiteDatabase connection.
     */
    public void copyAssetDatabase() {

        // Класс Context содержит геттеры, которые нужны для доступа к базам данных, ресурсам и т.п

        try {
            // The asset is looked up under databaseName, so the name given to the constructor must
            // match the asset file name.
            InputStream myInput = context.getAssets().open(databaseName);
            // FileOutputStream truncates any existing file at this path, so the old database
            // content is discarded before the first chunk is written.
            OutputStream myOutput = new FileOutputStream(databasePath);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop, and each pass writes only the
            // bytes actually read. For a 2500-byte asset the passes write 1024, 1024 and 452
            // bytes, then read returns -1.
            while ((length = myInput.read(buffer)) > 0)
                myOutput.write(buffer, 0, length);
            // The output is flushed and closed before the input is closed; these closes run only
            // when every read and write succeeded.
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            // The IOException becomes an Error, which catch (Exception) clauses do not catch, so a
            // failed copy propagates to the caller instead of being printed and ignored.
            throw new Error("Error copying database");
        }
    }

    /**
     * Only forwards name, factory and version to SQLiteOpenHelper and records the arguments; no
     * database is opened or created until getReadableDatabase or getWritableDatabase is called.
     */
    public GeoDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String createSql, String upgradeSql) {
        super(context, name, factory, version);
        this.context = context;                                   // Context приложения
        this.databaseName = name;                                 // Имя базы данных
        this.databaseVersion = version;
        this.createSql = createSql;
        this.upgradeSql = upgradeSql;
        // getDatabasePath resolves the name inside the app's databases directory, the same place
        // SQLiteOpenHelper opens a database of this name, so copyAssetDatabase overwrites the file
        // the helper opens.
        this.databasePath = context.getDatabasePath(name).toString(); // Получаем путь к базе данных

    }

    /**
     * Copies one table, structure and rows, from the bundled geo.db asset into the main database
     * under the same name. It expects to run inside onUpgrade with the upgrade transaction open:
     * it commits that transaction, attaches a fresh copy of geo.db as tempDb, runs CREATE TABLE AS
     * SELECT, detaches and deletes the copy, and reopens a transaction. The table must not already
     * exist in main, otherwise the CREATE fails and the exception is only printed.
     */
    public void importTableFromTemp(SQLiteDatabase db, String tableName) {

        // Any Exception from the steps below is printed and swallowed; an Error from
        // copyGeoDatabaseToTemp is not caught, but the finally block still runs before it leaves
        // the method.
        try {
            // Полчим путь к временной базе данных
            final String tempDataBasePath = context.getDatabasePath("temp").toString();
            // Проверяем, существует ли она
            if (new File(tempDataBasePath).exists())
                context.deleteDatabase("temp");
            // A leftover "temp" file from an earlier run was deleted just above, so this helper
            // starts with no file; the writable open happens before copyGeoDatabaseToTemp writes
            // the geo.db asset bytes to that same path.
            TempDatabaseHelper tempDBHelper = new TempDatabaseHelper(context, "temp", null, 1, null, null);
            tempDBHelper.getWritableDatabase();
            copyGeoDatabaseToTemp();
            // SQLite refuses ATTACH while a transaction is open, so the upgrade transaction is
            // marked successful and ended here. Everything that earlier steps of onUpgrade changed
            // is committed at this point, even if a later step fails.
            db.setTransactionSuccessful();
            db.endTransaction();

            // The path is spliced between single quotes in the SQL text. The alias tempDb is the
            // name reopenUpgradeTransaction looks for when cleaning up after a failure.
            db.execSQL("ATTACH DATABASE '" + context.getDatabasePath("temp").toString() + "' AS tempDb");

            // CREATE TABLE AS SELECT copies column names and rows but not constraints, keys or
            // defaults, so the new main table is a plain copy. tableName is inserted unquoted,
            // which works for plain names such as recognition and countries_add. If main already
            // holds the table this statement throws, and the detach, delete and reopen below are
            // skipped.
            db.execSQL("CREATE TABLE main." + tableName + " AS SELECT * FROM tempDb." + tableName);

            // The attached copy is detached before its file is deleted on the next line through
            // Context.deleteDatabase.
            db.execSQL("DETACH tempDb");
            context.deleteDatabase("temp");

            // Reopens a transaction so the method returns with one open, as on entry;
            // SQLiteOpenHelper ends the transaction it began around onUpgrade after onUpgrade
            // returns, and that end needs an open transaction.
            db.beginTransaction();
        } catch (Exception e) {
            // Printing only; onUpgrade carries on with its next statement.
            e.printStackTrace();
        } finally {
            // Runs on every exit path; on the success path a transaction is already open again, so
            // the helper changes nothing.
            reopenUpgradeTransaction(db);
        }


    }

    /**
     * A failure after endTransaction in importTableFromTemp or replaceFactsTable skips their DETACH
     * and beginTransaction: tempDb is detached here if it is still attached, and the upgrade
     * transaction reopened.
     */
    private void reopenUpgradeTransaction(SQLiteDatabase db) {
        // inTransaction is false only when a failure struck after endTransaction and before
        // beginTransaction. getAttachedDbs lists each attached database as an (alias, path) pair,
        // main included; DETACH runs only when tempDb is present, since detaching an alias that is
        // not attached fails.
        if (!db.inTransaction()) {
            for (Pair<String, String> attached : db.getAttachedDbs())
                if (attached.first.equals("tempDb"))
                    db.execSQL("DETACH tempDb");
            // A new transaction is started whether or not tempDb was found, so the rest of
            // onUpgrade and SQLiteOpenHelper continue inside a transaction.
            db.beginTransaction();
        }
    }

    /**
     * Writes the geo.db asset to the database path of the name "temp", replacing any file there,
     * with the same 1024-byte copy loop as copyAssetDatabase. The result is what
     * importTableFromTemp and replaceFactsTable attach as tempDb.
     */
    public void copyGeoDatabaseToTemp() {

        try {
            InputStream myInput = context.getAssets().open("geo.db");
            // The target is resolved from the fixed name "temp" each time, the same path the
            // import helpers attach and later delete.
            OutputStream myOutput = new FileOutputStream(context.getDatabasePath("temp").toString());
            byte[] buffer = new byte[1024];
            int length;
            // Same end condition as the other copy: -1 ends the loop, so a 1024-byte asset takes
            // one full pass and then stops.
            while ((length = myInput.read(buffer)) > 0)
                myOutput.write(buffer, 0, length);
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (IOException e) {
            // As in copyAssetDatabase, the IOException is turned into an Error; callers catching
            // Exception do not stop it.
            throw new Error("Error copying database");
        }
    }

    /**
     * Replaces the facts table in main with the one in the geo.db asset. It follows the
     * importTableFromTemp sequence (commit the upgrade transaction, attach the temp copy, copy,
     * detach, delete, reopen) but drops main.facts first, so it works whether or not facts exists
     * and discards its current rows.
     */
    public void replaceFactsTable(SQLiteDatabase db) {

        try {

            // Полчим путь к временной базе данных
            final String tempDataBasePath = context.getDatabasePath("temp").toString();
            // Проверяем, существует ли она
            if (new File(tempDataBasePath).exists())
                context.deleteDatabase("temp");

            // Same preparation as importTableFromTemp: a fresh "temp" database is requested and
            // then overwritten with the geo.db asset bytes.
            TempDatabaseHelper tempDBHelper = new TempDatabaseHelper(context, "temp", null, 1, null, null);
            tempDBHelper.getWritableDatabase();
            copyGeoDatabaseToTemp();
            db.setTransactionSuccessful();
            // Ending the transaction commits the upgrade work done so far and allows the ATTACH
            // below.
            db.endTransaction();

            db.execSQL("ATTACH DATABASE '" + context.getDatabasePath("temp").toString() + "' AS tempDb");

            // IF EXISTS keeps this from failing when there is no facts table; when there is one,
            // its current rows are discarded here, and the copy below is the only source of facts
            // afterwards.
            db.execSQL("DROP TABLE IF EXISTS main.facts");
            // The copied table carries the asset's columns and rows but none of the constraints or
            // defaults of the asset's table definition.
            db.execSQL("CREATE TABLE main.facts AS SELECT * FROM tempDb.facts");

            // Detach and delete run only on the success path; after a failure
            // reopenUpgradeTransaction detaches tempDb, and the temp file stays until the next
            // call deletes it at its start.
            db.execSQL("DETACH tempDb");
            context.deleteDatabase("temp");

            // Leaves a transaction open for the rest of onUpgrade.
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reopenUpgradeTransaction(db);
        }

    }

    /**
     * Wraps a name in double quotes and doubles any double quote inside, so SQL reads it as one
     * identifier. For the player name a"b the table name user_a"b becomes "user_a""b"; names with
     * spaces or dashes likewise stay one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Called by SQLiteOpenHelper when the database has just been created; onUpgrade also calls it
     * after upgradeSql.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // With a null createSql no statement runs here.
        if (createSql != null) {

            db.execSQL(createSql);

        }

    }

    /**
     * Applies each versioned step whose number exceeds oldVersion, in ascending order, so a
     * database at version 6 runs the steps for 7, 8, 9 and 10, and one at version 1 runs all nine.
     * Most statement groups sit in their own try blocks that print and swallow Exception, so a
     * failing step leaves its changes partial and the upgrade goes on. SQLiteOpenHelper runs this
     * method inside its own transaction, which importTableFromTemp and replaceFactsTable commit
     * and reopen part-way.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Version 2 step: a country title patch, a rebuild of each user_ country table with _cont_
        // columns, and creation of users_eu.
        if (oldVersion < 2) {
            // Исправляем итальянское название Замбии


            try {
                // Own try block, so a failed title patch does not stop the rebuild below.
                db.execSQL("UPDATE countries SET title_it = 'Zambia' WHERE _id = 'zam';");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Перестраиваем таблицы игроков по новой схеме

            CursorReader crAddContinentId = new CursorReader();

            try {
                // ESCAPE '/' makes the underscore in 'user/_%' literal; in a plain LIKE pattern
                // '_' matches any single character, so "users" itself would match 'user_%'. With
                // the escape only names starting with the five characters user_ match, e.g. user_x
                // and user_x_cities, but not users or users_eu.
                crAddContinentId.setCursor(db.rawQuery("SELECT name FROM sqlite_master " +
                        "WHERE type = 'table' AND name LIKE 'user/_%' ESCAPE '/';", null));

                while (crAddContinentId.moveToNext()) {

                    // Each matching name is a user_ table, and its suffix decides which layout it
                    // has.
                    String userTableName = crAddContinentId.getString(0);

                    // Таблицы городов и достопримечательностей не трогаем
                    if (userTableName.endsWith("_cities") || userTableName.endsWith("_sights")) {

                        continue;

                    }

                    // Target layout of 25 columns: the 17 existing ones plus 8 _cont_ columns
                    // (sbs_cont_time, sbs_cont_fails, ext_cont_time, three ext_cont_ fails
                    // columns, fom_cont_time, fom_cont_fails), defaulting to -1 for times and 0
                    // for fails. tempNewUserTable must not exist yet, or this CREATE fails.
                    String createNewUserTable = "CREATE TABLE tempNewUserTable (_id char(3), " +
                            "continent_id char(2), " +
                            "sbs_time integer DEFAULT -1, " +
                            "sbs_fails integer DEFAULT 0, " +
                            "sbs_cont_time integer DEFAULT -1, " +
                            "sbs_cont_fails integer DEFAULT 0, " +
                            "sbs_avg_fails float  DEFAULT -1, " +
                            "ext_time integer  DEFAULT -1, " +
                            "ext_cont_time integer  DEFAULT -1, " +
                            "ext_avg_s_fails float DEFAULT -1, " +
                            "ext_avg_f_fails float DEFAULT -1, " +
                            "ext_avg_c_fails float DEFAULT -1, " +
                            "ext_s_fails float DEFAULT 0, " +
                            "ext_f_fails float DEFAULT 0, " +
                            "ext_c_fails float DEFAULT 0, " +
                            "ext_cont_s_fails float DEFAULT 0, " +
                            "ext_cont_f_fails float DEFAULT 0, " +
                            "ext_cont_c_fails float DEFAULT 0, " +
                            "hc_solved integer (1) DEFAULT 0, " +
                            "hc_avg_fails float DEFAULT -1, " +
                            "fom_time integer DEFAULT -1, " +
                            "fom_cont_time integer DEFAULT -1, " +
                            "fom_fails integer DEFAULT 0, " +
                            "fom_cont_fails integer DEFAULT 0, " +
                            "fom_avg_fails float DEFAULT -1);";

                    // Copies the 17 columns the old layout has; the 8 _cont_ columns get their
                    // defaults in every copied row. If the old table lacks any listed column the
                    // INSERT throws, and the loop ends at the catch, so tables later in the
                    // listing keep their old layout.
                    String fillNewUserTable = "INSERT INTO tempNewUserTable  (_id, continent_id, sbs_time, sbs_fails, sbs_avg_fails, ext_time, ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, " + "ext_s_fails, ext_f_fails, ext_c_fails, " + "hc_solved, hc_avg_fails, fom_time, fom_fails, fom_avg_fails) " + "SELECT  _id, continent_id, sbs_time, sbs_fails, sbs_avg_fails, ext_time, ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, " + "ext_s_fails, ext_f_fails, ext_c_fails, " + "hc_solved, hc_avg_fails, fom_time, fom_fails, fom_avg_fails FROM " + quoteIdentifier(userTableName);
                    // This string drops the old table; the next one renames the new table into its
                    // place.
                    String copyFromTempToUserTable = "DROP TABLE " + quoteIdentifier(userTableName);
                    String changeTableNameBack = "ALTER TABLE tempNewUserTable RENAME TO " + quoteIdentifier(userTableName);
                    // Order matters: the old table is read before it is dropped, and the rename
                    // can take the old name only after the drop frees it. Quoting keeps names with
                    // spaces or quotes intact in all three uses.
                    db.execSQL(createNewUserTable);
                    db.execSQL(fillNewUserTable);
                    db.execSQL(copyFromTempToUserTable);
                    db.execSQL(changeTableNameBack);
                }

                // Создаём новую таблицу для игроков
                String createTempUserTable = "CREATE TABLE users_eu  (name char, " +
                        "sbs_over integer (1) DEFAULT 1, " +
                        "sbs_time integer DEFAULT 0, " +
                        "sbs_completed integer DEFAULT 0, " +
                        "sbs_points integer DEFAULT 0, " +
                        "sbs_hscore_points integer  DEFAULT -1, " +
                        "sbs_hscore_speed float  DEFAULT -1, " +
                        "sbs_hscore_fails integer  DEFAULT -1, " +
                        "sbs_avg_time float  DEFAULT -1, " +
                        "sbs_avg_speed float  DEFAULT -1, " +
                        "sbs_avg_fails float  DEFAULT -1, " +
                        "sbs_gold integer DEFAULT 0, " +
                        "sbs_silver integer DEFAULT 0, " +
                        "sbs_bronze integer DEFAULT 0, " +
                        "sbs_unfailing integer DEFAULT 0, " +
                        "ext_over integer (1) DEFAULT 1, " +
                        "ext_time integer DEFAULT 0, " +
                        "ext_timer integer DEFAULT 0, " +
                        "ext_completed integer DEFAULT 0, " +
                        "ext_points integer DEFAULT 0, " +
                        "ext_hscore_points integer  DEFAULT -1, " +
                        "ext_hscore_s_fails integer  DEFAULT -1, " +
                        "ext_hscore_f_fails integer  DEFAULT -1, " +
                        "ext_hscore_c_fails integer  DEFAULT -1, " +
                        "ext_hscore_perc_time float  DEFAULT -1, " +
                        "ext_avg_perc_time float  DEFAULT -1, " +
                        "ext_avg_s_fails float  DEFAULT -1, " +
                        "ext_avg_f_fails float  DEFAULT -1, " +
                        "ext_avg_c_fails float  DEFAULT -1, " +
                        "ext_unfailing integer DEFAULT 0, " +
                        "ext_s_unfailing integer DEFAULT 0, " +
                        "ext_f_unfailing integer DEFAULT 0, " +
                        "ext_c_unfailing integer DEFAULT 0, " +
                        "hc_pauses integer (1) DEFAULT 2, " +
                        "hc_attempts integer DEFAULT 0, " +
                        "hc_completed integer DEFAULT 0, " +
                        "hc_hscore float  DEFAULT 0, " +
                        "hc_avg_score float  DEFAULT -1, " +
                        "hc_status integer (1) DEFAULT 3, " +
                        "fom_over integer (1) DEFAULT -1, " +
                        "fom_time integer DEFAULT 0, " +
                        "fom_timer integer DEFAULT 0, " +
                        "fom_completed integer DEFAULT 0, " +
                        "fom_points integer DEFAULT 0, " +
                        "fom_hscore_points integer  DEFAULT -1, " +
                        "fom_hscore_perc_time float  DEFAULT 0, " +
                        "fom_hscore_fails integer  DEFAULT -1, " +
                        "fom_avg_perc_time float  DEFAULT -1, " +
                        "fom_avg_fails float  DEFAULT -1, " +
                        "fom_unfailing integer DEFAULT 0, " +
                        "bc_over integer (1) DEFAULT -1, " +
                        "bc_time integer DEFAULT 0, " +
                        "bc_timer integer DEFAULT 0, " +
                        "bc_completed integer DEFAULT 0, " +
                        "bc_points integer DEFAULT 0, " +
                        "bc_hscore_points integer  DEFAULT -1, " +
                        "bc_hscore_perc_time float  DEFAULT 0, " +
                        "bc_hscore_fails integer  DEFAULT -1, " +
                        "bc_avg_perc_time float  DEFAULT -1, " +
                        "bc_avg_fails float  DEFAULT -1, " +
                        "bc_unfailing integer DEFAULT 0, " +
                        "ss_over integer (1) DEFAULT -1, " +
                        "ss_stars integer (2) DEFAULT 0, " +
                        "ss_time integer DEFAULT 0, " +
                        "ss_timer integer DEFAULT 0, " +
                        "ss_completed integer DEFAULT 0, " +
                        "ss_points integer DEFAULT 0, " +
                        "ss_hscore_points integer  DEFAULT -1, " +
                        "ss_hscore_sight_time float  DEFAULT -1, " +
                        "ss_hscore_sights integer  DEFAULT -1, " +
                        "ss_avg_sight_time float  DEFAULT -1, " +
                        "ss_avg_sights float  DEFAULT -1, " +
                        "ss_avg_fails float DEFAULT -1" +
                        ");";

                // Creates users_eu (name plus score columns) and fills it with one row per users
                // row, copying only name; every other column takes its default, e.g. sbs_over 1,
                // hc_pauses 2, hc_status 3, sbs_hscore_points -1. Both statements share the try of
                // the rebuild loop, so a failure in that loop skips them.
                String copyUserNamesToTempUser = "INSERT INTO users_eu  (name) SELECT  name FROM users";
                db.execSQL(createTempUserTable);
                db.execSQL(copyUserNamesToTempUser);

            } catch (Exception ex) {
                // Prints any failure from the listing, the rebuilds or users_eu; the version 3
                // step runs next regardless.
                ex.printStackTrace();
            }

        }

        // Version 3 step: users_sa with the same layout as users_eu, filled with one row per
        // player name, then a reset of ext_avg_perc_time in users.
        if (oldVersion < 3) {


            String createTempUserTable1  = "CREATE TABLE users_sa  (name char, " +
                    "sbs_over integer (1) DEFAULT 1, " +
                    "sbs_time integer DEFAULT 0, " +
                    "sbs_completed integer DEFAULT 0, " +
                    "sbs_points integer DEFAULT 0, " +
                    "sbs_hscore_points integer  DEFAULT -1, " +
                    "sbs_hscore_speed float  DEFAULT -1, " +
                    "sbs_hscore_fails integer  DEFAULT -1, " +
                    "sbs_avg_time float  DEFAULT -1, " +
                    "sbs_avg_speed float  DEFAULT -1, " +
                    "sbs_avg_fails float  DEFAULT -1, " +
                    "sbs_gold integer DEFAULT 0, " +
                    "sbs_silver integer DEFAULT 0, " +
                    "sbs_bronze integer DEFAULT 0, " +
                    "sbs_unfailing integer DEFAULT 0, " +
                    "ext_over integer (1) DEFAULT 1, " +
                    "ext_time integer DEFAULT 0, " +
                    "ext_timer integer DEFAULT 0, " +
                    "ext_completed integer DEFAULT 0, " +
                    "ext_points integer DEFAULT 0, " +
                    "ext_hscore_points integer  DEFAULT -1, " +
                    "ext_hscore_s_fails integer  DEFAULT -1, " +
                    "ext_hscore_f_fails integer  DEFAULT -1, " +
                    "ext_hscore_c_fails integer  DEFAULT -1, " +
                    "ext_hscore_perc_time float  DEFAULT -1, " +
                    "ext_avg_perc_time float  DEFAULT -1, " +
                    "ext_avg_s_fails float  DEFAULT -1, " +
                    "ext_avg_f_fails float  DEFAULT -1, " +
                    "ext_avg_c_fails float  DEFAULT -1, " +
                    "ext_unfailing integer DEFAULT 0, " +
                    "ext_s_unfailing integer DEFAULT 0, " +
                    "ext_f_unfailing integer DEFAULT 0, " +
                    "ext_c_unfailing integer DEFAULT 0, " +
                    "hc_pauses integer (1) DEFAULT 2, " +
                    "hc_attempts integer DEFAULT 0, " +
                    "hc_completed integer DEFAULT 0, " +
                    "hc_hscore float  DEFAULT 0, " +
                    "hc_avg_score float  DEFAULT -1, " +
                    "hc_status integer (1) DEFAULT 3, " +
                    "fom_over integer (1) DEFAULT -1, " +
                    "fom_time integer DEFAULT 0, " +
                    "fom_timer integer DEFAULT 0, " +
                    "fom_completed integer DEFAULT 0, " +
                    "fom_points integer DEFAULT 0, " +
                    "fom_hscore_points integer  DEFAULT -1, " +
                    "fom_hscore_perc_time float  DEFAULT 0, " +
                    "fom_hscore_fails integer  DEFAULT -1, " +
                    "fom_avg_perc_time float  DEFAULT -1, " +
                    "fom_avg_fails float  DEFAULT -1, " +
                    "fom_unfailing integer DEFAULT 0, " +
                    "bc_over integer (1) DEFAULT -1, " +
                    "bc_time integer DEFAULT 0, " +
                    "bc_timer integer DEFAULT 0, " +
                    "bc_completed integer DEFAULT 0, " +
                    "bc_points integer DEFAULT 0, " +
                    "bc_hscore_points integer  DEFAULT -1, " +
                    "bc_hscore_perc_time float  DEFAULT 0, " +
                    "bc_hscore_fails integer  DEFAULT -1, " +
                    "bc_avg_perc_time float  DEFAULT -1, " +
                    "bc_avg_fails float  DEFAULT -1, " +
                    "bc_unfailing integer DEFAULT 0, " +
                    "ss_over integer (1) DEFAULT -1, " +
                    "ss_stars integer (2) DEFAULT 0, " +
                    "ss_time integer DEFAULT 0, " +
                    "ss_timer integer DEFAULT 0, " +
                    "ss_completed integer DEFAULT 0, " +
                    "ss_points integer DEFAULT 0, " +
                    "ss_hscore_points integer  DEFAULT -1, " +
                    "ss_hscore_sight_time float  DEFAULT -1, " +
                    "ss_hscore_sights integer  DEFAULT -1, " +
                    "ss_avg_sight_time float  DEFAULT -1, " +
                    "ss_avg_sights float  DEFAULT -1, " +
                    "ss_avg_fails float DEFAULT -1" +
                    ");";

            // Like the users_eu copy: only name is carried, and all other columns start at their
            // defaults.
            String copyUserNamesToTempUser1 = "INSERT INTO users_sa  (name) SELECT  name FROM users";

            try {
                // CREATE without IF NOT EXISTS fails if users_sa already exists, and the whole
                // try, the reset below included, is then skipped.
                db.execSQL(createTempUserTable1);
                db.execSQL(copyUserNamesToTempUser1);

                // Sets ext_avg_perc_time to -1 on every users row, whatever value it held; -1 is
                // also the default of that column in users_sa.
                String formatExt = "UPDATE users SET ext_avg_perc_time = -1";
                db.execSQL(formatExt);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Version 4 step: four more tables with the users_eu layout (users_af, users_as, users_au,
        // users_na), each created and filled in its own try so that one already existing does not
        // stop the others, then facts is replaced from the asset.
        if (oldVersion < 4) {

            String createTempUserTable2 = "CREATE TABLE users_af  (name char, " +
                    "sbs_over integer (1) DEFAULT 1, " +
                    "sbs_time integer DEFAULT 0, " +
                    "sbs_completed integer DEFAULT 0, " +
                    "sbs_points integer DEFAULT 0, " +
                    "sbs_hscore_points integer  DEFAULT -1, " +
                    "sbs_hscore_speed float  DEFAULT -1, " +
                    "sbs_hscore_fails integer  DEFAULT -1, " +
                    "sbs_avg_time float  DEFAULT -1, " +
                    "sbs_avg_speed float  DEFAULT -1, " +
                    "sbs_avg_fails float  DEFAULT -1, " +
                    "sbs_gold integer DEFAULT 0, " +
                    "sbs_silver integer DEFAULT 0, " +
                    "sbs_bronze integer DEFAULT 0, " +
                    "sbs_unfailing integer DEFAULT 0, " +
                    "ext_over integer (1) DEFAULT 1, " +
                    "ext_time integer DEFAULT 0, " +
                    "ext_timer integer DEFAULT 0, " +
                    "ext_completed integer DEFAULT 0, " +
                    "ext_points integer DEFAULT 0, " +
                    "ext_hscore_points integer  DEFAULT -1, " +
                    "ext_hscore_s_fails integer  DEFAULT -1, " +
                    "ext_hscore_f_fails integer  DEFAULT -1, " +
                    "ext_hscore_c_fails integer  DEFAULT -1, " +
                    "ext_hscore_perc_time float  DEFAULT -1, " +
                    "ext_avg_perc_time float  DEFAULT -1, " +
                    "ext_avg_s_fails float  DEFAULT -1, " +
                    "ext_avg_f_fails float  DEFAULT -1, " +
                    "ext_avg_c_fails float  DEFAULT -1, " +
                    "ext_unfailing integer DEFAULT 0, " +
                    "ext_s_unfailing integer DEFAULT 0, " +
                    "ext_f_unfailing integer DEFAULT 0, " +
                    "ext_c_unfailing integer DEFAULT 0, " +
                    "hc_pauses integer (1) DEFAULT 2, " +
                    "hc_attempts integer DEFAULT 0, " +
                    "hc_completed integer DEFAULT 0, " +
                    "hc_hscore float  DEFAULT 0, " +
                    "hc_avg_score float  DEFAULT -1, " +
                    "hc_status integer (1) DEFAULT 3, " +
                    "fom_over integer (1) DEFAULT -1, " +
                    "fom_time integer DEFAULT 0, " +
                    "fom_timer integer DEFAULT 0, " +
                    "fom_completed integer DEFAULT 0, " +
                    "fom_points integer DEFAULT 0, " +
                    "fom_hscore_points integer  DEFAULT -1, " +
                    "fom_hscore_perc_time float  DEFAULT 0, " +
                    "fom_hscore_fails integer  DEFAULT -1, " +
                    "fom_avg_perc_time float  DEFAULT -1, " +
                    "fom_avg_fails float  DEFAULT -1, " +
                    "fom_unfailing integer DEFAULT 0, " +
                    "bc_over integer (1) DEFAULT -1, " +
                    "bc_time integer DEFAULT 0, " +
                    "bc_timer integer DEFAULT 0, " +
                    "bc_completed integer DEFAULT 0, " +
                    "bc_points integer DEFAULT 0, " +
                    "bc_hscore_points integer  DEFAULT -1, " +
                    "bc_hscore_perc_time float  DEFAULT 0, " +
                    "bc_hscore_fails integer  DEFAULT -1, " +
                    "bc_avg_perc_time float  DEFAULT -1, " +
                    "bc_avg_fails float  DEFAULT -1, " +
                    "bc_unfailing integer DEFAULT 0, " +
                    "ss_over integer (1) DEFAULT -1, " +
                    "ss_stars integer (2) DEFAULT 0, " +
                    "ss_time integer DEFAULT 0, " +
                    "ss_timer integer DEFAULT 0, " +
                    "ss_completed integer DEFAULT 0, " +
                    "ss_points integer DEFAULT 0, " +
                    "ss_hscore_points integer  DEFAULT -1, " +
                    "ss_hscore_sight_time float  DEFAULT -1, " +
                    "ss_hscore_sights integer  DEFAULT -1, " +
                    "ss_avg_sight_time float  DEFAULT -1, " +
                    "ss_avg_sights float  DEFAULT -1, " +
                    "ss_avg_fails float DEFAULT -1" +
                    ");";

            // Each of the four tables gets one row per users row, with only name filled in.
            String copyUserNamesToTempUser2 = "INSERT INTO users_af  (name) SELECT  name FROM users";

            try {
                db.execSQL(createTempUserTable2);
                db.execSQL(copyUserNamesToTempUser2);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String createTempUserTable3 = "CREATE TABLE users_as  (name char, " +
                    "sbs_over integer (1) DEFAULT 1, " +
                    "sbs_time integer DEFAULT 0, " +
                    "sbs_completed integer DEFAULT 0, " +
                    "sbs_points integer DEFAULT 0, " +
                    "sbs_hscore_points integer  DEFAULT -1, " +
                    "sbs_hscore_speed float  DEFAULT -1, " +
                    "sbs_hscore_fails integer  DEFAULT -1, " +
                    "sbs_avg_time float  DEFAULT -1, " +
                    "sbs_avg_speed float  DEFAULT -1, " +
                    "sbs_avg_fails float  DEFAULT -1, " +
                    "sbs_gold integer DEFAULT 0, " +
                    "sbs_silver integer DEFAULT 0, " +
                    "sbs_bronze integer DEFAULT 0, " +
                    "sbs_unfailing integer DEFAULT 0, " +
                    "ext_over integer (1) DEFAULT 1, " +
                    "ext_time integer DEFAULT 0, " +
                    "ext_timer integer DEFAULT 0, " +
                    "ext_completed integer DEFAULT 0, " +
                    "ext_points integer DEFAULT 0, " +
                    "ext_hscore_points integer  DEFAULT -1, " +
                    "ext_hscore_s_fails integer  DEFAULT -1, " +
                    "ext_hscore_f_fails integer  DEFAULT -1, " +
                    "ext_hscore_c_fails integer  DEFAULT -1, " +
                    "ext_hscore_perc_time float  DEFAULT -1, " +
                    "ext_avg_perc_time float  DEFAULT -1, " +
                    "ext_avg_s_fails float  DEFAULT -1, " +
                    "ext_avg_f_fails float  DEFAULT -1, " +
                    "ext_avg_c_fails float  DEFAULT -1, " +
                    "ext_unfailing integer DEFAULT 0, " +
                    "ext_s_unfailing integer DEFAULT 0, " +
                    "ext_f_unfailing integer DEFAULT 0, " +
                    "ext_c_unfailing integer DEFAULT 0, " +
                    "hc_pauses integer (1) DEFAULT 2, " +
                    "hc_attempts integer DEFAULT 0, " +
                    "hc_completed integer DEFAULT 0, " +
                    "hc_hscore float  DEFAULT 0, " +
                    "hc_avg_score float  DEFAULT -1, " +
                    "hc_status integer (1) DEFAULT 3, " +
                    "fom_over integer (1) DEFAULT -1, " +
                    "fom_time integer DEFAULT 0, " +
                    "fom_timer integer DEFAULT 0, " +
                    "fom_completed integer DEFAULT 0, " +
                    "fom_points integer DEFAULT 0, " +
                    "fom_hscore_points integer  DEFAULT -1, " +
                    "fom_hscore_perc_time float  DEFAULT 0, " +
                    "fom_hscore_fails integer  DEFAULT -1, " +
                    "fom_avg_perc_time float  DEFAULT -1, " +
                    "fom_avg_fails float  DEFAULT -1, " +
                    "fom_unfailing integer DEFAULT 0, " +
                    "bc_over integer (1) DEFAULT -1, " +
                    "bc_time integer DEFAULT 0, " +
                    "bc_timer integer DEFAULT 0, " +
                    "bc_completed integer DEFAULT 0, " +
                    "bc_points integer DEFAULT 0, " +
                    "bc_hscore_points integer  DEFAULT -1, " +
                    "bc_hscore_perc_time float  DEFAULT 0, " +
                    "bc_hscore_fails integer  DEFAULT -1, " +
                    "bc_avg_perc_time float  DEFAULT -1, " +
                    "bc_avg_fails float  DEFAULT -1, " +
                    "bc_unfailing integer DEFAULT 0, " +
                    "ss_over integer (1) DEFAULT -1, " +
                    "ss_stars integer (2) DEFAULT 0, " +
                    "ss_time integer DEFAULT 0, " +
                    "ss_timer integer DEFAULT 0, " +
                    "ss_completed integer DEFAULT 0, " +
                    "ss_points integer DEFAULT 0, " +
                    "ss_hscore_points integer  DEFAULT -1, " +
                    "ss_hscore_sight_time float  DEFAULT -1, " +
                    "ss_hscore_sights integer  DEFAULT -1, " +
                    "ss_avg_sight_time float  DEFAULT -1, " +
                    "ss_avg_sights float  DEFAULT -1, " +
                    "ss_avg_fails float DEFAULT -1" +
                    ");";

            String copyUserNamesToTempUser3 = "INSERT INTO users_as  (name) SELECT  name FROM users";

            try {
                // Independent of the users_af attempt above; a failure there does not reach this
                // block.
                db.execSQL(createTempUserTable3);
                db.execSQL(copyUserNamesToTempUser3);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String createTempUserTable4 = "CREATE TABLE users_au  (name char, " +
                    "sbs_over integer (1) DEFAULT 1, " +
                    "sbs_time integer DEFAULT 0, " +
                    "sbs_completed integer DEFAULT 0, " +
                    "sbs_points integer DEFAULT 0, " +
                    "sbs_hscore_points integer  DEFAULT -1, " +
                    "sbs_hscore_speed float  DEFAULT -1, " +
                    "sbs_hscore_fails integer  DEFAULT -1, " +
                    "sbs_avg_time float  DEFAULT -1, " +
                    "sbs_avg_speed float  DEFAULT -1, " +
                    "sbs_avg_fails float  DEFAULT -1, " +
                    "sbs_gold integer DEFAULT 0, " +
                    "sbs_silver integer DEFAULT 0, " +
                    "sbs_bronze integer DEFAULT 0, " +
                    "sbs_unfailing integer DEFAULT 0, " +
                    "ext_over integer (1) DEFAULT 1, " +
                    "ext_time integer DEFAULT 0, " +
                    "ext_timer integer DEFAULT 0, " +
                    "ext_completed integer DEFAULT 0, " +
                    "ext_points integer DEFAULT 0, " +
                    "ext_hscore_points integer  DEFAULT -1, " +
                    "ext_hscore_s_fails integer  DEFAULT -1, " +
                    "ext_hscore_f_fails integer  DEFAULT -1, " +
                    "ext_hscore_c_fails integer  DEFAULT -1, " +
                    "ext_hscore_perc_time float  DEFAULT -1, " +
                    "ext_avg_perc_time float  DEFAULT -1, " +
                    "ext_avg_s_fails float  DEFAULT -1, " +
                    "ext_avg_f_fails float  DEFAULT -1, " +
                    "ext_avg_c_fails float  DEFAULT -1, " +
                    "ext_unfailing integer DEFAULT 0, " +
                    "ext_s_unfailing integer DEFAULT 0, " +
                    "ext_f_unfailing integer DEFAULT 0, " +
                    "ext_c_unfailing integer DEFAULT 0, " +
                    "hc_pauses integer (1) DEFAULT 2, " +
                    "hc_attempts integer DEFAULT 0, " +
                    "hc_completed integer DEFAULT 0, " +
                    "hc_hscore float  DEFAULT 0, " +
                    "hc_avg_score float  DEFAULT -1, " +
                    "hc_status integer (1) DEFAULT 3, " +
                    "fom_over integer (1) DEFAULT -1, " +
                    "fom_time integer DEFAULT 0, " +
                    "fom_timer integer DEFAULT 0, " +
                    "fom_completed integer DEFAULT 0, " +
                    "fom_points integer DEFAULT 0, " +
                    "fom_hscore_points integer  DEFAULT -1, " +
                    "fom_hscore_perc_time float  DEFAULT 0, " +
                    "fom_hscore_fails integer  DEFAULT -1, " +
                    "fom_avg_perc_time float  DEFAULT -1, " +
                    "fom_avg_fails float  DEFAULT -1, " +
                    "fom_unfailing integer DEFAULT 0, " +
                    "bc_over integer (1) DEFAULT -1, " +
                    "bc_time integer DEFAULT 0, " +
                    "bc_timer integer DEFAULT 0, " +
                    "bc_completed integer DEFAULT 0, " +
                    "bc_points integer DEFAULT 0, " +
                    "bc_hscore_points integer  DEFAULT -1, " +
                    "bc_hscore_perc_time float  DEFAULT 0, " +
                    "bc_hscore_fails integer  DEFAULT -1, " +
                    "bc_avg_perc_time float  DEFAULT -1, " +
                    "bc_avg_fails float  DEFAULT -1, " +
                    "bc_unfailing integer DEFAULT 0, " +
                    "ss_over integer (1) DEFAULT -1, " +
                    "ss_stars integer (2) DEFAULT 0, " +
                    "ss_time integer DEFAULT 0, " +
                    "ss_timer integer DEFAULT 0, " +
                    "ss_completed integer DEFAULT 0, " +
                    "ss_points integer DEFAULT 0, " +
                    "ss_hscore_points integer  DEFAULT -1, " +
                    "ss_hscore_sight_time float  DEFAULT -1, " +
                    "ss_hscore_sights integer  DEFAULT -1, " +
                    "ss_avg_sight_time float  DEFAULT -1, " +
                    "ss_avg_sights float  DEFAULT -1, " +
                    "ss_avg_fails float DEFAULT -1" +
                    ");";

            String copyUserNamesToTempUser4 = "INSERT INTO users_au  (name) SELECT  name FROM users";

            try {
                db.execSQL(createTempUserTable4);
                db.execSQL(copyUserNamesToTempUser4);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String createTempUserTable5 = "CREATE TABLE users_na  (name char, " +
                    "sbs_over integer (1) DEFAULT 1, " +
                    "sbs_time integer DEFAULT 0, " +
                    "sbs_completed integer DEFAULT 0, " +
                    "sbs_points integer DEFAULT 0, " +
                    "sbs_hscore_points integer  DEFAULT -1, " +
                    "sbs_hscore_speed float  DEFAULT -1, " +
                    "sbs_hscore_fails integer  DEFAULT -1, " +
                    "sbs_avg_time float  DEFAULT -1, " +
                    "sbs_avg_speed float  DEFAULT -1, " +
                    "sbs_avg_fails float  DEFAULT -1, " +
                    "sbs_gold integer DEFAULT 0, " +
                    "sbs_silver integer DEFAULT 0, " +
                    "sbs_bronze integer DEFAULT 0, " +
                    "sbs_unfailing integer DEFAULT 0, " +
                    "ext_over integer (1) DEFAULT 1, " +
                    "ext_time integer DEFAULT 0, " +
                    "ext_timer integer DEFAULT 0, " +
                    "ext_completed integer DEFAULT 0, " +
                    "ext_points integer DEFAULT 0, " +
                    "ext_hscore_points integer  DEFAULT -1, " +
                    "ext_hscore_s_fails integer  DEFAULT -1, " +
                    "ext_hscore_f_fails integer  DEFAULT -1, " +
                    "ext_hscore_c_fails integer  DEFAULT -1, " +
                    "ext_hscore_perc_time float  DEFAULT -1, " +
                    "ext_avg_perc_time float  DEFAULT -1, " +
                    "ext_avg_s_fails float  DEFAULT -1, " +
                    "ext_avg_f_fails float  DEFAULT -1, " +
                    "ext_avg_c_fails float  DEFAULT -1, " +
                    "ext_unfailing integer DEFAULT 0, " +
                    "ext_s_unfailing integer DEFAULT 0, " +
                    "ext_f_unfailing integer DEFAULT 0, " +
                    "ext_c_unfailing integer DEFAULT 0, " +
                    "hc_pauses integer (1) DEFAULT 2, " +
                    "hc_attempts integer DEFAULT 0, " +
                    "hc_completed integer DEFAULT 0, " +
                    "hc_hscore float  DEFAULT 0, " +
                    "hc_avg_score float  DEFAULT -1, " +
                    "hc_status integer (1) DEFAULT 3, " +
                    "fom_over integer (1) DEFAULT -1, " +
                    "fom_time integer DEFAULT 0, " +
                    "fom_timer integer DEFAULT 0, " +
                    "fom_completed integer DEFAULT 0, " +
                    "fom_points integer DEFAULT 0, " +
                    "fom_hscore_points integer  DEFAULT -1, " +
                    "fom_hscore_perc_time float  DEFAULT 0, " +
                    "fom_hscore_fails integer  DEFAULT -1, " +
                    "fom_avg_perc_time float  DEFAULT -1, " +
                    "fom_avg_fails float  DEFAULT -1, " +
                    "fom_unfailing integer DEFAULT 0, " +
                    "bc_over integer (1) DEFAULT -1, " +
                    "bc_time integer DEFAULT 0, " +
                    "bc_timer integer DEFAULT 0, " +
                    "bc_completed integer DEFAULT 0, " +
                    "bc_points integer DEFAULT 0, " +
                    "bc_hscore_points integer  DEFAULT -1, " +
                    "bc_hscore_perc_time float  DEFAULT 0, " +
                    "bc_hscore_fails integer  DEFAULT -1, " +
                    "bc_avg_perc_time float  DEFAULT -1, " +
                    "bc_avg_fails float  DEFAULT -1, " +
                    "bc_unfailing integer DEFAULT 0, " +
                    "ss_over integer (1) DEFAULT -1, " +
                    "ss_stars integer (2) DEFAULT 0, " +
                    "ss_time integer DEFAULT 0, " +
                    "ss_timer integer DEFAULT 0, " +
                    "ss_completed integer DEFAULT 0, " +
                    "ss_points integer DEFAULT 0, " +
                    "ss_hscore_points integer  DEFAULT -1, " +
                    "ss_hscore_sight_time float  DEFAULT -1, " +
                    "ss_hscore_sights integer  DEFAULT -1, " +
                    "ss_avg_sight_time float  DEFAULT -1, " +
                    "ss_avg_sights float  DEFAULT -1, " +
                    "ss_avg_fails float DEFAULT -1" +
                    ");";

            String copyUserNamesToTempUser5 = "INSERT INTO users_na  (name) SELECT  name FROM users";

            try {
                db.execSQL(createTempUserTable5);
                db.execSQL(copyUserNamesToTempUser5);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Commits the upgrade transaction part-way, replaces facts with the asset copy and
            // reopens a transaction; it runs whether or not the four tables above were created.
            replaceFactsTable(db);

        }

        // Version 5 step: one country title patch, then a rebuild of each user_..._cities table
        // with cont_solved and cont_fails columns.
        if (oldVersion < 5) {

            // 1. Переименовать Турцию

            try {
                // Only title_en of row tur changes; the other language columns keep their titles.
                db.execSQL("UPDATE countries SET title_en = 'T\u00fcrkiye' WHERE _id = 'tur';");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 2. Перестраиваем таблицы городов игроков

            CursorReader crAddContinentId = new CursorReader();

            try {
                // Same user_ listing as in the version 2 step; here only _cities tables go on to
                // the rebuild.
                crAddContinentId.setCursor(db.rawQuery("SELECT name FROM sqlite_master " +
                        "WHERE type = 'table' AND name LIKE 'user/_%' ESCAPE '/';", null));

                while (crAddContinentId.moveToNext()) {

                    String userCitiesTable = crAddContinentId.getString(0);

                    // Country tables, sight tables and any other name not ending in _cities are
                    // skipped.
                    if (!userCitiesTable.endsWith("_cities")) {

                        continue;

                    }

                    // New city layout of 8 columns, adding cont_solved and cont_fails, both
                    // defaulting to 0.
                    String createNewUserCitiesTable = "CREATE TABLE tempNewUserTable (_id integer(4) DEFAULT -1, " +
                            "country_id char(3), " +
                            "continent_id char(2), " +
                            "solved integer(1) DEFAULT 0, " +
                            "fails integer(1) DEFAULT 0, " +
                            "cont_solved integer(1) DEFAULT 0, " +
                            "cont_fails integer(1) DEFAULT 0, " +
                            "avg_fails float DEFAULT -1);";

                    // Six columns are carried over; cont_solved and cont_fails start at 0 in every
                    // row. The rebuild uses the same create, fill, drop, rename order as the
                    // country tables.
                    String fillNewUserTable = "INSERT INTO tempNewUserTable  (_id, country_id, continent_id, solved, fails, avg_fails) " +
                            "SELECT _id, country_id, continent_id, solved, fails, avg_fails FROM " +
                            quoteIdentifier(userCitiesTable);

                    String copyFromTempToUserTable = "DROP TABLE " + quoteIdentifier(userCitiesTable);
                    String changeTableNameBack = "ALTER TABLE tempNewUserTable RENAME TO " + quoteIdentifier(userCitiesTable);
                    // One failing table ends the loop at the catch; tables after it in the listing
                    // are not rebuilt in this step.
                    db.execSQL(createNewUserCitiesTable);
                    db.execSQL(fillNewUserTable);
                    db.execSQL(copyFromTempToUserTable);
                    db.execSQL(changeTableNameBack);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Version 6 step: imports recognition and countries_add from the asset, patches titles and
        // two dist_to_annotate values, moves five country codes to continent 'eu' in shared and
        // player tables, then removes or reassigns three codes for players according to their
        // state's recognition row.
        if (oldVersion < 6) {

            // 1. Новый рекогнишн

            importTableFromTemp(db, "recognition");

            // Each import commits and reopens the upgrade transaction separately. recognition has
            // to be in place before the queries further down read it.
            importTableFromTemp(db, "countries_add");

            // 2. Исправляем названия стран


            try {
                // All thirteen title fixes share one try, so the first failure skips the rest of
                // them.
                db.execSQL("UPDATE countries SET title_en = 'Dem. Republic of the Congo' WHERE _id = 'cod';");
                db.execSQL("UPDATE countries SET title_fr = 'St.Vincent-et-les-Grenadines' WHERE _id = 'vin';");
                db.execSQL("UPDATE countries SET title_da = 'Storbritannien' WHERE _id = 'gbr';");
                db.execSQL("UPDATE countries SET title_fr = 'Lesotho' WHERE _id = 'les';");
                db.execSQL("UPDATE countries SET title_fr = 'Libye' WHERE _id = 'lby';");
                db.execSQL("UPDATE countries SET title_fr = 'Brunei' WHERE _id = 'bru';");
                db.execSQL("UPDATE countries SET title_fr = '\u00c9quateur' WHERE _id = 'ecu';");
                db.execSQL("UPDATE countries SET title_fr = 'Venezuela' WHERE _id = 'ven';");
                db.execSQL("UPDATE countries SET title_fr = 'Suriname' WHERE _id = 'sur';");
                db.execSQL("UPDATE countries SET title_fr = 'Barbade' WHERE _id = 'brb';");
                db.execSQL("UPDATE countries SET title_fr = '\u00c9tats-Unis' WHERE _id = 'usa';");
                db.execSQL("UPDATE countries SET title_fr = 'B\u00e9larus' WHERE _id = 'blr';");
                db.execSQL("UPDATE countries SET title_fr = 'Tch\u00e8que' WHERE _id = 'cze';");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Separate try, so a failure here does not stop the continent moves that follow;
                // only rows mar and tun change.
                db.execSQL("UPDATE countries SET dist_to_annotate = 70 WHERE _id = 'mar';");
                db.execSQL("UPDATE countries SET dist_to_annotate = 60 WHERE _id = 'tun';");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // One reader serves the loops below; each setCursor call hands it a new query result
            // to walk.
            CursorReader cr43 = new CursorReader();

            try {
                // The same five codes are moved in countries by _id and in cities by country_id,
                // so the shared tables agree before the player tables are updated.
                db.execSQL("UPDATE countries SET continent_id = 'eu' WHERE _id IN ('geo','arm','aze','cyp','tur');");
                db.execSQL("UPDATE cities SET continent_id = 'eu' WHERE country_id IN ('geo','arm','aze','cyp','tur');");

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // For each name in users, the player's country table is addressed as user_<name>
                // and the city table as user_<name>_cities, both quoted. If either table is
                // missing the UPDATE throws, and the catch ends the loop for all remaining
                // players.
                cr43.setCursor(db.rawQuery("SELECT name FROM users;", null));

                while (cr43.moveToNext()) {

                    String name = cr43.getString(0);
                    db.execSQL("UPDATE " + quoteIdentifier("user_" + name) + " SET continent_id = 'eu' WHERE _id IN ('geo','arm','aze','cyp','tur');");
                    db.execSQL("UPDATE " + quoteIdentifier("user_" + name + "_cities") + " SET continent_id = 'eu' WHERE country_id IN ('geo','arm','aze','cyp','tur');");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // 3. Переместить потерянные страны

            try {
                // Selects players whose state_id points at a recognition row with wsh = 0. For
                // each, the wsh row leaves the country table and cities under wsh are reassigned
                // to mar; the kos and tpe loops below do the same with srb and chn.
                cr43.setCursor(db.rawQuery("SELECT name FROM users WHERE state_id IN " +
                        "(SELECT _id FROM recognition WHERE wsh = 0);", null));

                while (cr43.moveToNext()) {

                    String name = cr43.getString(0);
                    db.execSQL("DELETE FROM " + quoteIdentifier("user_" + name) + " WHERE _id = 'wsh';");
                    db.execSQL("UPDATE " + quoteIdentifier("user_" + name + "_cities") + " SET country_id = 'mar' WHERE country_id = 'wsh';");

                }

                // Reusing the reader swaps the finished wsh result for the kos query.
                cr43.setCursor(db.rawQuery("SELECT name FROM users WHERE state_id IN " +
                        "(SELECT _id FROM recognition WHERE kos = 0);", null));

                while (cr43.moveToNext()) {

                    String name = cr43.getString(0);
                    db.execSQL("DELETE FROM " + quoteIdentifier("user_" + name) + " WHERE _id = 'kos';");
                    db.execSQL("UPDATE " + quoteIdentifier("user_" + name + "_cities") + " SET country_id = 'srb' WHERE country_id = 'kos';");

                }

                cr43.setCursor(db.rawQuery("SELECT name FROM users WHERE state_id IN " +
                        "(SELECT _id FROM recognition WHERE tpe = 0);", null));

                while (cr43.moveToNext()) {

                    String name = cr43.getString(0);
                    db.execSQL("DELETE FROM " + quoteIdentifier("user_" + name) + " WHERE _id = 'tpe';");
                    db.execSQL("UPDATE " + quoteIdentifier("user_" + name + "_cities") + " SET country_id = 'chn' WHERE country_id = 'tpe';");

                }
            } catch (Exception e) {
                // The three loops share one try, so a failure in the wsh loop also skips the kos
                // and tpe loops.
                e.printStackTrace();
            }

        }

        // Version 7 step: rebuild users with cap_ and flag_ columns, rebuild each _cities table
        // with capital and cap_ columns filled from cities, then clear capital on three city ids
        // per recognition.
        if (oldVersion < 7) {

            // 1. В users добавить поля cap_ и flag_

            try {
                // Full users layout: keeps _id as INTEGER PRIMARY KEY AUTOINCREMENT and NOT NULL
                // on name, male and several hc_ columns, and appends 11 cap_ and 11 flag_ columns.
                String createNewUsersTable = "CREATE TABLE newUsersTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "state_id CHAR(3), " +
                        "name CHAR NOT NULL, " +
                        "male INTEGER(1) NOT NULL DEFAULT 1, " +
                        "photo TEXT, " +
                        "points INTEGER DEFAULT 0, " +
                        "sbs_over INTEGER(1) DEFAULT 1, " +
                        "sbs_time INTEGER DEFAULT 0, " +
                        "sbs_completed INTEGER DEFAULT 0, " +
                        "sbs_points INTEGER DEFAULT 0, " +
                        "sbs_hscore_points INTEGER DEFAULT (- 1), " +
                        "sbs_hscore_speed FLOAT DEFAULT (- 1), " +
                        "sbs_hscore_fails INTEGER DEFAULT (- 1), " +
                        "sbs_avg_time FLOAT DEFAULT (- 1), " +
                        "sbs_avg_speed FLOAT DEFAULT (- 1), " +
                        "sbs_avg_fails FLOAT DEFAULT (- 1), " +
                        "sbs_gold INTEGER DEFAULT 0, " +
                        "sbs_silver INTEGER DEFAULT 0, " +
                        "sbs_bronze INTEGER DEFAULT 0, " +
                        "sbs_unfailing INTEGER DEFAULT 0, " +
                        "ext_over INTEGER(1) DEFAULT 1, " +
                        "ext_time INTEGER DEFAULT 0, " +
                        "ext_timer INTEGER DEFAULT 0, " +
                        "ext_completed INTEGER DEFAULT 0, " +
                        "ext_points INTEGER DEFAULT 0, " +
                        "ext_hscore_points INTEGER DEFAULT (- 1), " +
                        "ext_hscore_s_fails INTEGER DEFAULT (- 1), " +
                        "ext_hscore_f_fails INTEGER DEFAULT (- 1), " +
                        "ext_hscore_c_fails INTEGER DEFAULT (- 1), " +
                        "ext_hscore_perc_time FLOAT DEFAULT (- 1), " +
                        "ext_avg_perc_time FLOAT DEFAULT (- 1), " +
                        "ext_avg_s_fails FLOAT DEFAULT (- 1), " +
                        "ext_avg_f_fails FLOAT DEFAULT (- 1), " +
                        "ext_avg_c_fails FLOAT DEFAULT (- 1), " +
                        "ext_unfailing INTEGER DEFAULT 0, " +
                        "ext_s_unfailing INTEGER DEFAULT 0, " +
                        "ext_f_unfailing INTEGER DEFAULT 0, " +
                        "ext_c_unfailing INTEGER DEFAULT 0, " +
                        "hc_pauses INTEGER(1) NOT NULL DEFAULT 2, " +
                        "hc_attempts INTEGER NOT NULL DEFAULT 0, " +
                        "hc_completed INTEGER NOT NULL DEFAULT 0, " +
                        "hc_hscore FLOAT NOT NULL DEFAULT 0, " +
                        "hc_avg_score FLOAT DEFAULT (- 1), " +
                        "hc_status INTEGER(1) NOT NULL DEFAULT 3, " +
                        "fom_over INTEGER(1) DEFAULT (- 1), " +
                        "fom_time INTEGER DEFAULT 0, " +
                        "fom_timer INTEGER DEFAULT 0, " +
                        "fom_completed INTEGER DEFAULT 0, " +
                        "fom_points INTEGER DEFAULT 0, " +
                        "fom_hscore_points INTEGER DEFAULT (- 1), " +
                        "fom_hscore_perc_time FLOAT DEFAULT 0, " +
                        "fom_hscore_fails INTEGER DEFAULT (- 1), " +
                        "fom_avg_perc_time FLOAT DEFAULT (- 1), " +
                        "fom_avg_fails FLOAT DEFAULT (- 1), " +
                        "fom_unfailing INTEGER DEFAULT 0, " +
                        "bc_over INTEGER(1) DEFAULT (- 1), " +
                        "bc_time INTEGER DEFAULT 0, " +
                        "bc_timer INTEGER DEFAULT 0, " +
                        "bc_completed INTEGER DEFAULT 0, " +
                        "bc_points INTEGER DEFAULT 0, " +
                        "bc_hscore_points INTEGER DEFAULT (- 1), " +
                        "bc_hscore_perc_time FLOAT DEFAULT 0, " +
                        "bc_hscore_fails INTEGER DEFAULT (- 1), " +
                        "bc_avg_perc_time FLOAT DEFAULT (- 1), " +
                        "bc_avg_fails FLOAT DEFAULT (- 1), " + "bc_unfailing INTEGER DEFAULT 0, " +
                        "ss_over INTEGER(1) DEFAULT (- 1), " + "ss_stars INTEGER(2) NOT NULL DEFAULT 0, " +
                        "ss_time INTEGER DEFAULT 0, " + "ss_timer INTEGER DEFAULT 0, " +
                        "ss_completed INTEGER DEFAULT 0, " + "ss_points INTEGER DEFAULT 0, " +
                        "ss_hscore_points INTEGER DEFAULT (- 1), " +
                        "ss_hscore_sight_time FLOAT DEFAULT (- 1), " +
                        "ss_hscore_sights INTEGER DEFAULT (- 1), " +
                        "ss_avg_sight_time FLOAT DEFAULT (- 1), " +
                        "ss_avg_sights FLOAT DEFAULT (- 1), " +
                        "ss_avg_fails FLOAT DEFAULT (- 1), " +
                        "cap_over INTEGER(1) DEFAULT (- 1), " +
                        "cap_time INTEGER DEFAULT 0, " + "cap_timer INTEGER DEFAULT 0, " +
                        "cap_completed INTEGER DEFAULT 0, " + "cap_points INTEGER DEFAULT 0, " +
                        "cap_hscore_points INTEGER DEFAULT (- 1), " +
                        "cap_hscore_perc_time FLOAT DEFAULT 0, " +
                        "cap_hscore_fails INTEGER DEFAULT (- 1), " +
                        "cap_avg_perc_time FLOAT DEFAULT (- 1), " +
                        "cap_avg_fails FLOAT DEFAULT (- 1), " + "cap_unfailing INTEGER DEFAULT 0, " +
                        "flag_over INTEGER(1) DEFAULT (- 1), " + "flag_time INTEGER DEFAULT 0, " +
                        "flag_timer INTEGER DEFAULT 0, " +
                        "flag_completed INTEGER DEFAULT 0, " +
                        "flag_points INTEGER DEFAULT 0, " +
                        "flag_hscore_points INTEGER DEFAULT (- 1), " +
                        "flag_hscore_perc_time FLOAT DEFAULT 0, " +
                        "flag_hscore_fails INTEGER DEFAULT (- 1), " +
                        "flag_avg_perc_time FLOAT DEFAULT (- 1), " +
                        "flag_avg_fails FLOAT DEFAULT (- 1), " +
                        "flag_unfailing INTEGER DEFAULT 0)";

                // Copies every earlier column, _id included, so existing player ids are kept; cap_
                // and flag_ are not listed and take their defaults, e.g. cap_over -1 and
                // cap_hscore_perc_time 0. Rows must satisfy the NOT NULL columns of the new
                // layout, or the INSERT throws and users stays as it was.
                String copyUsersNamesToNewUsers = "INSERT INTO newUsersTable  (_id, state_id, name, male, photo, points, sbs_over, sbs_time, sbs_completed, sbs_points, sbs_hscore_points, sbs_hscore_speed, sbs_hscore_fails, sbs_avg_time, sbs_avg_speed, sbs_avg_fails, sbs_gold, sbs_silver, sbs_bronze, sbs_unfailing, ext_over, ext_time, ext_timer, ext_completed, ext_points, ext_hscore_points, ext_hscore_s_fails, ext_hscore_f_fails, ext_hscore_c_fails, ext_hscore_perc_time, ext_avg_perc_time, ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, ext_unfailing, ext_s_unfailing, ext_f_unfailing, ext_c_unfailing, hc_pauses, hc_attempts, hc_completed, hc_hscore, hc_avg_score, hc_status, fom_over, fom_time, fom_timer, fom_completed, fom_points, fom_hscore_points, fom_hscore_perc_time, fom_hscore_fails, fom_avg_perc_time, fom_avg_fails, fom_unfailing, bc_over, bc_time, bc_timer, bc_completed, bc_points, bc_hscore_points, bc_hscore_perc_time, bc_hscore_fails, bc_avg_perc_time, bc_avg_fails, bc_unfailing, ss_over, ss_stars, ss_time, ss_timer, ss_completed, ss_points, ss_hscore_points, ss_hscore_sight_time, ss_hscore_sights, ss_avg_sight_time, ss_avg_sights, ss_avg_fails) SELECT  _id, state_id, name, male, photo, points, sbs_over, sbs_time, sbs_completed, sbs_points, sbs_hscore_points, sbs_hscore_speed, sbs_hscore_fails, sbs_avg_time, sbs_avg_speed, sbs_avg_fails, sbs_gold, sbs_silver, sbs_bronze, sbs_unfailing, ext_over, ext_time, ext_timer, ext_completed, ext_points, ext_hscore_points, ext_hscore_s_fails, ext_hscore_f_fails, ext_hscore_c_fails, ext_hscore_perc_time, ext_avg_perc_time, ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, ext_unfailing, ext_s_unfailing, ext_f_unfailing, ext_c_unfailing, hc_pauses, hc_attempts, hc_completed, hc_hscore, hc_avg_score, hc_status, fom_over, fom_time, fom_timer, fom_completed, fom_points, fom_hscore_points, fom_hscore_perc_time, fom_hscore_fails, fom_avg_perc_time, fom_avg_fails, fom_unfailing, bc_over, bc_time, bc_timer, bc_completed, bc_points, bc_hscore_points, bc_hscore_perc_time, bc_hscore_fails, bc_avg_perc_time, bc_avg_fails, bc_unfailing, ss_over, ss_stars, ss_time, ss_timer, ss_completed, ss_points, ss_hscore_points, ss_hscore_sight_time, ss_hscore_sights, ss_avg_sight_time, ss_avg_sights, ss_avg_fails FROM users";

                db.execSQL(createNewUsersTable);
                db.execSQL(copyUsersNamesToNewUsers);
                // Drop then rename, as with the user_ tables; the users_ tables created by earlier
                // steps are separate and untouched.
                db.execSQL("DROP TABLE users");
                db.execSQL("ALTER TABLE newUsersTable RENAME TO users");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 2. В таблицах user_<name>_cities добавить поля capital, cap_solved и cap_fails

            CursorReader crAddCapital = new CursorReader();

            try {
                // Same listing again; this pass rebuilds only the _cities tables.
                crAddCapital.setCursor(db.rawQuery("SELECT name FROM sqlite_master " +
                        "WHERE type = 'table' AND name LIKE 'user/_%' ESCAPE '/';", null));

                while (crAddCapital.moveToNext()) {

                    String userTableName = crAddCapital.getString(0);

                    if (!userTableName.endsWith("_cities")) {

                        continue;

                    }

                    // From here the name is used in quoted form, since it appears many times,
                    // including as the qualifier in column references such as "user_a_cities"._id.
                    userTableName = quoteIdentifier(crAddCapital.getString(0));
                    // New city layout of 11 columns, adding capital, cap_solved and cap_fails to
                    // the version 5 layout.
                    String createNewUserTable = "CREATE TABLE tempNewUserTable (_id integer(4) DEFAULT -1, " +
                            "country_id char(3), " +
                            "capital integer(1) DEFAULT 0, " +
                            "continent_id char(2), " +
                            "solved integer(1) DEFAULT 0, " +
                            "fails integer(1) DEFAULT 0, " +
                            "cont_solved integer(1) DEFAULT 0, " +
                            "cont_fails integer DEFAULT 0, " +
                            "cap_solved integer(1) DEFAULT 0, " +
                            "cap_fails integer DEFAULT 0, " +
                            "avg_fails float DEFAULT -1);";

                    // capital comes from the shared cities row with the same _id; cap_solved and
                    // cap_fails take their default 0. Because the FROM list is an inner join on
                    // _id, a player city row whose _id has no match in cities is not carried into
                    // the rebuilt table.
                    String fillNewUserTable = "INSERT INTO tempNewUserTable  (_id, country_id, capital, continent_id, solved, fails, cont_solved, cont_fails, avg_fails) " +
                            "SELECT " +
                            userTableName + "._id, " +
                            userTableName + ".country_id, cities.capital, " +
                            userTableName + ".continent_id, " +
                            userTableName + ".solved, " +
                            userTableName + ".fails, " +
                            userTableName + ".cont_solved, " +
                            userTableName + ".cont_fails, " +
                            userTableName + ".avg_fails FROM " +
                            userTableName + ", cities " + "WHERE " +
                            userTableName + "._id = cities._id";

                    String copyFromTempToUserTable = "DROP TABLE " + userTableName;
                    String changeTableNameBack = "ALTER TABLE tempNewUserTable RENAME TO " + userTableName;
                    // Same create, fill, drop, rename order; a failure on one table ends the loop
                    // at the catch.
                    db.execSQL(createNewUserTable);
                    db.execSQL(fillNewUserTable);
                    db.execSQL(copyFromTempToUserTable);
                    db.execSQL(changeTableNameBack);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // 3. Снимаем признак столицы у городов 716, 403 и 292 в зависимости от recognition страны игрока

            try {
                // This clearing must come after the city rebuild above, because that rebuild is
                // what adds the capital column to each player's city table.
                crAddCapital.setCursor(db.rawQuery("SELECT name FROM users WHERE state_id IN " +
                        "(SELECT _id FROM recognition WHERE wsh = 0);", null));

                while (crAddCapital.moveToNext()) {

                    String name = crAddCapital.getString(0);
                    db.execSQL("UPDATE " + quoteIdentifier("user_" + name + "_cities") + " SET capital = 0 WHERE _id = 716;");

                }

                crAddCapital.setCursor(db.rawQuery("SELECT name FROM users WHERE state_id IN " +
                        "(SELECT _id FROM recognition WHERE kos = 0);", null));

                while (crAddCapital.moveToNext()) {

                    String name = crAddCapital.getString(0);
                    db.execSQL("UPDATE " + quoteIdentifier("user_" + name + "_cities") + " SET capital = 0 WHERE _id = 403;");

                }

                crAddCapital.setCursor(db.rawQuery("SELECT name FROM users WHERE state_id IN " +
                        "(SELECT _id FROM recognition WHERE tpe = 0);", null));

                while (crAddCapital.moveToNext()) {

                    String name = crAddCapital.getString(0);
                    db.execSQL("UPDATE " + quoteIdentifier("user_" + name + "_cities") + " SET capital = 0 WHERE _id = 292;");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Version 8 step: caps avg_fails at 1 in city and sight tables and rebuilds the other
        // user_ tables with flag_solved, flag_fails and flag_avg_fails.
        if (oldVersion < 8) {


            CursorReader crAddAvgFails = new CursorReader();

            try {
                crAddAvgFails.setCursor(db.rawQuery("SELECT name FROM sqlite_master " +
                        "WHERE type = 'table' AND name LIKE 'user/_%' ESCAPE '/';", null));

                while (crAddAvgFails.moveToNext()) {

                    String userTableName = crAddAvgFails.getString(0);

                    if (userTableName.endsWith("_cities") || userTableName.endsWith("_sights")) {

                        // City and sight tables only get avg_fails capped: 2.5 becomes 1, while
                        // 0.4 and -1 stay, since only values above 1 match; continue then skips
                        // the rebuild for them.
                        db.execSQL("UPDATE " + quoteIdentifier(userTableName) + " SET avg_fails = 1 WHERE avg_fails > 1;");
                        continue;

                    }

                    // 28 columns: the 25 of the version 2 layout plus flag_solved (0), flag_fails
                    // (0) and flag_avg_fails (-1).
                    String createNewUserTable = "CREATE TABLE tempNewUserTable (_id char(3), " +
                            "continent_id char(2), " +
                            "sbs_time integer DEFAULT -1, " +
                            "sbs_fails integer DEFAULT 0, " +
                            "sbs_cont_time integer DEFAULT -1, " +
                            "sbs_cont_fails integer DEFAULT 0, " +
                            "sbs_avg_fails float  DEFAULT -1, " +
                            "ext_time integer  DEFAULT -1, " +
                            "ext_cont_time integer  DEFAULT -1, " +
                            "ext_avg_s_fails float DEFAULT -1, " +
                            "ext_avg_f_fails float DEFAULT -1, " +
                            "ext_avg_c_fails float DEFAULT -1, " +
                            "ext_s_fails float DEFAULT 0, " +
                            "ext_f_fails float DEFAULT 0, " +
                            "ext_c_fails float DEFAULT 0, " +
                            "ext_cont_s_fails float DEFAULT 0, " +
                            "ext_cont_f_fails float DEFAULT 0, " +
                            "ext_cont_c_fails float DEFAULT 0, " +
                            "hc_solved integer (1) DEFAULT 0, " +
                            "hc_avg_fails float DEFAULT -1, " +
                            "fom_time integer DEFAULT -1, " +
                            "fom_cont_time integer DEFAULT -1, " +
                            "fom_fails integer DEFAULT 0, " +
                            "fom_cont_fails integer DEFAULT 0, " +
                            "fom_avg_fails float DEFAULT -1, " +
                            "flag_solved integer (1) DEFAULT 0, " +
                            "flag_fails integer DEFAULT 0, " +
                            "flag_avg_fails float DEFAULT -1);";

                    // flag_solved, flag_fails and flag_avg_fails are new and start at 0, 0 and -1.
                    // The _cont_ columns, made by the version 2 step, are copied with the rest.
                    String fillNewUserTable = "INSERT INTO tempNewUserTable  (_id, continent_id, sbs_time, sbs_fails, sbs_avg_fails, ext_time, ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, " + "ext_s_fails, ext_f_fails, ext_c_fails, " + "sbs_cont_time, sbs_cont_fails, ext_cont_time, ext_cont_s_fails, ext_cont_f_fails, ext_cont_c_fails, fom_cont_time, fom_cont_fails, " + "hc_solved, hc_avg_fails, fom_time, fom_fails, fom_avg_fails) " +
                            "SELECT  _id, continent_id, sbs_time, sbs_fails, sbs_avg_fails, ext_time, ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, " +
                            "ext_s_fails, ext_f_fails, ext_c_fails, " +
                            "sbs_cont_time, sbs_cont_fails, ext_cont_time, ext_cont_s_fails, ext_cont_f_fails, ext_cont_c_fails, fom_cont_time, fom_cont_fails, " +
                            "hc_solved, hc_avg_fails, fom_time, fom_fails, fom_avg_fails FROM " +
                            quoteIdentifier(userTableName);

                    String copyFromTempToUserTable = "DROP TABLE " + quoteIdentifier(userTableName);
                    String changeTableNameBack = "ALTER TABLE tempNewUserTable RENAME TO " + quoteIdentifier(userTableName);
                    // Create, fill, drop, rename as before; a failed fill ends the loop, and later
                    // tables keep their version 2 layout.
                    db.execSQL(createNewUserTable);
                    db.execSQL(fillNewUserTable);
                    db.execSQL(copyFromTempToUserTable);
                    db.execSQL(changeTableNameBack);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Version 9 step: two title patches, a suffix on two country rows in 23 languages, a users
        // rebuild adding arm_ columns and a country-table rebuild adding arm_solved, arm_fails and
        // arm_avg_fails.
        if (oldVersion < 9) {

            // 1. Название Гондураса по португальски переправить
            try {
                // Each patch has its own try, so one failing does not skip the other.
                db.execSQL("UPDATE countries SET title_pt = 'Honduras' WHERE _id = 'hon';");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 2. Название Того по Турецки
            try {
                db.execSQL("UPDATE countries SET title_tr = 'Togo' WHERE _id = 'tog';");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 3. Гренландия и Фарерские острова
            try {
                // In 23 title_ columns of rows grl and fro, appends a space and the same-language
                // title of row den in parentheses, so title X with den title Y becomes "X (Y)".
                // Running it twice would append twice; the oldVersion < 9 guard runs it once per
                // upgrade. If no den row exists, the subquery yields NULL and || makes the whole
                // title NULL.
                db.execSQL("UPDATE countries SET title_en = title_en || ' (' || (SELECT title_en FROM countries WHERE _id = 'den') || ')', " +
                        "title_ru = title_ru || ' (' || (SELECT title_ru FROM countries WHERE _id = 'den') || ')', " +
                        "title_uk = title_uk || ' (' || (SELECT title_uk FROM countries WHERE _id = 'den') || ')', " +
                        "title_de = title_de || ' (' || (SELECT title_de FROM countries WHERE _id = 'den') || ')', " +
                        "title_fr = title_fr || ' (' || (SELECT title_fr FROM countries WHERE _id = 'den') || ')', " +
                        "title_es = title_es || ' (' || (SELECT title_es FROM countries WHERE _id = 'den') || ')', " +
                        "title_it = title_it || ' (' || (SELECT title_it FROM countries WHERE _id = 'den') || ')', " +
                        "title_pt = title_pt || ' (' || (SELECT title_pt FROM countries WHERE _id = 'den') || ')', " +
                        "title_be = title_be || ' (' || (SELECT title_be FROM countries WHERE _id = 'den') || ')', " +
                        "title_tr = title_tr || ' (' || (SELECT title_tr FROM countries WHERE _id = 'den') || ')', " +
                        "title_pl = title_pl || ' (' || (SELECT title_pl FROM countries WHERE _id = 'den') || ')', " +
                        "title_ro = title_ro || ' (' || (SELECT title_ro FROM countries WHERE _id = 'den') || ')', " +
                        "title_sr = title_sr || ' (' || (SELECT title_sr FROM countries WHERE _id = 'den') || ')', " +
                        "title_hr = title_hr || ' (' || (SELECT title_hr FROM countries WHERE _id = 'den') || ')', " +
                        "title_nl = title_nl || ' (' || (SELECT title_nl FROM countries WHERE _id = 'den') || ')', " +
                        "title_hu = title_hu || ' (' || (SELECT title_hu FROM countries WHERE _id = 'den') || ')', " +
                        "title_cs = title_cs || ' (' || (SELECT title_cs FROM countries WHERE _id = 'den') || ')', " +
                        "title_bg = title_bg || ' (' || (SELECT title_bg FROM countries WHERE _id = 'den') || ')', " +
                        "title_sk = title_sk || ' (' || (SELECT title_sk FROM countries WHERE _id = 'den') || ')', " +
                        "title_no = title_no || ' (' || (SELECT title_no FROM countries WHERE _id = 'den') || ')', " +
                        "title_da = title_da || ' (' || (SELECT title_da FROM countries WHERE _id = 'den') || ')', " +
                        "title_fi = title_fi || ' (' || (SELECT title_fi FROM countries WHERE _id = 'den') || ')', " +
                        "title_sv = title_sv || ' (' || (SELECT title_sv FROM countries WHERE _id = 'den') || ')' " +
                        "WHERE _id = 'grl' OR _id = 'fro';");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 4. Добавить поля arm_ в users

            try {
                // Same users layout as in the version 7 step plus 11 arm_ columns.
                String createNewUsersTable = "CREATE TABLE newUsersTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "state_id CHAR(3), " +
                        "name CHAR NOT NULL, " +
                        "male INTEGER(1) NOT NULL DEFAULT 1, " +
                        "photo TEXT, " +
                        "points INTEGER DEFAULT 0, " +
                        "sbs_over INTEGER(1) DEFAULT 1, " +
                        "sbs_time INTEGER DEFAULT 0, " +
                        "sbs_completed INTEGER DEFAULT 0, " +
                        "sbs_points INTEGER DEFAULT 0, " +
                        "sbs_hscore_points INTEGER DEFAULT (- 1), " +
                        "sbs_hscore_speed FLOAT DEFAULT (- 1), " +
                        "sbs_hscore_fails INTEGER DEFAULT (- 1), " +
                        "sbs_avg_time FLOAT DEFAULT (- 1), " +
                        "sbs_avg_speed FLOAT DEFAULT (- 1), " +
                        "sbs_avg_fails FLOAT DEFAULT (- 1), " +
                        "sbs_gold INTEGER DEFAULT 0, " +
                        "sbs_silver INTEGER DEFAULT 0, " +
                        "sbs_bronze INTEGER DEFAULT 0, " +
                        "sbs_unfailing INTEGER DEFAULT 0, " +
                        "ext_over INTEGER(1) DEFAULT 1, " +
                        "ext_time INTEGER DEFAULT 0, " +
                        "ext_timer INTEGER DEFAULT 0, " +
                        "ext_completed INTEGER DEFAULT 0, " +
                        "ext_points INTEGER DEFAULT 0, " +
                        "ext_hscore_points INTEGER DEFAULT (- 1), " +
                        "ext_hscore_s_fails INTEGER DEFAULT (- 1), " +
                        "ext_hscore_f_fails INTEGER DEFAULT (- 1), " +
                        "ext_hscore_c_fails INTEGER DEFAULT (- 1), " +
                        "ext_hscore_perc_time FLOAT DEFAULT (- 1), " +
                        "ext_avg_perc_time FLOAT DEFAULT (- 1), " +
                        "ext_avg_s_fails FLOAT DEFAULT (- 1), " +
                        "ext_avg_f_fails FLOAT DEFAULT (- 1), " +
                        "ext_avg_c_fails FLOAT DEFAULT (- 1), " +
                        "ext_unfailing INTEGER DEFAULT 0, " +
                        "ext_s_unfailing INTEGER DEFAULT 0, " +
                        "ext_f_unfailing INTEGER DEFAULT 0, " +
                        "ext_c_unfailing INTEGER DEFAULT 0, " +
                        "hc_pauses INTEGER(1) NOT NULL DEFAULT 2, " +
                        "hc_attempts INTEGER NOT NULL DEFAULT 0, " +
                        "hc_completed INTEGER NOT NULL DEFAULT 0, " +
                        "hc_hscore FLOAT NOT NULL DEFAULT 0, " +
                        "hc_avg_score FLOAT DEFAULT (- 1), " +
                        "hc_status INTEGER(1) NOT NULL DEFAULT 3, " +
                        "fom_over INTEGER(1) DEFAULT (- 1), " +
                        "fom_time INTEGER DEFAULT 0, " +
                        "fom_timer INTEGER DEFAULT 0, " +
                        "fom_completed INTEGER DEFAULT 0, " +
                        "fom_points INTEGER DEFAULT 0, " +
                        "fom_hscore_points INTEGER DEFAULT (- 1), " +
                        "fom_hscore_perc_time FLOAT DEFAULT 0, " +
                        "fom_hscore_fails INTEGER DEFAULT (- 1), " +
                        "fom_avg_perc_time FLOAT DEFAULT (- 1), " +
                        "fom_avg_fails FLOAT DEFAULT (- 1), " +
                        "fom_unfailing INTEGER DEFAULT 0, " +
                        "bc_over INTEGER(1) DEFAULT (- 1), " +
                        "bc_time INTEGER DEFAULT 0, " +
                        "bc_timer INTEGER DEFAULT 0, " +
                        "bc_completed INTEGER DEFAULT 0, " +
                        "bc_points INTEGER DEFAULT 0, " +
                        "bc_hscore_points INTEGER DEFAULT (- 1), " +
                        "bc_hscore_perc_time FLOAT DEFAULT 0, " +
                        "bc_hscore_fails INTEGER DEFAULT (- 1), " +
                        "bc_avg_perc_time FLOAT DEFAULT (- 1), " +
                        "bc_avg_fails FLOAT DEFAULT (- 1), " +
                        "bc_unfailing INTEGER DEFAULT 0, " +
                        "ss_over INTEGER(1) DEFAULT (- 1), " +
                        "ss_stars INTEGER(2) NOT NULL DEFAULT 0, " +
                        "ss_time INTEGER DEFAULT 0, " +
                        "ss_timer INTEGER DEFAULT 0, " +
                        "ss_completed INTEGER DEFAULT 0, " +
                        "ss_points INTEGER DEFAULT 0, " +
                        "ss_hscore_points INTEGER DEFAULT (- 1), " +
                        "ss_hscore_sight_time FLOAT DEFAULT (- 1), " +
                        "ss_hscore_sights INTEGER DEFAULT (- 1), " +
                        "ss_avg_sight_time FLOAT DEFAULT (- 1), " +
                        "ss_avg_sights FLOAT DEFAULT (- 1), " +
                        "ss_avg_fails FLOAT DEFAULT (- 1), " +
                        "cap_over INTEGER(1) DEFAULT (- 1), " +
                        "cap_time INTEGER DEFAULT 0, " +
                        "cap_timer INTEGER DEFAULT 0, " +
                        "cap_completed INTEGER DEFAULT 0, " +
                        "cap_points INTEGER DEFAULT 0, " +
                        "cap_hscore_points INTEGER DEFAULT (- 1), " +
                        "cap_hscore_perc_time FLOAT DEFAULT 0, " +
                        "cap_hscore_fails INTEGER DEFAULT (- 1), " +
                        "cap_avg_perc_time FLOAT DEFAULT (- 1), " +
                        "cap_avg_fails FLOAT DEFAULT (- 1), " +
                        "cap_unfailing INTEGER DEFAULT 0, " +
                        "flag_over INTEGER(1) DEFAULT (- 1), " +
                        "flag_time INTEGER DEFAULT 0, " +
                        "flag_timer INTEGER DEFAULT 0, " +
                        "flag_completed INTEGER DEFAULT 0, " +
                        "flag_points INTEGER DEFAULT 0, " +
                        "flag_hscore_points INTEGER DEFAULT (- 1), " +
                        "flag_hscore_perc_time FLOAT DEFAULT 0, " +
                        "flag_hscore_fails INTEGER DEFAULT (- 1), " +
                        "flag_avg_perc_time FLOAT DEFAULT (- 1), " +
                        "flag_avg_fails FLOAT DEFAULT (- 1), " +
                        "flag_unfailing INTEGER DEFAULT 0, " +
                        "arm_over INTEGER(1) DEFAULT (- 1), " +
                        "arm_time INTEGER DEFAULT 0, " +
                        "arm_timer INTEGER DEFAULT 0, " +
                        "arm_completed INTEGER DEFAULT 0, " +
                        "arm_points INTEGER DEFAULT 0, " +
                        "arm_hscore_points INTEGER DEFAULT (- 1), " +
                        "arm_hscore_perc_time FLOAT DEFAULT 0, " +
                        "arm_hscore_fails INTEGER DEFAULT (- 1), " +
                        "arm_avg_perc_time FLOAT DEFAULT (- 1), " +
                        "arm_avg_fails FLOAT DEFAULT (- 1), " +
                        "arm_unfailing INTEGER DEFAULT 0)";

                // cap_ and flag_ values, made by the version 7 step, are copied and arm_ columns
                // are new.
                String copyUsersNamesToNewUsers = "INSERT INTO newUsersTable  (_id, state_id, name, male, photo, points, sbs_over, sbs_time, sbs_completed, sbs_points, sbs_hscore_points, sbs_hscore_speed, sbs_hscore_fails, sbs_avg_time, sbs_avg_speed, sbs_avg_fails, sbs_gold, sbs_silver, sbs_bronze, sbs_unfailing, ext_over, ext_time, ext_timer, ext_completed, ext_points, ext_hscore_points, ext_hscore_s_fails, ext_hscore_f_fails, ext_hscore_c_fails, ext_hscore_perc_time, ext_avg_perc_time, ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, ext_unfailing, ext_s_unfailing, ext_f_unfailing, ext_c_unfailing, hc_pauses, hc_attempts, hc_completed, hc_hscore, hc_avg_score, hc_status, fom_over, fom_time, fom_timer, fom_completed, fom_points, fom_hscore_points, fom_hscore_perc_time, fom_hscore_fails, fom_avg_perc_time, fom_avg_fails, fom_unfailing, bc_over, bc_time, bc_timer, bc_completed, bc_points, bc_hscore_points, bc_hscore_perc_time, bc_hscore_fails, bc_avg_perc_time, bc_avg_fails, bc_unfailing, ss_over, ss_stars, ss_time, ss_timer, ss_completed, ss_points, ss_hscore_points, ss_hscore_sight_time, ss_hscore_sights, ss_avg_sight_time, ss_avg_sights, ss_avg_fails, flag_over, flag_time, flag_timer, flag_completed, flag_points, flag_hscore_points, flag_hscore_perc_time, flag_hscore_fails, flag_avg_perc_time, flag_avg_fails, flag_unfailing, cap_over, cap_time, cap_timer, cap_completed, cap_points, cap_hscore_points, cap_hscore_perc_time, cap_hscore_fails, cap_avg_perc_time, cap_avg_fails, cap_unfailing) SELECT  _id, state_id, name, male, photo, points, sbs_over, sbs_time, sbs_completed, sbs_points, sbs_hscore_points, sbs_hscore_speed, sbs_hscore_fails, sbs_avg_time, sbs_avg_speed, sbs_avg_fails, sbs_gold, sbs_silver, sbs_bronze, sbs_unfailing, ext_over, ext_time, ext_timer, ext_completed, ext_points, ext_hscore_points, ext_hscore_s_fails, ext_hscore_f_fails, ext_hscore_c_fails, ext_hscore_perc_time, ext_avg_perc_time, ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, ext_unfailing, ext_s_unfailing, ext_f_unfailing, ext_c_unfailing, hc_pauses, hc_attempts, hc_completed, hc_hscore, hc_avg_score, hc_status, fom_over, fom_time, fom_timer, fom_completed, fom_points, fom_hscore_points, fom_hscore_perc_time, fom_hscore_fails, fom_avg_perc_time, fom_avg_fails, fom_unfailing, bc_over, bc_time, bc_timer, bc_completed, bc_points, bc_hscore_points, bc_hscore_perc_time, bc_hscore_fails, bc_avg_perc_time, bc_avg_fails, bc_unfailing, ss_over, ss_stars, ss_time, ss_timer, ss_completed, ss_points, ss_hscore_points, ss_hscore_sight_time, ss_hscore_sights, ss_avg_sight_time, ss_avg_sights, ss_avg_fails, flag_over, flag_time, flag_timer, flag_completed, flag_points, flag_hscore_points, flag_hscore_perc_time, flag_hscore_fails, flag_avg_perc_time, flag_avg_fails, flag_unfailing, cap_over, cap_time, cap_timer, cap_completed, cap_points, cap_hscore_points, cap_hscore_perc_time, cap_hscore_fails, cap_avg_perc_time, cap_avg_fails, cap_unfailing FROM users";

                // Same sequence as the version 7 rebuild: a failing copy leaves users unchanged
                // and the drop is skipped.
                db.execSQL(createNewUsersTable);
                db.execSQL(copyUsersNamesToNewUsers);
                db.execSQL("DROP TABLE users");
                db.execSQL("ALTER TABLE newUsersTable RENAME TO users");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fresh reader for the country-table pass; it shares nothing with the reader of the
            // version 7 step.
            CursorReader crAddCapital = new CursorReader();

            try {
                // Rebuilds user_ country tables; city and sight tables are skipped below.
                crAddCapital.setCursor(db.rawQuery("SELECT name FROM sqlite_master " +
                        "WHERE type = 'table' AND name LIKE 'user/_%' ESCAPE '/';", null));

                while (crAddCapital.moveToNext()) {

                    String userTableName = crAddCapital.getString(0);

                    if (userTableName.endsWith("_cities") || userTableName.endsWith("_sights")) {

                        continue;

                    }

                    // 31 columns: the version 8 layout plus arm_solved (0), arm_fails (0) and
                    // arm_avg_fails (-1).
                    String createNewUserTable = "CREATE TABLE tempNewUserTable (_id char(3), " +
                            "continent_id char(2), " +
                            "sbs_time integer DEFAULT -1, " +
                            "sbs_fails integer DEFAULT 0, " +
                            "sbs_cont_time integer DEFAULT -1, " +
                            "sbs_cont_fails integer DEFAULT 0, " +
                            "sbs_avg_fails float  DEFAULT -1, " +
                            "ext_time integer  DEFAULT -1, " +
                            "ext_cont_time integer  DEFAULT -1, " +
                            "ext_avg_s_fails float DEFAULT -1, " +
                            "ext_avg_f_fails float DEFAULT -1, " +
                            "ext_avg_c_fails float DEFAULT -1, " +
                            "ext_s_fails float DEFAULT 0, " +
                            "ext_f_fails float DEFAULT 0, " +
                            "ext_c_fails float DEFAULT 0, " +
                            "ext_cont_s_fails float DEFAULT 0, " +
                            "ext_cont_f_fails float DEFAULT 0, " +
                            "ext_cont_c_fails float DEFAULT 0, " +
                            "hc_solved integer (1) DEFAULT 0, " +
                            "hc_avg_fails float DEFAULT -1, " +
                            "fom_time integer DEFAULT -1, " +
                            "fom_cont_time integer DEFAULT -1, " +
                            "fom_fails integer DEFAULT 0, " +
                            "fom_cont_fails integer DEFAULT 0, " +
                            "fom_avg_fails float DEFAULT -1, " +
                            "flag_solved integer (1) DEFAULT 0, " +
                            "flag_fails integer DEFAULT 0, " +
                            "flag_avg_fails float DEFAULT -1, " +
                            "arm_solved integer (1) DEFAULT 0, " +
                            "arm_fails integer DEFAULT 0, " +
                            "arm_avg_fails float DEFAULT -1);";

                    // flag_ and _cont_ columns are carried over.
                    String fillNewUserTable = "INSERT INTO tempNewUserTable  (_id, continent_id, sbs_time, sbs_fails, sbs_avg_fails, ext_time, ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, " + "ext_s_fails, ext_f_fails, ext_c_fails, " + "sbs_cont_time, sbs_cont_fails, ext_cont_time, ext_cont_s_fails, ext_cont_f_fails, ext_cont_c_fails, fom_cont_time, fom_cont_fails, " + "hc_solved, hc_avg_fails, fom_time, fom_fails, fom_avg_fails, flag_solved, flag_fails, flag_avg_fails) " +
                            "SELECT " +
                            " _id, continent_id, sbs_time, sbs_fails, sbs_avg_fails, ext_time, ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, " +
                            "ext_s_fails, ext_f_fails, ext_c_fails, " +
                            "sbs_cont_time, sbs_cont_fails, ext_cont_time, ext_cont_s_fails, ext_cont_f_fails, ext_cont_c_fails, fom_cont_time, fom_cont_fails, " +
                            "hc_solved, hc_avg_fails, fom_time, fom_fails, fom_avg_fails, flag_solved, flag_fails, flag_avg_fails FROM " +
                            quoteIdentifier(userTableName);

                    String copyFromTempToUserTable = "DROP TABLE " + quoteIdentifier(userTableName);
                    String changeTableNameBack = "ALTER TABLE tempNewUserTable RENAME TO " + quoteIdentifier(userTableName);
                    // A failure on one table ends the loop, and remaining tables keep the version
                    // 8 layout.
                    db.execSQL(createNewUserTable);
                    db.execSQL(fillNewUserTable);
                    db.execSQL(copyFromTempToUserTable);
                    db.execSQL(changeTableNameBack);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Version 10 step: a capital name patch, new titles for city 148, kos set for the ukr
        // recognition row, and kos data added for players whose state is ukr.
        if (oldVersion < 10) {

            // 1. Новая столица Казахстана
            try {
                // Only capital_1 of row kaz changes.
                db.execSQL("UPDATE countries SET capital_1 = 'Astana' WHERE _id = 'kaz';");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 2. Обновляем названия города 148 на всех языках
            try {
                // All 23 title_ columns of city 148 are set by one UPDATE statement, so either all
                // of them change or none.
                db.execSQL("UPDATE cities SET " +
                        "title_en = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_ru = 'Z\u0414nw\u0454\u042d', " +
                        "title_uk = 'Z\u0414nw\u0454\u042d', " +
                        "title_de = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_fr = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_es = 't\u00fau\u00bb\u00ff\u00b2', " +
                        "title_it = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_pt = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_be = 'Z\u0414nw\u0454\u042d', " +
                        "title_tr = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_pl = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_ro = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_sr = 'Z\u0414nw\u0454\u042d', " +
                        "title_hr = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_nl = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_hu = '\u00fc\u00db!\u0418\u041e\u042e\u0411', " +
                        "title_cs = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_bg = 'Z\u0414nw\u0454\u042d', " +
                        "title_sk = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_no = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_da = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_fi = 't\u00fau\u00bb\u00ff\u041e', " +
                        "title_sv = 't\u00fau\u00bb\u00ff\u041e' " +
                        "WHERE _id = 148;");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 3. Для ukr отмечаем признание kos и добавляем kos игрокам из ukr

            try {
                // Own try, so the player updates below run even if this fails.
                db.execSQL("UPDATE recognition SET kos = 1 WHERE _id = 'ukr';");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Player names are collected into a list first, so the per-player queries below can
            // reuse cr53 once this walk is done.
            ObjectList<String> usersUkr = new ObjectList<>();
            CursorReader cr53 = new CursorReader();

            try {
                // Only players whose state_id is exactly 'ukr' are collected.
                cr53.setCursor(db.rawQuery("SELECT name FROM users WHERE state_id = 'ukr';", null));

                while (cr53.moveToNext()) {

                    usersUkr.add(cr53.getString(0));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Iterator<String> userIterator = usersUkr.iterator();
            while (userIterator.hasNext()) {

                String userName = userIterator.next();

                try {
                    // Checks whether the player's country table already has a kos row; one
                    // successful moveToNext is enough to know that a match exists.
                    cr53.setCursor(db.rawQuery("SELECT 1 FROM " + quoteIdentifier("user_" + userName) + " WHERE _id = 'kos'", null));

                    if (cr53.moveToNext()) {

                        // This continue belongs to the outer player loop, so a player who already
                        // has the kos row also skips the city reassignment below.
                        continue;

                    }

                    // The inserted row names only _id and continent_id; every other column takes
                    // the default of the table's current layout.
                    db.execSQL("INSERT INTO " + quoteIdentifier("user_" + userName) + "  (_id, continent_id) VALUES ('kos', 'eu')");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The kos city ids come from the shared cities table and are read again for each
                // player, collected before updating because cr53 is reused.
                ObjectList<Integer> kosCityIds = new ObjectList<>();

                try {
                    cr53.setCursor(db.rawQuery("SELECT _id FROM cities WHERE country_id = 'kos';", null));

                    while (cr53.moveToNext()) {

                        kosCityIds.add(cr53.getInt(0));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Iterator<Integer> cityIterator = kosCityIds.iterator();
                while (cityIterator.hasNext()) {

                    Integer cityId = cityIterator.next();

                    try {
                        // For each kos city id, that city's row in the player's city table gets
                        // country_id 'kos'; the Integer concatenates as a plain number. Each
                        // update has its own try, so a missing table prints one error per city.
                        db.execSQL("UPDATE " + quoteIdentifier("user_" + userName + "_cities") + " SET country_id = 'kos' WHERE _id = " + cityId + ";");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // Runs after all versioned steps, whatever oldVersion was: upgradeSql first, then
        // onCreate, which runs createSql on the same database when it is set.
        if(upgradeSql != null) {

            // Not wrapped in a try: an exception here leaves onUpgrade and reaches
            // SQLiteOpenHelper.
            db.execSQL(upgradeSql);
            onCreate(db);

        }

    }
}
