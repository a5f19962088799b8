package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Stack;

// Alias of SightPanel, the sight image manager (docs/names.tsv: SightImageManager).
public class SightImageManager extends SightPanel {
    public SightImageManager(GameScreen2 screenState, Stack stack, Refreshable listener, ScreenCallback callback) {
        super(screenState, stack, listener, callback);
    }

    /** SightPanel.resolveSight (deletes the sight's image) under SightPickerTable's name. */
    public void deleteSight(SightRecord sight, int state) {
        resolveSight(sight, state);
    }
}
