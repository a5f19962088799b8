package unnamed;

/**
 * Static holders for shared services. Each stays null until something assigns it.
 */
public class Engine {
    public static InputDevice audio;
    public static GameThread preferences;
    public static Renderer renderer;
    public static Named assets;
    public static GameDataStore gameData;
    public static SpriteStore sprites;
    public static GLApi gl;

    public static GLApi glAlt;
    public static Resource settings;

}
