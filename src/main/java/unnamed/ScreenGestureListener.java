package unnamed;

// Alias of GameScreenInputListener (a game screen's back key and touch routing; CityQuizScreen's name).
public class ScreenGestureListener extends GameScreenInputListener {
    public ScreenGestureListener(MenuController gameScreen) {
        super(gameScreen);
    }
}
