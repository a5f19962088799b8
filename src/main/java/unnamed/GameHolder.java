package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;

/**
 * Engine (the Gdx services) under the name most game files use, with the services they reach under
 * other names. ScreenManager.create fills them all from Gdx.
 */
public class GameHolder extends Engine {
    public static Input Vibrator;
    public static Net net;
    public static Application platform;
    public static Graphics ScreenInfo;
}
