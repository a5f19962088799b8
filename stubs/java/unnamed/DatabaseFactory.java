package unnamed;

/*
 * Stand-in for the factory of the libGDX-style SQLite extension the game was built with (outside
 * code that no registry serves). It hands out the Android database; the game runs on Android only.
 */
public class DatabaseFactory {

    public static SqlDatabase open(String name, int version, String createSql, String upgradeSql) {
        return new SqlDatabase(name, version, createSql, upgradeSql);
    }
}
