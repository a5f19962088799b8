package unnamed;

import android.util.Log;
import com.badlogic.gdx.utils.Logger;

/**
 * Maps error to Log.e, info to Log.i and debug to Log.d, passing the tag through unchanged.
 */
public class AndroidLogger implements Logger {
    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
        Log.e(tag, message, exception);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void info(String tag, String message, Throwable exception) {
        Log.i(tag, message, exception);
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
