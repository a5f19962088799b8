package unnamed;

// Alias of GameScreenInputListener (MAPPING.tsv: GestureHandler).
public class GestureHandler extends GameScreenInputListener {
    public GestureHandler(MenuController gameScreen) {
        super(gameScreen);
    }
}
