package unnamed;

import com.badlogic.gdx.scenes.scene2d.Action;

// Alias of BlinkActions (docs/names.tsv: GameUtils.blinkAction = BlinkActions.blink, GameUtils.BlinkType = BlinkActions.BlinkType).
public class GameUtils extends BlinkActions {
    public static Action blinkAction(BlinkType type) {
        return blink(type);
    }
}
