/*
 * Routes libGDX application logging to Android's logcat, so libGDX output appears in the platform
 * log.
 */
package unnamed;

import android.util.Log;
import com.badlogic.gdx.ApplicationLogger;

/**
 * Maps error to Log.e, log to Log.i and debug to Log.d, passing the tag through unchanged.
 */
public class AndroidLogger implements ApplicationLogger {
    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
        Log.e(tag, message, exception);
    }

    @Override
    public void log(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * The Throwable overloads hand the exception to the matching Log call, which appends its stack
     * trace to the message.
     */
    @Override
    public void log(String tag, String message, Throwable exception) {
        Log.i(tag, message, exception);
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable exception) {
        Log.d(tag, message, exception);
    }
}
