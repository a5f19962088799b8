package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * A screen of the sight-creation chain (SightTitleEditor -> TitleConfirmScreen -> CountryPicker ->
 * SelectionScreen -> SightEditor) that opens the CountryPicker and takes it back: it carries what
 * the later screens share, the hub, its skin and bundle, the SightHolder the chain was opened from and
 * the record SightTitleEditor built.
 */
public abstract class UiContext extends Table implements Screen {
    public GameScreen2 gameContext;
    public Skin skin;
    public I18NBundle localizer;
    public SightHolder holder;
    /** The sight being created (the holder's activeResult when the chain reached this screen). */
    public SightRecord currentSight;

    /** The CountryPicker's Back: this screen is shown again. */
    public abstract void showPrevious();

    /**
     * The sight was saved (SightEditor's Create): the chain closes; closeEditor shows the ss mode
     * again (restoreMode), which builds a fresh holder panel.
     */
    public void refresh() {
        holder.closeEditor();
    }
}
