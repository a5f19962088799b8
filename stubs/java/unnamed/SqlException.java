package unnamed;

/*
 * Stand-in for the exception of the libGDX-style SQLite extension the game was built with (outside
 * code that no registry serves). It wraps the SQLite errors that SqlDatabase meets.
 */
public class SqlException extends Exception {

    public SqlException(String message, Throwable cause) {
        super(message, cause);
    }
}
