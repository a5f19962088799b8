package unnamed;

// Alias of GameScreenInputListener (MAPPING.tsv: TouchListener).
public class TouchListener extends GameScreenInputListener {
    public TouchListener(MenuController gameScreen) {
        super(gameScreen);
    }
}
