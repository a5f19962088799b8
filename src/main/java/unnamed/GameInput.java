package unnamed;

// Alias of GameScreenInputListener (a game screen's back key and touch routing).
public class GameInput extends GameScreenInputListener {
    public GameInput(MenuController gameScreen) {
        super(gameScreen);
    }
}
