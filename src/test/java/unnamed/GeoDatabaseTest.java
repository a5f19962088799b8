package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * geo.db as the program opens it: GeoDatabase's constructor (what GeoDatabase.INSTANCE runs), which
 * reaches the app's context through Gdx.app, set by the libGDX Android application's initialize as
 * in the launcher's onCreate. Each test starts with a fresh app data folder; GeoDatabase.INSTANCE
 * is made only once per Robolectric sandbox, so each test runs that same constructor itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoDatabaseTest {

    private Context context;
    private File file;

    @Before
    public void startApplication() {
        AndroidApplication launcher = Robolectric.buildActivity(AndroidApplication.class).create().get();
        launcher.initialize(new ApplicationAdapter() { }, new AndroidApplicationConfiguration());
        context = launcher.getContext();
        file = context.getDatabasePath("geo.db");
    }

    @Test
    public void firstOpenCopiesTheShippedDatabase() {
        assertFalse(file.exists());
        GeoDatabase database = new GeoDatabase();
        assertTrue(file.exists());
        assertEquals(10, version(database));
        assertTrue(database.countTableRows("countries") > 0);
        assertTrue(database.countContinentRows("countries", "eu") > 0);
        assertTrue(database.countContinentCapitals("cities", "eu") > 0);
    }

    /** A version 5 database (before recognition and countries_add existed) is carried to 10. */
    @Test
    public void upgradeFromVersion5RunsTheStepsInOrder() throws Exception {
        SQLiteDatabase old = olderDatabase(5);
        old.execSQL("DROP TABLE recognition");
        old.execSQL("DROP TABLE countries_add");
        old.execSQL("UPDATE countries SET capital_1 = 'Akmola' WHERE _id = 'kaz'");
        old.close();

        GeoDatabase database = new GeoDatabase();
        assertEquals(10, version(database));
        assertTrue(database.countTableRows("recognition") > 0);
        assertTrue(database.tableExists("countries_add"));
        QueryResult capital = database.rawQuery("SELECT capital_1 FROM countries WHERE _id = 'kaz'");
        assertTrue(capital.next());
        assertEquals("Astana", capital.getString(0));
    }

    /**
     * A player from ukr without tables makes the version 10 step fail for that player; the step
     * catches it, goes on with the next player, and the database still opens at version 10.
     */
    @Test
    public void upgradeGoesOnPastAPlayerWhoseTablesAreMissing() throws Exception {
        SQLiteDatabase old = olderDatabase(9);
        old.execSQL("INSERT INTO users (name, state_id) VALUES ('Bob', 'ukr')");
        old.execSQL("INSERT INTO users (name, state_id) VALUES ('Ann', 'ukr')");
        old.execSQL("CREATE TABLE user_Ann (_id char(3) UNIQUE, continent_id char(2))");
        old.execSQL("CREATE TABLE user_Ann_cities (_id integer(4) UNIQUE, country_id char(3))");
        old.close();

        GeoDatabase database = new GeoDatabase();
        assertEquals(10, version(database));
        assertEquals(1, database.countContinentRows("user_Ann", "eu"));
    }

    /**
     * An upgrade from 5 stopped after importing recognition, which stays in main: on the next start
     * that import fails, and the upgrade still imports countries_add and reaches version 10.
     */
    @Test
    public void upgradeGoesOnWhenMainAlreadyHoldsAnImportedTable() throws Exception {
        SQLiteDatabase old = olderDatabase(5);
        old.execSQL("DROP TABLE countries_add");
        old.close();

        GeoDatabase database = new GeoDatabase();
        assertEquals(10, version(database));
        assertTrue(database.tableExists("countries_add"));
    }

    /** A player's capital statistics (users, from 7) and continent times (user_<name>) survive. */
    @Test
    public void upgradeFromVersion7KeepsCapitalAndContinentProgress() throws Exception {
        SQLiteDatabase old = olderDatabase(7);
        old.execSQL("INSERT INTO users (name, cap_points) VALUES ('Ann', 7)");
        old.execSQL("CREATE TABLE user_Ann (_id, continent_id, sbs_time, sbs_fails, sbs_cont_time, sbs_cont_fails, sbs_avg_fails, ext_time, ext_cont_time, ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, ext_s_fails, ext_f_fails, ext_c_fails, ext_cont_s_fails, ext_cont_f_fails, ext_cont_c_fails, hc_solved, hc_avg_fails, fom_time, fom_cont_time, fom_fails, fom_cont_fails, fom_avg_fails)");
        old.execSQL("INSERT INTO user_Ann (_id, continent_id, sbs_cont_time) VALUES ('fra', 'eu', 40)");
        old.close();

        GeoDatabase database = new GeoDatabase();
        QueryResult kept = database.rawQuery("SELECT cap_points, (SELECT sbs_cont_time FROM user_Ann) FROM users WHERE name = 'Ann'");
        assertTrue(kept.next());
        assertEquals(7, kept.getInt(0));
        assertEquals(40, kept.getInt(1));
    }

    /** A new profile gets its three tables, filled from the shipped rows; deleting it drops them. */
    @Test
    public void aProfileGetsItsTablesAndLosesThemWhenDeleted() {
        GeoDatabase database = new GeoDatabase();
        database.execute("INSERT INTO users (name, state_id) VALUES ('Ann', 'ukr')");
        database.ensureUserTables("Ann", "ukr");
        assertTrue(database.countTableRows("user_Ann") > 0);
        assertTrue(database.countTableRows("user_Ann_cities") > 0);
        assertTrue(database.tableExists("user_Ann_sights"));

        assertTrue(database.deleteUser("Ann"));
        assertFalse(database.tableExists("user_Ann"));
        assertFalse(database.tableExists("user_Ann_cities"));
        assertFalse(database.tableExists("user_Ann_sights"));
        assertEquals(0, database.countTableRows("users"));
    }

    /**
     * Breaking the fom mode's progress on one continent averages in the fails of that continent's
     * unsolved countries (fom_cont_*), whatever the world round's columns hold.
     */
    @Test
    public void aFomContinentBreakAveragesTheContinentFails() {
        GeoDatabase database = new GeoDatabase();
        database.execute("INSERT INTO users (name, state_id) VALUES ('Ann', 'ukr')");
        database.ensureUserTables("Ann", "ukr");
        database.execute("UPDATE user_Ann SET fom_time = 50, fom_fails = 0, fom_cont_time = -1, fom_cont_fails = 2, fom_avg_fails = 1 WHERE continent_id = 'eu'");

        assertTrue(database.resetFomContinentWithBar("Ann", null, "eu"));
        QueryResult average = database.rawQuery("SELECT fom_avg_fails, fom_cont_fails FROM user_Ann WHERE continent_id = 'eu'");
        assertTrue(average.next());
        assertEquals(3f, average.getFloat(0), 0f);
        assertEquals(0, average.getInt(1));
    }

    /** The shipped file with an older version number, at the path the program opens. */
    private SQLiteDatabase olderDatabase(int version) throws Exception {
        file.getParentFile().mkdirs();
        try (InputStream asset = context.getAssets().open("geo.db")) {
            Files.copy(asset, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        old.setVersion(version);
        return old;
    }

    private static int version(GeoDatabase database) {
        QueryResult result = database.rawQuery("PRAGMA user_version");
        assertTrue(result.next());
        return result.getInt(0);
    }
}
