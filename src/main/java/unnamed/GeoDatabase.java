/*
 * Keeps one SQLite database behind the shared INSTANCE and runs every game-data operation on it as
 * literal SQL: counting rows, building and filling per-user tables, syncing sight lists and
 * resetting progress for each game mode. Each user has three tables named from their name,
 * user_<name>, user_<name>_cities and user_<name>_sights, and summary rows matched by name in
 * users and in continent tables users_<cont>. Methods catch SqlException, print it, and report
 * failure as false, a zero count or a null result. No statements are wrapped in a transaction, so
 * a step that fails leaves earlier steps applied. ensureUserTables builds or repairs a user's
 * tables before the per-user methods read them, and the WithBar resets post progress to a scene2d
 * ProgressBar through Gdx.app.postRunnable.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;

/**
 * User names become part of double-quoted table names such as "user_<name>_sights", while string
 * values in WHERE and SET clauses have each single quote doubled, so a name like a'b is matched
 * exactly as written; continent codes and pack numbers are concatenated as they come.
 */
public class GeoDatabase {

    /**
     * Built when the class is initialised, so the database is opened on first use of GeoDatabase;
     * the instance field near the end of the class refers to this same object.
     */
    public static final GeoDatabase INSTANCE = new GeoDatabase();

    public SightRepository store;
    /**
     * Handle that every method queries through; it is assigned before init and open are called, so
     * it is set even when open throws.
     */
    public SqlDatabase db;

    /**
     * Opens geo.db through DatabaseFactory, then calls init before open. An SqlException from open
     * is only printed, so construction still finishes and no error reaches the caller.
     */
    public GeoDatabase() {
        db = DatabaseFactory.open("geo.db", 10, null, null);
        db.init();
        try {
            db.open();
        } catch (SqlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts by selecting every row of the quoted table and stepping through the result one row at
     * a time, so the cost grows with the table's size. If the query throws, result stays null, the
     * loop is skipped and 0 is returned, the same as for an empty table; countTableRows gets the
     * count with COUNT(*) instead.
     */
    public int countRows(String table) {
        QueryResult result = null;
        int k = 0;
        try {
            result = db.query("SELECT * FROM \"" + table + "\"");
        } catch (SqlException e) {
            e.printStackTrace();
        }
        while (result != null && result.next()) {
            ++k;
        }
        return k;
    }

    /**
     * Takes the bare user name, wraps it as user_<name>_sights, and counts only rows whose isOn is
     * exactly 1. Rows set to 2 by resetPackSights or to 0 by disablePackSights are not counted.
     * Both an exception and a missing result row give 0.
     */
    public int countActiveSights(String tableSights) {
        try {
            QueryResult result = db.query("SELECT COUNT (*) FROM \"user_" + tableSights + "_sights\" WHERE isOn = 1");
            if (result.next()) {
                return result.getInt(0);
            }
        } catch (SqlException e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }

    /**
     * Asks sqlite_master whether any schema object has this name. That catalogue also lists
     * indexes, views and triggers, so a non-table object with the same name also gives true.
     * Quotes in the name are doubled so the literal matches exactly, and errors give false.
     */
    public boolean tableExists(String table) {
        try {
            QueryResult result = db.query("SELECT count(*) FROM sqlite_master WHERE name = '" +
                    table.replace("'", "''") + "'");
            if (result.next()) {
                return (result.getInt(0) != 0);
            }
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the SELECT returns at least one users row with this exact name. Duplicate names
     * still give true, and a failed query gives false.
     */
    public boolean userExists(String name) {
        try {
            QueryResult result = db.query("SELECT _id FROM users WHERE name = '" +
                    name.replace("'", "''") + "'");
            if (result.next()) {
                return true;
            }
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Marks every sight of the pack in the user's sights table with isOn 2 and clears solved and
     * fails, leaving avg_fails as it is. By contrast, enablePackSights sets 1 and keeps progress,
     * and disablePackSights sets 0 and also clears progress.
     */
    public void resetPackSights(String userTable, int pck) {
        try {
            db.exec("UPDATE \"" + "user_" + userTable + "_sights\" SET isOn = 2, solved = 0, fails = 0 WHERE pck = " + pck);
        } catch (SqlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isOn to 1 for the pack's rows without touching solved, fails or avg_fails, so the
     * existing counters stay as they are.
     */
    public void enablePackSights(String userTable, int pck) {
        try {
            db.exec("UPDATE \"" + "user_" + userTable + "_sights\" SET isOn = 1 WHERE pck = " + pck);
        } catch (SqlException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs a query as written and returns its result, or null after printing the exception, so
     * callers must check for null before calling next. Java prefers the fixed-arity overload, so a
     * call with only a String always lands here rather than in the varargs form.
     */
    public QueryResult rawQuery(String sql) {
        try {
            return db.query(sql);
        } catch (SqlException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears the arm summary columns on the user's users row, then zeroes arm_solved and arm_fails
     * in user_<name>. These are two separate statements, so if the second fails the first stays
     * applied and false is returned. arm_avg_fails is kept here, whereas resetArmProgressWithBar
     * first folds unsolved attempts into it.
     */
    public boolean resetArmProgress(String table) {
        try {
            db.exec("UPDATE users SET arm_over = 0, arm_time = 0, arm_timer = 0, arm_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "\" SET arm_solved = 0, arm_fails = 0");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the bc summary only in users_au but resets cont_solved and cont_fails for cities in
     * three continents, au, na and sa, so one summary row covers all three groups. avg_fails is
     * untouched here; resetBcAmericasWithBar updates it before doing the same reset.
     */
    public boolean resetBorderChallengeAmericas(String table) {
        try {
            db.exec("UPDATE users_au SET bc_over = 0, bc_time = 0, bc_timer = 0, bc_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "_cities\" SET cont_solved = 0, cont_fails = 0 WHERE continent_id = 'au' OR continent_id = 'na' OR continent_id = 'sa'");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same two-step reset for one continent. The summary table becomes users_<cont> and the cities
     * filter compares continent_id with cont; both are built by direct concatenation, so cont must
     * be a bare code without quotes. Passing au here resets only au cities, unlike
     * resetBorderChallengeAmericas.
     */
    public boolean resetBorderChallengeContinent(String table, String cont) {
        try {
            db.exec("UPDATE users_" + cont + " SET bc_over = 0, bc_time = 0, bc_timer = 0, bc_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "_cities\" SET cont_solved = 0, cont_fails = 0 WHERE continent_id = '" + cont + "'");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Whole-world variant: the bc summary is cleared on the users row, and the cities' solved and
     * fails columns, not the cont_ ones, are zeroed for every city of the user.
     */
    public boolean resetBorderChallengeCities(String table) {
        try {
            db.exec("UPDATE users SET bc_over = 0, bc_time = 0, bc_timer = 0, bc_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "_cities\" SET solved = 0, fails = 0");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the cap summary on users and the cap_solved and cap_fails columns of every city of
     * the user; capital flags and avg_fails keep their values.
     */
    public boolean resetCapitalsProgress(String table) {
        try {
            db.exec("UPDATE users SET cap_over = 0, cap_time = 0, cap_timer = 0, cap_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "_cities\" SET cap_solved = 0, cap_fails = 0");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resets extremes for one continent. The users_<cont> summary loses ext_over, ext_time and
     * ext_points. The user's countries in that continent get ext_cont_time back to -1, the value
     * the column has when created, with all three ext_cont fail counters at 0.
     */
    public boolean resetExtremesContinent(String table, String cont) {
        try {
            db.exec("UPDATE users_" + cont + " SET ext_over = 0, ext_time = 0, ext_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "\" SET ext_cont_time = -1, ext_cont_s_fails = 0, ext_cont_f_fails = 0, ext_cont_c_fails = 0 WHERE continent_id = '" + cont + "'");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * World extremes reset on the users row and on every country row of user_<name>. ext_time
     * returns to -1, its creation default, which the WithBar variant's WHERE clauses treat as not
     * finished through ext_time < 0.
     */
    public boolean resetExtremesProgress(String table) {
        try {
            db.exec("UPDATE users SET ext_over = 0, ext_time = 0, ext_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "\" SET ext_time = -1, ext_s_fails = 0, ext_f_fails = 0, ext_c_fails = 0");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the flag summary columns on users and flag_solved and flag_fails for every country of
     * the user, keeping flag_avg_fails.
     */
    public boolean resetFlagProgress(String table) {
        try {
            db.exec("UPDATE users SET flag_over = 0, flag_time = 0, flag_timer = 0, flag_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "\" SET flag_solved = 0, flag_fails = 0");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Continent fom reset: unlike the world version, it writes to users_<cont> and limits the
     * country rows by continent_id, putting fom_cont_time back to its -1 default.
     */
    public boolean resetFomContinent(String table, String cont) {
        try {
            db.exec("UPDATE users_" + cont + " SET fom_over = 0, fom_time = 0, fom_timer = 0, fom_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "\" SET fom_cont_time = -1, fom_cont_fails = 0 WHERE continent_id = '" + cont + "'");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * World fom reset: the users summary loses its four fom columns, and every country row gets
     * fom_time -1 and fom_fails 0; fom_avg_fails keeps its value.
     */
    public boolean resetFomProgress(String table) {
        try {
            db.exec("UPDATE users SET fom_over = 0, fom_time = 0, fom_timer = 0, fom_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "\" SET fom_time = -1, fom_fails = 0");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets hc_status to -1 and hc_pauses to 3 on the users row rather than zeroing them, then
     * clears hc_solved on every country of the user; hc_avg_fails is left alone.
     */
    public boolean resetHcProgress(String table) {
        try {
            db.exec("UPDATE users SET hc_status = -1, hc_pauses = 3 WHERE name = '" + table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "\" SET hc_solved = 0;");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Continent sbs reset on users_<cont> and on the user's countries with that continent_id. This
     * mode has no sbs_timer column, so only three summary columns are cleared.
     */
    public boolean resetSbsContinent(String table, String cont) {
        try {
            db.exec("UPDATE users_" + cont + " SET sbs_over = 0, sbs_time = 0, sbs_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "\" SET sbs_cont_time = -1, sbs_cont_fails = 0 WHERE continent_id = '" + cont + "'");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * World sbs reset. sbs_time goes back to -1 for every country row, the value that sbs_time < 0
     * tests for in resetSbsWithBar.
     */
    public boolean resetSbsProgress(String table) {
        try {
            db.exec("UPDATE users SET sbs_over = 0, sbs_time = 0, sbs_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "\" SET sbs_time = -1, sbs_fails = 0");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears five ss summary columns on users, including ss_stars, and zeroes solved and fails in
     * every row of the user's sights table, whatever its pack or isOn value.
     */
    public boolean resetSightsStars(String table) {
        try {
            db.exec("UPDATE users SET ss_over = 0, ss_time = 0, ss_stars = 0, ss_timer = 0, ss_points = 0 WHERE name = '" +
                    table.replace("'", "''") + "'");
            db.exec("UPDATE \"user_" + table + "_sights\" SET solved = 0, fails = 0");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the photo flag on sights_created rows with this English title. title_en is UNIQUE
     * there, so at most one row changes, and an unknown title changes none without raising an
     * error.
     */
    public void setCreatedSightPhoto(String title, int photo) {
        try {
            db.exec("UPDATE sights_created SET photo = " + photo +
                    " WHERE title_en = '" + title.replace("'", "''") + "';");
        } catch (SqlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flag change on sights_default, matched by its numeric _id; both values are concatenated
     * as integers.
     */
    public void setDefaultSightPhoto(int id, int photo) {
        try {
            db.exec("UPDATE sights_default SET photo = " + photo + " WHERE _id = " + id);
        } catch (SqlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets photo to 1 for every default sight; rows in sights_created are not changed.
     */
    public void enableAllDefaultPhotos() {
        try {
            db.exec("UPDATE sights_default SET photo = 1");
        } catch (SqlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of enableAllDefaultPhotos: sets photo to 0 on every default sight.
     */
    public void disableAllDefaultPhotos() {
        try {
            db.exec("UPDATE sights_default SET photo = 0");
        } catch (SqlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the photo string on the named users row, with quotes doubled in both values. True
     * means the statement ran, even if no row had that name.
     */
    public boolean setUserPhoto(String name, String photo) {
        try {
            db.exec("UPDATE users SET photo = '" + photo.replace("'", "''") + "' WHERE name = '" + name.replace("'", "''") + "'");
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Four steps, reported at 25, 50, 75 and 100. This is the only WithBar method that stops at
     * the first failed execute and returns false, leaving the bar short of 100. Countries that
     * were tried but not solved (arm_solved < 1, arm_fails > 0) move arm_avg_fails halfway toward
     * 1, so 3 becomes (3 + 1) / 2 = 2, and rows still at the -1 default get 1. The counters are
     * zeroed last because the first two WHERE clauses read arm_fails; zeroing them first would
     * leave no rows to update.
     */
    public boolean resetArmProgressWithBar(String userTable, final ProgressBar bar) {
        if (!execute("UPDATE \"user_" + userTable + "\" SET arm_avg_fails = (arm_avg_fails + 1)/2  WHERE arm_solved < 1 AND arm_fails > 0 AND arm_avg_fails >= 0")) {
            return false;
        }
        // postRunnable hands the bar update to the libGDX render thread, so this method can run on
        // a worker thread while the scene2d widget is changed only on the thread that draws it.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        if (!execute("UPDATE \"user_" + userTable + "\" SET arm_avg_fails = 1 WHERE arm_solved < 1 AND arm_fails > 0 AND arm_avg_fails < 0")) {
            return false;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        if (!execute("UPDATE users SET arm_over = 0, arm_time = 0, arm_timer = 0, arm_points = 0 WHERE name = '" +
                userTable.replace("'", "''") + "'")) {
            return false;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        if (!execute("UPDATE \"user_" + userTable + "\" SET arm_solved = 0, arm_fails = 0")) {
            return false;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * Writes the author to the rows with this English title in both sights_created and
     * sights_default, so a title in either table is covered. A null author stores SQL NULL rather
     * than the text null. A null title throws a NullPointerException that reaches the caller,
     * since only SqlException is caught.
     */
    public boolean setSightPhotoAuthor(String photo_author, String title) {
        try {
            if (photo_author != null) {
                db.exec("UPDATE sights_created SET photo_author = '" + photo_author.replace("'", "''") +
                        "' WHERE title_en = '" + title.replace("'", "''") + "'");
                db.exec("UPDATE sights_default SET photo_author = '" + photo_author.replace("'", "''") +
                        "' WHERE title_en = '" + title.replace("'", "''") + "'");
            } else {
                // Separate NULL statements are used because concatenating a null author would
                // otherwise store the four-letter text.
                db.exec("UPDATE sights_created SET photo_author = NULL WHERE title_en = '" +
                        title.replace("'", "''") + "'");
                db.exec("UPDATE sights_default SET photo_author = NULL WHERE title_en = '" +
                        title.replace("'", "''") + "'");
            }

            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Americas version of the four-step reset. The averaging and the final counter reset cover
     * cities of au, na and sa, while the summary row is cleared only in users_au. execute results
     * are not checked, so every step runs and true is returned even when a statement fails.
     */
    public boolean resetBcAmericasWithBar(String userTable, final ProgressBar bar) {
        // The continent OR group is in parentheses so it joins the whole AND chain; without them,
        // every na or sa city would match whatever its counters.
        execute("UPDATE \"user_" + userTable + "_cities\" SET avg_fails = (avg_fails + 1)/2 WHERE cont_solved < 1 AND cont_fails > 0 AND avg_fails >= 0 AND (continent_id = 'au' OR continent_id = 'na' OR continent_id = 'sa')");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        execute("UPDATE \"user_" + userTable + "_cities\" SET avg_fails = 1 WHERE cont_solved < 1 AND cont_fails > 0 AND avg_fails < 0 AND (continent_id = 'au' OR continent_id = 'na' OR continent_id = 'sa')");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        execute("UPDATE users_au SET bc_over = 0, bc_time = 0, bc_timer = 0, bc_points = 0 WHERE name = '" +
                userTable.replace("'", "''") + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        // Runs last so that the cont_fails > 0 tests above still see the old counts.
        execute("UPDATE \"user_" + userTable + "_cities\" SET cont_solved = 0, cont_fails = 0 WHERE continent_id = 'au' OR continent_id = 'na' OR continent_id = 'sa'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * Brings every user's sights table in line with sights_default and sights_created. User names
     * come from users; if that query fails, nothing changes and false is returned. A user without
     * a sights table gets a complete one from createUserSightsTable, and the loop moves on. A
     * failed create or statement returns false at once, leaving later users unsynced.
     */
    public boolean syncUserSights() {
        Array<String> tables = new Array<String>();
        try {
            QueryResult result = db.query("SELECT name FROM users");
            while (result.next()) {
                tables.add(result.getString(0));
            }
        } catch (SqlException e) {
            e.printStackTrace();
            return false;
        }

        for (String table : tables) {
            if (!tableExists("user_" + table + "_sights")) {
                if (createUserSightsTable(table)) {
                    continue;
                } else {
                    return false;
                }
            }

            try {
                // Runs in this order: drop rows outside pack 8 whose title has left
                // sights_default, add default titles the user lacks (skipping country_ids 'rus,'
                // as createUserSightsTable does), drop pack 8 rows whose title has left
                // sights_created, then add missing created titles. The NOT IN checks keep the
                // UNIQUE title_en from being inserted twice. Added rows take the column defaults:
                // solved 0, fails 0, avg_fails -1 and isOn 0.
                db.exec("DELETE FROM \"user_" + table + "_sights\" WHERE NOT pck = 8 AND title_en NOT IN (SELECT title_en FROM sights_default);");
                db.exec("INSERT INTO \"user_" + table + "_sights\" (title_en, pck) SELECT title_en, pck FROM sights_default WHERE NOT country_ids = 'rus,' AND title_en NOT IN (SELECT title_en FROM \"user_" + table + "_sights\");");
                // Pack 8 is the pck that sights_created rows get by default, so rows in that pack
                // are checked against sights_created rather than sights_default.
                db.exec("DELETE FROM \"user_" + table + "_sights\" WHERE pck = 8 AND title_en NOT IN (SELECT title_en FROM sights_created)");
                db.exec("INSERT INTO \"user_" + table + "_sights\" (title_en, pck) SELECT title_en, pck FROM sights_created WHERE title_en NOT IN (SELECT title_en FROM \"user_" + table + "_sights\");");
            } catch (SqlException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Per-continent four-step reset of the cities table, with the summary cleared in users_<cont>;
     * cont goes straight into the SQL, both as a table suffix and as a quoted literal. The
     * averaging is the same as in resetBorderCitiesWithBar but keyed on cont_solved and
     * cont_fails. The method returns true whether or not the statements succeed.
     */
    public boolean resetBorderContinentWithBar(String userTable, final ProgressBar bar, String cont) {
        execute("UPDATE \"user_" + userTable + "_cities\" SET avg_fails = (avg_fails + 1)/2 WHERE cont_solved < 1 AND cont_fails > 0 AND avg_fails >= 0 AND continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        execute("UPDATE \"user_" + userTable + "_cities\" SET avg_fails = 1 WHERE cont_solved < 1 AND cont_fails > 0 AND avg_fails < 0 AND continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        execute("UPDATE users_" + cont + " SET bc_over = 0, bc_time = 0, bc_timer = 0, bc_points = 0 WHERE name = '" +
                userTable.replace("'", "''") + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        execute("UPDATE \"user_" + userTable + "_cities\" SET cont_solved = 0, cont_fails = 0 WHERE continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * World border reset. Cities that were tried but not solved (solved < 1, fails > 0) move
     * avg_fails halfway toward 1, or get 1 if still at -1, before the users bc columns and every
     * city's solved and fails are cleared. The solved, cont_ and cap_ columns of the cities table
     * all share one avg_fails, so each of these resets changes the same average.
     */
    public boolean resetBorderCitiesWithBar(String userTable, final ProgressBar bar) {
        execute("UPDATE \"user_" + userTable + "_cities\" SET avg_fails = (avg_fails + 1)/2 WHERE solved < 1 AND fails > 0 AND avg_fails >= 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        execute("UPDATE \"user_" + userTable + "_cities\" SET avg_fails = 1 WHERE solved < 1 AND fails > 0 AND avg_fails < 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        execute("UPDATE users SET bc_over = 0, bc_time = 0, bc_timer = 0, bc_points = 0 WHERE name = '" +
                userTable.replace("'", "''") + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        execute("UPDATE \"user_" + userTable + "_cities\" SET solved = 0, fails = 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * Capitals reset: cap_solved and cap_fails choose which cities have avg_fails updated, for
     * example from 3 to (3 + 1) / 2 = 2. The cap summary and counters are then cleared in that
     * order.
     */
    public boolean resetCapitalsWithBar(String userTable, final ProgressBar bar) {
        execute("UPDATE \"user_" + userTable + "_cities\" SET avg_fails = (avg_fails + 1)/2 WHERE cap_solved < 1 AND cap_fails > 0 AND avg_fails >= 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        execute("UPDATE \"user_" + userTable + "_cities\" SET avg_fails = 1 WHERE cap_solved < 1 AND cap_fails > 0 AND avg_fails < 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        execute("UPDATE users SET cap_over = 0, cap_time = 0, cap_timer = 0, cap_points = 0 WHERE name = '" +
                userTable.replace("'", "''") + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        execute("UPDATE \"user_" + userTable + "_cities\" SET cap_solved = 0, cap_fails = 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * Extremes for one continent in eight steps of 12.5. For each of the three fail kinds, s, f
     * and c, unfinished countries of cont (ext_cont_time < 0) with a positive
     * ext_cont_<kind>_fails move ext_avg_<kind>_fails halfway toward 3, so 5 becomes (5 + 3) / 2 =
     * 4, or get 3 if still at -1. The users_<cont> summary is cleared next. Times and counters are
     * reset only after that, since every WHERE above reads them.
     */
    public boolean resetExtremesContinentWithBar(String userTable, String cont, final ProgressBar bar) {
        execute("UPDATE \"user_" + userTable + "\" SET ext_avg_s_fails = (ext_avg_s_fails + 3)/2  WHERE ext_cont_time < 0 AND ext_cont_s_fails > 0 AND ext_avg_s_fails >= 0 AND continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(12.5f);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET ext_avg_s_fails = 3 WHERE ext_cont_time < 0 AND ext_cont_s_fails > 0 AND ext_avg_s_fails < 0 AND continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET ext_avg_f_fails = (ext_avg_f_fails + 3)/2  WHERE ext_cont_time < 0 AND ext_cont_f_fails > 0 AND ext_avg_f_fails >= 0 AND continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(37.5f);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET ext_avg_f_fails = 3 WHERE ext_cont_time < 0 AND ext_cont_f_fails > 0 AND ext_avg_f_fails < 0 AND continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET ext_avg_c_fails = (ext_avg_c_fails + 3)/2  WHERE ext_cont_time < 0 AND ext_cont_c_fails > 0 AND ext_avg_c_fails >= 0 AND continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(62.5f);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET ext_avg_c_fails = 3 WHERE ext_cont_time < 0 AND ext_cont_c_fails > 0 AND ext_avg_c_fails < 0 AND continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        execute("UPDATE users_" + cont + " SET ext_over = 0, ext_time = 0, ext_points = 0  WHERE name = '" +
                userTable.replace("'", "''") + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(87.5f);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET ext_cont_time = -1, ext_cont_s_fails = 0, ext_cont_f_fails = 0, ext_cont_c_fails = 0 WHERE continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * World extremes in the same eight steps, tested on ext_time and the ext_<kind>_fails columns
     * instead of their _cont_ forms. It updates the same ext_avg columns that the continent
     * version writes.
     */
    public boolean resetExtremesWithBar(String userTable, final ProgressBar bar) {
        execute("UPDATE \"user_" + userTable + "\" SET ext_avg_s_fails = (ext_avg_s_fails + 3)/2  WHERE ext_time < 0 AND ext_s_fails > 0 AND ext_avg_s_fails >= 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(12.5f);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET ext_avg_s_fails = 3 WHERE ext_time < 0 AND ext_s_fails > 0 AND ext_avg_s_fails < 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET ext_avg_f_fails = (ext_avg_f_fails + 3)/2  WHERE ext_time < 0 AND ext_f_fails > 0 AND ext_avg_f_fails >= 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(37.5f);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET ext_avg_f_fails = 3 WHERE ext_time < 0 AND ext_f_fails > 0 AND ext_avg_f_fails < 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET ext_avg_c_fails = (ext_avg_c_fails + 3)/2  WHERE ext_time < 0 AND ext_c_fails > 0 AND ext_avg_c_fails >= 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(62.5f);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET ext_avg_c_fails = 3 WHERE ext_time < 0 AND ext_c_fails > 0 AND ext_avg_c_fails < 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        execute("UPDATE users SET ext_over = 0, ext_time = 0, ext_points = 0  WHERE name = '" +
                userTable.replace("'", "''") + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(87.5f);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET ext_time = -1, ext_s_fails = 0, ext_f_fails = 0, ext_c_fails = 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * Flags reset in four steps: tried but unsolved countries move flag_avg_fails halfway toward
     * 1, or get 1, then the flag summary on users and the per-country counters are cleared.
     * Statement failures are printed but do not stop the later steps.
     */
    public boolean resetFlagWithBar(String userTable, final ProgressBar bar) {
        execute("UPDATE \"user_" + userTable + "\" SET flag_avg_fails = (flag_avg_fails + 1)/2  WHERE flag_solved < 1 AND flag_fails > 0 AND flag_avg_fails >= 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET flag_avg_fails = 1 WHERE flag_solved < 1 AND flag_fails > 0 AND flag_avg_fails < 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        execute("UPDATE users SET flag_over = 0, flag_time = 0, flag_timer = 0, flag_points = 0 WHERE name = '" +
                userTable.replace("'", "''") + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET flag_solved = 0, flag_fails = 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * Continent fom reset in four steps with target 5. An unfinished country (fom_cont_time < 0)
     * with failures moves fom_avg_fails from 3 to (3 + 5) / 2 = 4, or from -1 straight to 5. The
     * continent and world fom resets share this one fom_avg_fails column.
     */
    public boolean resetFomContinentWithBar(String userTable, final ProgressBar bar, String cont) {
        execute("UPDATE \"user_" + userTable + "\" SET fom_avg_fails = (fom_avg_fails + 5)/2  WHERE fom_cont_time < 0 AND fom_cont_fails > 0 AND fom_avg_fails >= 0 AND continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET fom_avg_fails = 5 WHERE fom_cont_time < 0 AND fom_cont_fails > 0 AND fom_avg_fails < 0 AND continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        execute("UPDATE users_" + cont + " SET fom_over = 0, fom_time = 0, fom_timer = 0, fom_points = 0 WHERE name = '" +
                userTable.replace("'", "''") + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET fom_cont_time = -1, fom_cont_fails = 0 WHERE continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * World fom reset in four steps, averaging toward 5 as the continent form does but selecting
     * rows by fom_time and fom_fails, before users and every country row are cleared.
     */
    public boolean resetFomWithBar(String userTable, final ProgressBar bar) {
        execute("UPDATE \"user_" + userTable + "\" SET fom_avg_fails = (fom_avg_fails + 5)/2  WHERE fom_time < 0 AND fom_fails > 0 AND fom_avg_fails >= 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET fom_avg_fails = 5 WHERE fom_time < 0 AND fom_fails > 0 AND fom_avg_fails < 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        execute("UPDATE users SET fom_over = 0, fom_time = 0, fom_timer = 0, fom_points = 0 WHERE name = '" +
                userTable.replace("'", "''") + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET fom_time = -1, fom_fails = 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * Continent sbs reset in four steps with target 3. Unfinished countries of cont with
     * sbs_cont_fails move sbs_avg_fails halfway to 3, or get 3 from -1. Then users_<cont> and
     * those countries' time and fails are reset.
     */
    public boolean resetSbsContinentWithBar(String userTable, final ProgressBar bar, String cont) {
        execute("UPDATE \"user_" + userTable + "\" SET sbs_avg_fails = (sbs_avg_fails + 3)/2  WHERE sbs_cont_time < 0 AND sbs_cont_fails > 0 AND sbs_avg_fails >= 0 AND continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET sbs_avg_fails = 3  WHERE sbs_cont_time < 0 AND sbs_cont_fails > 0 AND sbs_avg_fails < 0 AND continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        execute("UPDATE users_" + cont + " SET sbs_over = 0, sbs_time = 0, sbs_points = 0 WHERE name = '" +
                userTable.replace("'", "''") + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET sbs_cont_time = -1, sbs_cont_fails = 0 WHERE continent_id = '" + cont + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * World sbs reset in four steps: averages toward 3 using sbs_time and sbs_fails, then clears
     * the users summary and every country's sbs_time and sbs_fails.
     */
    public boolean resetSbsWithBar(String userTable, final ProgressBar bar) {
        execute("UPDATE \"user_" + userTable + "\" SET sbs_avg_fails = (sbs_avg_fails + 3)/2  WHERE sbs_time < 0 AND sbs_fails > 0 AND sbs_avg_fails >= 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET sbs_avg_fails = 3  WHERE sbs_time < 0 AND sbs_fails > 0 AND sbs_avg_fails < 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        execute("UPDATE users SET sbs_over = 0, sbs_time = 0, sbs_points = 0 WHERE name = '" +
                userTable.replace("'", "''") + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        execute("UPDATE \"user_" + userTable + "\" SET sbs_time = -1, sbs_fails = 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * Sights reset in four steps on user_<name>_sights. Tried but unsolved sights move avg_fails
     * halfway toward 1, or get 1. The ss summary, including ss_stars, is cleared, and last every
     * sight's solved and fails go to 0. Nothing filters on isOn, so sights in switched-off packs
     * are included.
     */
    public boolean resetSightsStarsWithBar(String userTable, final ProgressBar bar) {
        execute("UPDATE \"user_" + userTable + "_sights\" SET avg_fails = (avg_fails + 1)/2 WHERE solved < 1 AND fails > 0 AND avg_fails >= 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(25);
            }
        });
        execute("UPDATE \"user_" + userTable + "_sights\" SET avg_fails = 1 WHERE solved < 1 AND fails > 0 AND avg_fails < 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(50);
            }
        });
        execute("UPDATE users SET ss_over = 0, ss_stars = 0, ss_time = 0, ss_timer = 0, ss_points = 0 WHERE name = '" +
                userTable.replace("'", "''") + "'");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(75);
            }
        });
        execute("UPDATE \"user_" + userTable + "_sights\" SET solved = 0, fails = 0");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bar.setValue(100);
            }
        });
        return true;
    }

    /**
     * Prepares one user's tables; table is the bare user name. Each of user_<name> and
     * user_<name>_cities is created when missing, and dropped and rebuilt from the source tables
     * when it exists but holds no rows. sights_created is created before the user's sights table
     * because createUserSightsTable copies from it. An existing sights table is synced only when
     * it has fewer rows than the sources. Last, two timer values are refreshed from table sizes.
     */
    public void ensureUserTables(String table, String cont) {
        if (!tableExists("user_" + table)) {
            createUserCountriesTable("user_" + table, cont);
        }
        // The count check also runs right after a create, so a create whose copy found no rows
        // leads to one drop and rebuild; that second build is not checked again.
        try {
            QueryResult result = db.query("SELECT count(*) FROM \"user_" + table + "\"");
            if (result.next()) {
                if (result.getInt(0) == 0) {
                    db.exec("DROP TABLE \"user_" + table + "\"");
                    createUserCountriesTable("user_" + table, cont);
                }
            }
        } catch (SqlException e) {
            e.printStackTrace();
        }

        if (!tableExists("user_" + table + "_cities")) {
            createCitiesTable("user_" + table + "_cities", cont);
        }
        try {
            QueryResult result = db.query("SELECT count(*) FROM \"user_" + table + "_cities\"");
            if (result.next()) {
                if (result.getInt(0) == 0) {
                    db.exec("DROP TABLE \"user_" + table + "_cities\"");
                    createCitiesTable("user_" + table + "_cities", cont);
                }
            }
        } catch (SqlException e) {
            e.printStackTrace();
        }

        if (!tableExists("sights_created")) {
            createSightsCreatedTable();
        }

        if (!tableExists("user_" + table + "_sights")) {
            createUserSightsTable(table);
        } else {
            try {
                QueryResult result = db.query("SELECT count(*) FROM \"user_" + table + "_sights\"");
                if (result.next()) {
                    int i = result.getInt(0);
                    result = db.query("SELECT count(*) FROM sights_default WHERE NOT country_ids = 'rus,'");
                    int j = 0;
                    if (result.next()) {
                        j = result.getInt(0);
                    }
                    result = db.query("SELECT count(*) FROM sights_created");
                    if (result.next()) {
                        j = j + result.getInt(0);
                    }
                    // Example: 300 user rows against 290 default sights outside the 'rus,' rows
                    // plus 12 created ones gives 300 < 302, so syncUserSights runs, and it syncs
                    // every user, not only this one. Equal or larger counts skip the sync even
                    // when titles differ.
                    if (i < j) {
                        syncUserSights();
                    }
                }
            } catch (SqlException e) {
                e.printStackTrace();
            }
        }
        try {
            QueryResult result = db.query("SELECT COUNT (*) FROM cities WHERE NOT country_id = 'rus'");
            if (result.next()) {
                // Derived from the number of cities outside 'rus': 100 cities give 12000 + 100 *
                // 55 + 20000 = 37500. If the count query returns no row, the old value stays.
                UiConstants.timerSeedA = 12000 + result.getInt(0) * 55 + 20000;
            }
            result = db.query("SELECT COUNT (DISTINCT type) FROM sights_default WHERE NOT country_ids = 'rus,'");
            int types = 0;
            if (result.next()) {
                // types is the number of distinct sight types plus one. With 9 types and 200
                // sights in total, the limit below is 5000 + 200 * 55 + 10 * 100 = 17000.
                types = 1 + result.getInt(0);
            }
            result = db.query("SELECT COUNT (*) FROM sights_default WHERE NOT country_ids = 'rus,'");
            int sights = 0;
            if (result.next()) {
                sights = result.getInt(0);
            }
            result = db.query("SELECT COUNT (*) FROM sights_created");
            if (result.next()) {
                sights += result.getInt(0);
            }
            UiConstants.timerLimitC = 5000 + sights * 55 + types * 100;
        } catch (SqlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the cities table under the full name given and copies _id, country_id, capital and
     * continent_id from cities, skipping 'rus'. Because _id is UNIQUE, calling this on a table
     * that already has rows makes the INSERT fail and the method return false. For each of three
     * codes whose tag RecognitionTags does not report for cont, those rows lose their capital flag
     * and are relabelled with another code.
     */
    public boolean createCitiesTable(String table, String cont) {
        try {
            db.exec("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id integer(4) UNIQUE, country_id char(3), capital integer(1) DEFAULT 0, "
                    + "continent_id char(2), solved integer (1) DEFAULT 0, fails integer DEFAULT 0, cont_solved integer (1) DEFAULT 0, cont_fails integer DEFAULT 0, "
                    + "cap_solved integer (1) DEFAULT 0, cap_fails integer DEFAULT 0, avg_fails float DEFAULT -1);");
            db.exec("INSERT INTO \"" + table + "\" (_id, country_id, capital, continent_id) SELECT _id, country_id, capital, continent_id FROM cities WHERE NOT country_id = 'rus'");

            RecognitionTags tags = RecognitionTags.INSTANCE;
            if (!(tags.hasWshTag(cont))) {
                // capital is cleared before country_id is rewritten. After the rename this WHERE
                // could no longer find these rows, and the former capital would stay marked under
                // the new code.
                db.exec("UPDATE \"" + table + "\" SET capital = 0 WHERE country_id = 'wsh'");
                db.exec("UPDATE \"" + table + "\" SET country_id = 'mar' WHERE country_id = 'wsh'");
            }
            if (!(tags.hasKosTag(cont))) {
                db.exec("UPDATE \"" + table + "\" SET capital = 0 WHERE country_id = 'kos'");
                db.exec("UPDATE \"" + table + "\" SET country_id = 'srb' WHERE country_id = 'kos'");
            }
            if (!(tags.hasTpeTag(cont))) {
                db.exec("UPDATE \"" + table + "\" SET capital = 0 WHERE country_id = 'tpe'");
                db.exec("UPDATE \"" + table + "\" SET country_id = 'chn' WHERE country_id = 'tpe'");
            }

            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Declares the full sights_created schema; new rows default to pck 8, photo 0 and coordinates
     * of -200. IF NOT EXISTS leaves an existing table and its columns as they are, so a column
     * added here does not reach a table created earlier.
     */
    public final boolean createSightsCreatedTable() {
        try {
            db.exec("CREATE TABLE IF NOT EXISTS sights_created (type integer(2), country_ids char(92), radius integer DEFAULT 25, "
                    + "latitude float DEFAULT -200, longitude float DEFAULT -200, WH integer(1) DEFAULT 0, pck integer(3) DEFAULT 8, city_en char(64), "
                    + "title_en char(64) UNIQUE, title_uk char(64), title_ru char(64), title_de char(64), title_fr char(64), title_es char(64), title_it char(64), "
                    + "title_pt char(64), title_be char(64), photo int(1) DEFAULT 0, photo_author char(30), coord_author char(30), sight_author char(30), "
                    + "visited integer(1) DEFAULT 0, lat_gps float DEFAULT -200, long_gps float DEFAULT -200, date integer DEFAULT 0, lat_shift float DEFAULT 0"
                    + ", long_shift float DEFAULT 0, title_tr char(64), title_pl char(64), title_ro char(64), title_sr char(64), title_hr char(64), "
                    + "title_nl char(64), title_hu char(64), title_cs char(64), title_bg char(64), title_sk char(64), title_no char(64), "
                    + "title_da char(64), title_fi char(64), title_sv char(64));");

            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the user's sights list from scratch. The DELETE runs even when the table already
     * existed, so calling this on a filled table wipes that user's solved, fails, avg_fails and
     * isOn. Rows come first from sights_default, skipping country_ids 'rus,', then from
     * sights_created. Because title_en is UNIQUE, a title present in both makes the second INSERT
     * fail, and false is returned with only the default rows in place. Packs 10, 11, 6 and 8 are
     * then switched on.
     */
    public boolean createUserSightsTable(String table) {
        try {
            db.exec("CREATE TABLE IF NOT EXISTS \"user_" + table + "_sights\" (title_en char(64) UNIQUE, solved integer (1) DEFAULT 0, fails "
                    + "integer DEFAULT 0, avg_fails float DEFAULT -1, pck integer (3), isOn integer (1) DEFAULT 0);");

            db.exec("DELETE FROM \"user_" + table + "_sights\"");
            db.exec("INSERT INTO \"user_" + table + "_sights\" (title_en, pck) SELECT title_en, pck FROM sights_default WHERE NOT country_ids = 'rus,'");
            db.exec("INSERT INTO \"user_" + table + "_sights\" (title_en, pck) SELECT title_en, pck FROM sights_created");
            db.exec("UPDATE \"user_" + table + "_sights\" SET isOn = 1 WHERE pck = 10 OR pck = 11 OR pck = 6 OR pck = 8");

            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the per-user countries table under the full name given, with every mode column at
     * its starting value: times -1, fail counters 0 and averages -1. Rows come from countries
     * minus 'rus', and the builder adds one NOT condition for each of the three codes whose tag is
     * missing for cont. _id is UNIQUE, so rerunning this on a filled table fails and returns
     * false.
     */
    public boolean createUserCountriesTable(String table, String cont) {
        try {
            db.exec("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id char(3) UNIQUE, continent_id char(2), "
                    + "sbs_time integer DEFAULT -1, sbs_fails integer DEFAULT 0, sbs_cont_time integer DEFAULT -1, "
                    + "sbs_cont_fails integer DEFAULT 0, sbs_avg_fails float  DEFAULT -1, "
                    + "ext_time integer  DEFAULT -1, ext_cont_time integer  DEFAULT -1, ext_avg_s_fails float DEFAULT -1, "
                    + "ext_avg_f_fails float DEFAULT -1, ext_avg_c_fails float DEFAULT -1, ext_s_fails float DEFAULT 0, "
                    + "ext_f_fails float DEFAULT 0, ext_c_fails float DEFAULT 0, ext_cont_s_fails float DEFAULT 0, "
                    + "ext_cont_f_fails float DEFAULT 0, ext_cont_c_fails float DEFAULT 0, hc_solved integer (1) DEFAULT 0, "
                    + "hc_avg_fails float DEFAULT -1, fom_time integer DEFAULT -1, fom_cont_time integer DEFAULT -1, "
                    + "fom_fails integer DEFAULT 0, fom_cont_fails integer DEFAULT 0, fom_avg_fails float DEFAULT -1, "
                    + "flag_solved integer (1) DEFAULT 0, flag_fails integer DEFAULT 0, flag_avg_fails float DEFAULT -1, "
                    + "arm_solved integer (1) DEFAULT 0, arm_fails integer DEFAULT 0, arm_avg_fails float DEFAULT -1);");
            StringBuilder qb = new StringBuilder("INSERT INTO \"" + table + "\" (_id, continent_id) SELECT _id, continent_id FROM countries WHERE NOT _id = 'rus'");
            RecognitionTags tags = RecognitionTags.INSTANCE;
            if (!(tags.hasWshTag(cont))) {
                qb.append(" AND NOT _id = 'wsh'");
            }
            if (!(tags.hasKosTag(cont))) {
                qb.append(" AND NOT _id = 'kos'");
            }
            if (!(tags.hasTpeTag(cont))) {
                qb.append(" AND NOT _id = 'tpe'");
            }
            db.exec(qb.toString());

            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Switches the pack off with isOn 0 and clears solved and fails for its sights, leaving
     * avg_fails.
     */
    public void disablePackSights(String table, int pck) {
        try {
            db.exec("UPDATE \"user_" + table + "_sights\" SET isOn = 0, solved = 0, fails = 0 WHERE pck = " + pck);
        } catch (SqlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the sight from sights_created by its title and returns false only if that first
     * delete fails. It then removes the title from every user's sights table. If listing users
     * fails, or one user's delete fails, the error is printed, the rest continue, and true is
     * still returned. sights_default is not touched.
     */
    public boolean deleteCreatedSight(SightRecord sight) {
        try {
            db.exec("DELETE FROM sights_created WHERE title_en = '" + sight.title.replace("'", "''") + "';");
        } catch (SqlException e) {
            e.printStackTrace();
            return false;
        }
        Array<String> tables = new Array<String>();

        try {
            QueryResult result = db.query("SELECT name FROM users;");
            while (result.next()) {
                tables.add(result.getString(0));
            }
        } catch (SqlException e) {
            e.printStackTrace();
        }

        if (tables.size > 0) {
            for (String table : tables) {
                try {
                    db.exec("DELETE FROM \"user_" + table + "_sights\" WHERE title_en = '" + sight.title.replace("'", "''") + "';");
                } catch (SqlException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Removes a user's data: the users row, rows in the six continent users tables, the three
     * user_<name> tables and the portrait file. The steps run in that order without a transaction.
     * The catch takes any Exception, so a failure at any point returns false with the earlier
     * deletions already done.
     */
    public boolean deleteUser(String table) {
        try {
            db.exec("DELETE FROM users WHERE name = '" + table.replace("'", "''") + "'");
            db.exec("DELETE FROM users_af WHERE name = '" + table.replace("'", "''") + "'");
            db.exec("DELETE FROM users_as WHERE name = '" + table.replace("'", "''") + "'");
            db.exec("DELETE FROM users_au WHERE name = '" + table.replace("'", "''") + "'");
            db.exec("DELETE FROM users_eu WHERE name = '" + table.replace("'", "''") + "'");
            db.exec("DELETE FROM users_na WHERE name = '" + table.replace("'", "''") + "'");
            db.exec("DELETE FROM users_sa WHERE name = '" + table.replace("'", "''") + "'");

            db.exec("DROP TABLE IF EXISTS \"user_" + table + "\"");
            db.exec("DROP TABLE IF EXISTS \"user_" + table + "_cities\"");
            db.exec("DROP TABLE IF EXISTS \"user_" + table + "_sights\"");
            FileHandle portraitFile;
            // The portrait path is GeoAssets/portraits/<name>.png, in external storage on Android
            // and iOS and in local storage on Desktop and every other type. Each branch assigns a
            // handle, and delete's boolean result is not used, so a missing file is not an error.
            switch (Gdx.app.getType()) {

                case Android:
                    portraitFile = Gdx.files.external("GeoAssets/portraits/" + table + ".png");
                    break;
                case Desktop:
                    portraitFile = Gdx.files.local("GeoAssets/portraits/" + table + ".png");
                    break;
                case iOS:
                    portraitFile = Gdx.files.external("GeoAssets/portraits/" + table + ".png");
                    break;
                default:
                    portraitFile = Gdx.files.local("GeoAssets/portraits/" + table + ".png");
            }
            if (portraitFile != null) {
                portraitFile.delete();
            }


            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * table holds the old English title and title the new one. Every user's sights row with the
     * old title gets the new one, and a user without a sights table has one built from the current
     * sources instead. If the new title already exists in some user's table, the UNIQUE title_en
     * makes that UPDATE fail and the loop stops with false, leaving later users with the old
     * title.
     */
    public boolean renameSight(String table, String title) {
        Array<String> tables = new Array<String>();
        try {
            QueryResult result = db.query("SELECT name FROM users");
            while (result.next()) {
                tables.add(result.getString(0));
            }
        } catch (SqlException e) {
            e.printStackTrace();
            return false;
        }

        for (String toUpdate : tables) {
            if (!tableExists("user_" + toUpdate + "_sights")) {
                if (createUserSightsTable(toUpdate)) {
                    continue;
                }
                return false;
            }
            try {
                db.exec("UPDATE \"user_" + toUpdate + "_sights\" SET title_en = '" + title.replace("'", "''") + "' WHERE title_en = '" + table.replace("'", "''") + "'");
            } catch (SqlException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /** rawQuery with its values bound to the ? marks. */
    public QueryResult rawQuery(String sql, Object... args) {
        // Returns null on SqlException, so results need the same null check as in the one-argument
        // rawQuery.
        try {
            return db.query(sql, args);
        } catch (SqlException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** execute with its values bound to the ? marks. */
    public boolean execute(String sql, Object... args) {
        // Reports only whether db.exec threw, so a statement that matches no rows still returns
        // true.
        try {
            db.exec(sql, args);
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The fixed-arity overload that the reset methods call; Java picks it over the varargs form
     * for a single String. It turns SqlException into a printed trace and false.
     */
    public boolean execute(String sql) {
        try {
            db.exec(sql);
            return true;
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike countActiveSights, table is the full table name. Counts the continent's rows with
     * capital = 1, giving 0 both when there are none and on error.
     */
    public int countContinentCapitals(String table, String cont) {
        try {
            QueryResult result = db.query("SELECT COUNT (*) FROM \"" + table + "\" WHERE continent_id = '" + cont + "' AND capital = 1");
            if (result.next()) {
                return result.getInt(0);
            }
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads COUNT(*) from a single result row rather than stepping through rows as countRows does;
     * failure gives 0.
     */
    public int countTableRows(String table) {
        try {
            QueryResult result = db.query("SELECT COUNT (*) FROM \"" + table + "\"");
            if (result.next()) {
                return result.getInt(0);
            }
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Continent row count for a full table name. cont is placed between single quotes without
     * doubling, so it is expected to be a plain code.
     */
    public int countContinentRows(String table, String cont) {
        try {
            QueryResult result = db.query("SELECT COUNT (*) FROM \"" + table + "\" WHERE continent_id = '" + cont + "'");
            if (result.next()) {
                return result.getInt(0);
            }
        } catch (SqlException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Under the names single screens use (docs/names.tsv): each calls the member named in it.
    public static final GeoDatabase instance = INSTANCE;
    /**
     * Forwards to the single-argument rawQuery, so it returns null on failure.
     */
    public QueryResult query(String sql) { return rawQuery(sql); }
    /**
     * Same forwarding as query, with the same null result on failure.
     */
    public QueryResult G(String sql) { return rawQuery(sql); }
    public void enablePack(String userTable, int pck) { enablePackSights(userTable, pck); }
    public void disablePack(String userTable, int pck) { disablePackSights(userTable, pck); }
    public boolean clearSights(String table) { return resetSightsStars(table); }
    /**
     * breakGame runs the four-step sights reset with the bar, exactly as resetSightsStarsWithBar
     * does.
     */
    public boolean breakGame(String userTable, ProgressBar bar) { return resetSightsStarsWithBar(userTable, bar); }
    /**
     * clearUserTable forwards to resetExtremesProgress, which changes only the ext columns and the
     * ext summary on users.
     */
    public boolean clearUserTable(String table) { return resetExtremesProgress(table); }
    public boolean resetExtProgress(String userTable, ProgressBar bar) { return resetExtremesWithBar(userTable, bar); }
    /**
     * commit runs syncUserSights for all users; no transaction is opened or closed here.
     */
    public boolean commit() { return syncUserSights(); }
    public int countSights(String tableSights) { return countActiveSights(tableSights); }
    public boolean removeSight(SightRecord sight) { return deleteCreatedSight(sight); }
    /**
     * updateSightOwner sets photo_author in both sight tables through setSightPhotoAuthor.
     */
    public boolean updateSightOwner(String photo_author, String title) { return setSightPhotoAuthor(photo_author, title); }
    /**
     * updateTitle takes the old title first and the new one second, as renameSight does.
     */
    public boolean updateTitle(String table, String title) { return renameSight(table, title); }
    /** enablePackSights under the older SightEditor's name (a created sight's pack 8 goes on for the user). */
    public void updatePack(String userTable, int pck) { enablePackSights(userTable, pck); }
}
