package unnamed;

// Alias of GameHolder (com.badlogic.gdx.Gdx's services; ScreenManager.create fills them).
public class xp extends GameHolder {
}
