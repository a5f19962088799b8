package unnamed;

// Alias of GameScreenInputListener (docs/names.tsv: GestureHandler).
public class GestureHandler extends GameScreenInputListener {
    public GestureHandler(MenuController gameScreen) {
        super(gameScreen);
    }
}
