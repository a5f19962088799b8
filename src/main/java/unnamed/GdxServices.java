package unnamed;

// Alias of GameHolder (the Gdx services) under the name its callers use.
public class GdxServices extends GameHolder {
}
