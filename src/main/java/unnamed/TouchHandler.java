package unnamed;

// Alias of GameScreenInputListener (Back/Escape and the game screen's touch areas).
public class TouchHandler extends GameScreenInputListener {
    public TouchHandler(MenuController gameScreen) {
        super(gameScreen);
    }
}
