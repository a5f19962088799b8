package unnamed;

// Alias of GameScreenInputListener (a game screen's back key and touch routing; CitiesGameScreen's name).
public class GameGestureHandler extends GameScreenInputListener {
    public GameGestureHandler(MenuController gameScreen) {
        super(gameScreen);
    }
}
