package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

/**
 * The frame of a sight photo (PhotoCropScreen2, ScreenshotDialog): a thin border at the top and
 * sides, a strip with the sight's title at the bottom, and the open picture area between them,
 * imageActor, where the photo shows through and which is what gets captured. Sizes follow the
 * screen width like its users': the frame is 0.8 of the width at 3:2, the border screenWidth / 48,
 * the title strip twice screenWidth / 24; offsetX / offsetY lead from the frame's corner to the
 * picture area's.
 */
public class PreviewWidget extends Table {
    public final int screenWidth = Gdx.graphics.getWidth();
    public final int border = screenWidth / 48;
    public final int titleStrip = screenWidth / 24 * 2;
    public final int frameWidth = (int) (screenWidth * 0.8f);
    public final int frameHeight = (int) (frameWidth / 1.5f);
    public final int imageWidth = frameWidth - border * 2;
    public final int imageHeight = frameHeight - border - titleStrip;

    /** From the frame's lower-left corner to the picture area's. */
    public final float offsetX = border;
    public final float offsetY = titleStrip;

    public final GameAssets2 assets;
    public final Skin skin;
    public final String title;
    /** The open picture area. */
    public final Actor imageActor;
    public final Label titleLabel;

    public PreviewWidget(GameAssets2 assets, String title) {
        this.assets = assets;
        this.skin = assets.skin;
        this.title = title;

        Container<Actor> top = new Container<>();
        top.setBackground(skin.getDrawable("soft"));
        add(top).colspan(3).width(frameWidth).height(border).fill();
        row();

        Container<Actor> left = new Container<>();
        left.setBackground(skin.getDrawable("soft"));
        add(left).width(border).height(imageHeight).fill();
        imageActor = new Actor();
        add(imageActor).width(imageWidth).height(imageHeight);
        Container<Actor> right = new Container<>();
        right.setBackground(skin.getDrawable("soft"));
        add(right).width(border).height(imageHeight).fill();
        row();

        Table bottom = new Table();
        bottom.setBackground(skin.getDrawable("soft"));
        titleLabel = new Label(title == null ? "" : title, skin, "caps-dark");
        titleLabel.setAlignment(Align.center);
        titleLabel.setEllipsis(true);
        bottom.add(titleLabel).width(frameWidth - border * 2).padLeft(border).padRight(border);
        add(bottom).colspan(3).width(frameWidth).height(titleStrip).fill();
    }
}
