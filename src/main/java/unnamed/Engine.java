/*
 * Holds global static references to libGDX subsystems, which other classes read directly. Several
 * names differ from their types: audio is an Input, assets an Audio. All start null, so each must
 * be set before it is used.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

public class Engine {
    /**
     * Other classes call vibrate on this field, so it holds an Input.
     */
    public static Input audio;
    public static Application preferences;
    public static GL30 renderer;
    public static Audio assets;
    public static Net gameData;
    public static Files sprites;
    public static GL20 gl;

    public static GL20 glAlt;
    public static Graphics settings;
    public static Input vibrator;
    public static Graphics screenInfo;
    public static Input input;
    public static Graphics graphics;
    public static Application app;
    public static Files files;

}
