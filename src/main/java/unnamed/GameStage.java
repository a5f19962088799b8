/*
 * Stage subclass that passes a viewport straight to scene2d's Stage and adds no behaviour of its
 * own.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

// Alias of com.badlogic.gdx.scenes.scene2d.Stage.
public class GameStage extends Stage {
    public GameStage(Viewport viewport) {
        super(viewport);
    }
}
