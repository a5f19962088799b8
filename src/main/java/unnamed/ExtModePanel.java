/*
 * Builds a full-screen popup over the game screen that describes an extended mode with text and
 * two illustrations, plus a discount line and a progress readout for sbsFailRate while the billing
 * state is below 1. buildPanel first removes any previous popup and writes back the music flag
 * saved for it. It then disables the main table's input, records the current music flag in
 * screen.wasMusicPlaying and clears it. The popup, the saved flag and the root group all live on
 * the shared GameScreen2, so this class works by writing into that screen's state. The Back button
 * returns control through the screen's closeDialog.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

public class ExtModePanel
{
	public GameScreen2 screen;
	public Skin skin;

	public int width;
	public final int buttonPad,smallPad;

	public ExtModePanel(GameScreen2 screen)
	{
		width=Gdx.graphics.getWidth();

		// Paddings scale with screen width: at 960 pixels, buttonPad is 48 and smallPad 20.
		buttonPad = width/20;
		smallPad = width/48;

		this.screen=screen;
		skin=screen.uiContext.skin;
	}

	public void buildPanel()
	{
		// Running actions on the root group are cleared before the popup is swapped.
		screen.rootGroup.clearActions();
		if (screen.popupTable!=null)
		{
			screen.rootGroup.removeActor(screen.popupTable);
			// With a popup already open, its saved music flag is written back before the flag is
			// read again below, so reopening does not record the flag the earlier popup cleared.
			if (screen.game.currentScreen ==null && screen.musicPlayer !=null) screen.musicPlayer.setDirty(screen.wasMusicPlaying);
		}
		screen.mainTable.setTouchable(Touchable.disabled);
		if (screen.musicPlayer !=null)
		{
			screen.wasMusicPlaying=screen.musicPlayer.isDirty();
			screen.musicPlayer.clearDirty();
		}

		screen.popupTable=new Table();
		screen.popupTable.setBackground(skin.getDrawable("black"));
		// The black, parent-filling table is the full-screen backdrop; the dark table inside it
		// holds the content.
		screen.popupTable.setFillParent(true);
		screen.rootGroup.addActor(screen.popupTable);

		Table mainTable = new Table();
		mainTable.setBackground(skin.getDrawable("dark"));
		mainTable.pad(smallPad);
		screen.popupTable.add(mainTable).grow();

		Label label;
		label = new Label(screen.uiContext.bundle.get("ext_mode"),skin,"caps");
		label.setColor(UiConstants.mint);
		mainTable.add(label).height(width*0.08f);
		mainTable.row();

		// This header text appears only while getExtGameModeState() is below 1, the same test that
		// gates the discount section further down.
		if (screen.game.billing.getExtGameModeState()<1)
		{
			label = new Label(screen.uiContext.bundle.get("desc_sub_modes"), skin,"default-gold");
			label.setWrap(true);
			label.setAlignment(Align.center);
			mainTable.add(label).growX().padRight(smallPad).padLeft(smallPad);
			mainTable.row();
		}

		Table contentTable = new Table();
		contentTable.top();
		contentTable.pad(smallPad);
		ScrollPane scrollPane = new ScrollPane(contentTable,skin,"sights-types");
		scrollPane.setFadeScrollBars(false);
		scrollPane.setOverscroll(false,true);
		// Scrolling is vertical only, and overscroll is likewise allowed only on the vertical
		// axis.
		scrollPane.setScrollingDisabled(true,false);
		scrollPane.setSmoothScrolling(true);
		mainTable.add(scrollPane).grow().space(smallPad);

		/*texts & illustrations*/

		//first part

		label = new Label(screen.uiContext.bundle.get("desc_ext_0"), skin, "default-semi-shine");
		label.setWrap(true);
		contentTable.add(label).growX().padBottom(smallPad);
		contentTable.row();

		final GameAssets2 uiContext=screen.uiContext;
		// Replaces the asset manager's Texture loader with avatarLoader before queuing, so these
		// two images and any later texture loads go through it.
		uiContext.assetManager.setLoader(Texture.class, uiContext.avatarLoader);

		// queue the illustrations that are not loaded yet, then wait for them
		if (!screen.uiContext.assetManager.isLoaded("images/desc_ext_en_0.jpg", Texture.class))
		{
			screen.uiContext.assetManager.load("images/desc_ext_en_0.jpg", Texture.class);
		}
		if (!screen.uiContext.assetManager.isLoaded("images/desc_ext_en_1.jpg", Texture.class))
		{
			screen.uiContext.assetManager.load("images/desc_ext_en_1.jpg", Texture.class);
		}
		// finishLoading blocks until the queue is empty, so the get calls below find both
		// textures; ones already loaded are reused rather than queued again.
		screen.uiContext.assetManager.finishLoading();
		Texture texture0=screen.uiContext.assetManager.get("images/desc_ext_en_0.jpg", Texture.class);
		Texture texture1=screen.uiContext.assetManager.get("images/desc_ext_en_1.jpg", Texture.class);
		texture0.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		texture1.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		// The aspect ratio keeps each image's height proportional at half the screen width: a 3:2
		// image on a 960-pixel screen is 480 by 320.
		float imgRatio = (float) texture0.getWidth()/texture0.getHeight();

		Image image;
		image=new Image(texture0);
		image.setScaling(Scaling.fillX);
		contentTable.add(image).width(width*0.5f).height(width*0.5f/imgRatio).padBottom(smallPad);
		contentTable.row();

		//second part
		label = new Label(screen.uiContext.bundle.get("desc_ext_1"), skin, "default-semi-shine");
		label.setWrap(true);
		contentTable.add(label).growX().padBottom(smallPad);
		contentTable.row();

		imgRatio = (float) texture1.getWidth()/texture1.getHeight();
		image=new Image(texture1);
		image.setScaling(Scaling.fillX);
		contentTable.add(image).width(width*0.5f).height(width*0.5f/imgRatio);
		contentTable.row();

		/*sbs part*/
		if (screen.game.billing.getExtGameModeState()<1)
		{
			// The discount percentage from billing is placed between two bundle strings.
			label = new Label(screen.uiContext.bundle.get("discount_get_1") + " " + screen.game.billing.getDiscExtGameModeDiscount() + "% " + screen.uiContext.bundle.get("discount_get_2")+":", skin, "default-gold");
			label.setWrap(true);
			contentTable.add(label).growX().padBottom(smallPad).padTop(smallPad*4);
			contentTable.row();

			Table sbsTable = new Table();
			contentTable.add(sbsTable).growX();

			sbsTable.add().expandX();
			sbsTable.add(new Label("\u0416", screen.uiContext.skin,"icons-cyan")).padRight(smallPad*2);
			sbsTable.add(new Label(screen.uiContext.bundle.get("sbs_mode"), screen.uiContext.skin,"default-soft")).padRight(smallPad*2);

			// Each Pixmap is a 1-by-smallPad solid colour made into a Texture and then disposed;
			// the azure one fills the bar's done part and the ocean one its background.
			Pixmap pixmap = new Pixmap(1, smallPad, Pixmap.Format.RGBA8888);
			pixmap.setColor(UiConstants.azure);
			pixmap.fill();
			ProgressBar.ProgressBarStyle progressBarStyle;
			TextureRegionDrawable fillDrawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
			pixmap.dispose();
			progressBarStyle = new ProgressBar.ProgressBarStyle();
			progressBarStyle.knobBefore = fillDrawable;

			pixmap = new Pixmap(1, smallPad, Pixmap.Format.RGBA8888);
			pixmap.setColor(UiConstants.ocean);
			pixmap.fill();
			fillDrawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
			pixmap.dispose();
			progressBarStyle.background = fillDrawable;

			// The range is 0 to 1 in steps of 0.01.
			ProgressBar progressBar = new ProgressBar(0,1, 0.01f, false, progressBarStyle);
			sbsTable.add(progressBar).width(smallPad*8).height(smallPad).expandY().fill();
			// The clamp keeps at least 5% of the bar filled: a rate of 0 shows as 0.05.
			progressBar.setValue(MathUtils.clamp(screen.sbsFailRate,0.05f,1));

			// Only rates above 0.998 get the green mark; all others get the red one.
			sbsTable.add(screen.sbsFailRate>0.998f?new Label("g", screen.uiContext.skin,"icons-green"):new Label("x", screen.uiContext.skin,"icons-red")).padLeft(smallPad*2);
			sbsTable.add().expandX();
			sbsTable.row();
			// The rate is truncated to a whole percent, so 0.999 shows as 99% even though it gets
			// the green mark.
			label = new Label(screen.uiContext.bundle.get("knowledge_level") + ": " + (int)(screen.sbsFailRate*100) + "%. " + screen.uiContext.bundle.get("Required") + ": "+"100%" , skin, "default-semi-shine");
			label.setWrap(true);
			label.setAlignment(Align.center);
			// colspan(6) spans the first row's six cells: two spacers, the icon, the mode name,
			// the bar and the mark.
			sbsTable.add(label).growX().padBottom(smallPad*2).padTop(smallPad).colspan(6);
			contentTable.row();
		}

		TextButton textButton = new TextButton(screen.uiContext.bundle.get("Back"),skin,"green-caps-dark");
		textButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// Passes the click sound to sounds.applyVolume, vibrates for 75 ms when the save
				// data allows it, then calls closeDialog on the screen.
				screen.uiContext.sounds.applyVolume(screen.uiContext.sounds.clickSound);
				if (screen.saveData.vibrationEnabled) Gdx.input.vibrate(75);
				screen.closeDialog();
			}
		});
		// Starts a new row so the button sits below the scroll pane across the full width.
		mainTable.row();
		mainTable.add(textButton).height(buttonPad*2).expandX().fill();
	}

}
