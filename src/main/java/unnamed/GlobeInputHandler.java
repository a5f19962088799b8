package unnamed;

// Alias of GameScreenInputListener (MAPPING.tsv: GlobeInputHandler).
public class GlobeInputHandler extends GameScreenInputListener {
    public GlobeInputHandler(MenuController gameScreen) {
        super(gameScreen);
    }
}
