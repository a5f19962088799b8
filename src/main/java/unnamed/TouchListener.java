package unnamed;

// Alias of GameScreenInputListener (docs/names.tsv: TouchListener).
public class TouchListener extends GameScreenInputListener {
    public TouchListener(MenuController gameScreen) {
        super(gameScreen);
    }
}
