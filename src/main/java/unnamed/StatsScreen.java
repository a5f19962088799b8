/*
 * Builds a statistics panel for one game mode out of scene2d tables and fills it from SQL queries.
 * buildLayout first runs loadStats, which fills the public count, ratio and flag fields from the
 * player's table and the users row. It then calls the table builders in a fixed order, and each
 * builder reads those fields. Several builders call game.stage.draw() before they read a table's
 * width or height, so that the layout has sizes to measure. Buttons later swap which layer of a
 * Stack is visible. showBreakDialog opens a modal popup that runs a reset on a worker thread and
 * posts the result back to the render thread.
 */
package unnamed;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;

/**
 * This builds the stats layout into game.bottomStack from figures it loads from the player's table
 * and the users row. It owns the tables it builds and holds the loaded figures as public fields.
 */
public class StatsScreen {

	// FIELDS
	public ProgressBar progressBar;
	/**
	 * Holds the texture behind the break dialog's progress bar. Each showBreakDialog call disposes
	 * the previous one before making a new one. Cancel and a successful reset dispose it and set
	 * it to null.
	 */
	private Texture breakBarTexture;

	/**
	 * Localized names of countries whose sbs_avg_fails is above zero, with the highest average
	 * first. loadStats clears and refills it on each call, and buildImprovePanel reads it.
	 */
	public Array<String> failingCountries;
	// Init utility
	public Skin skin;
	/**
	 * Scrollable list of averages, layered in the same Stack as avgTable. It starts hidden, and
	 * showAverages and showPerMinute swap the two.
	 */
	public ScrollPane avgScroll;

	/**
	 * Holds the fail list and one map layer stacked on top of each other, with only one of them
	 * visible at a time.
	 */
	public Stack failStack;
	/**
	 * These stay null until built. failTable is built only when failTotal > 0. orbitTable is built
	 * only when hasRecord is true and noRecord is false, and progressTable is built in every other
	 * case, so exactly one of those two exists.
	 */
	public Table avgTable, failTable, orbitTable, progressTable, knowledgeTable, improveTable;

	/**
	 * Root of the whole layout. buildLayout adds it to game.bottomStack and also stores it in
	 * game.placeholderTable.
	 */
	public Table mainTable;

	// Stat variables
	public int screenWidth = Gdx.graphics.getWidth();
	/**
	 * Both screen sizes are read once, when the object is created. Every size field below is
	 * derived from them at that point.
	 */
	public int screenHeight = Gdx.graphics.getHeight();
	/**
	 * Filled by loadStats. playedCount counts every row of the player's table, and completedCount
	 * counts the rows with a non-negative sbs_time. Each xxGames field counts that continent's
	 * rows with a negative sbs_time, each xxFailGames field counts the rest, and xxTotal is their
	 * sum. Positive sbs_fails go to totalFails for af and to xxFailSum for the other five
	 * continents, and failTotal adds all six.
	 */
	public int completedCount, playedCount, silverCount, bronzeCount, unfailingCount, goldCount, pointsTotal,
			naTotal, euTotal, asTotal, afTotal, auTotal, saTotal, naFailGames, euFailGames, asFailGames, afFailGames,
			auFailGames, saFailGames, afGames, asGames, auGames, euGames, naGames, saGames, totalFails, asFailSum, auFailSum,
			euFailSum, naFailSum, saFailSum, failTotal, completedGames, highScoreCount, highScoreFails;
	/**
	 * The constructor sets these to true, and loadStats only ever sets them to false. Running
	 * loadStats again on the same instance therefore keeps a false from an earlier run.
	 */
	public boolean afClean, asClean, auClean, euClean, naClean, saClean;
	/**
	 * Each xxFailShare lies in 0..1, because the row count it is scaled by can't exceed that
	 * continent's total, and buildKnowledgePanel uses it as a bar fraction. fontSpacing and
	 * fontLineHeight are set only by buildContinentLabels.
	 */
	public float failedPercent, afFailShare, asFailShare, auFailShare, euFailShare, naFailShare, saFailShare, gameTime,
			avgTime, avgSpeed, ratePerMinute, completionTime, fontSpacing, fontLineHeight;
	/**
	 * A value of -1 means no row of that continent had sbs_avg_fails >= 0. The constructor sets
	 * it, and loadStats overwrites it only when the count query finds such rows.
	 */
	public float afAvgFails, asAvgFails, auAvgFails, euAvgFails, naAvgFails, saAvgFails;
	/**
	 * Each ratio divides a continent's count of rows with non-negative sbs_time by its total row
	 * count.
	 */
	public float afFailRatio, asFailRatio, auFailRatio, euFailRatio, naFailRatio, saFailRatio,
			avgFailsPerGame;
	/**
	 * Together these give three states. Finished is hasRecord true with noRecord false, and it
	 * shows the orbit layer and a restart button. Fresh is noRecord true. In progress is both
	 * false, and it shows the progress layer, a Continue button and the break button.
	 */
	public boolean noRecord, hasRecord;

	// Screen parts
	public TextButton highScoreButton, avgButton;

	// Circle values
	public Vector2 centerPoint, topPoint, rightPoint, bottomRightPoint, bottomLeftPoint, leftPoint, topLeftPoint;
	/**
	 * Overwritten by addOrbitLabels or buildContinentLabels, whichever runs, each with its own
	 * formula. The point fields above are overwritten the same way.
	 */
	public float radius;
	// Sizing and padding values
	public final int hairPad = screenWidth / 120;
	/**
	 * For example, a width of 1080 gives hairPad 9, tinyPad 22 (integer division drops the .5),
	 * bigPad 45 and marginPad 32 (32.4 cast down).
	 */
	public final int tinyPad = screenWidth / 48;
	public final int bigPad = screenWidth / 24;
	public final int marginPad = (int) (screenWidth * 0.03f);

	public final int tinyGap = (int) (screenWidth * 0.1f);
	/**
	 * With a width of 1080, tinyGap is 108 and tallRow is 464. tallRow is the fixed height of the
	 * header strip.
	 */
	public final int tallRow = (int) (screenWidth * 0.43f);

	/**
	 * With a width of 1080, rowHeight is 54, iconRow is 83, orbitRadius is 216 and lineHeight is
	 * 5.
	 */
	public final int rowHeight = screenWidth / 20;
	public final int iconRow = screenWidth / 13;
	public int orbitRadius = (int) (screenWidth * 0.2f);
	public final int lineHeight = screenWidth / 200;

	/**
	 * Renderer created with references to the game, this screen and the camera. buildHeader clears
	 * its dirty flag for the orbit layer, and sets it for the progress layer, after installing it
	 * as game.musicPlayer. showMap and showFails toggle the flag as that layer is shown or hidden.
	 */
	public ShaderRenderer tracker;

	public final GameScreen2 game;

	/**
	 * Sets the defaults that loadStats doesn't reset: the clean flags, the shares, the -1 averages
	 * and both record flags. Building twice on one instance therefore starts from the first run's
	 * values for these fields.
	 */
	public StatsScreen(GameScreen2 game){

		completedCount = 0;
		playedCount = 0;
		afClean = true;
		asClean = true;
		auClean = true;
		euClean = true;
		naClean = true;
		saClean = true;
		afFailShare = 0;
		asFailShare = 0;
		auFailShare = 0;
		euFailShare = 0;
		naFailShare = 0;
		saFailShare = 0;
		afAvgFails = -1;
		asAvgFails = -1;
		auAvgFails = -1;
		euAvgFails = -1;
		naAvgFails = -1;
		saAvgFails = -1;
		failedPercent = 0;
		avgFailsPerGame = -1;
		failingCountries = new Array<String>();
		noRecord = false;
		hasRecord = true;

		this.game = game;

		skin = game.uiContext.skin;


		// The renderer receives this half-built instance. The skin above is already assigned when
		// the renderer is created.
		tracker = new ShaderRenderer(game,this,game.camera);
	}

	/**
	 * Runs loadStats before any builder, because every builder reads the fields that loadStats
	 * fills. headerTable is assigned before buildHeader runs, since buildContinentLabels reads
	 * headerTable.getY() further down that call chain.
	 */
	public void buildLayout() {

		loadStats();

		mainTable = new Table(skin);
		// Besides being shown in bottomStack, the root table is recorded as game.placeholderTable
		// for use elsewhere in the game.
		game.bottomStack.addActor(mainTable);
		game.placeholderTable = mainTable;
		mainTable.setBackground("medium");
		mainTable.top();

		Table buttonTable = new Table();
		// The table's last row holds two columns, the averages panel and the continent panels.
		// Full-width rows therefore span both columns with colspan(2).
		mainTable.add(buttonTable).growX().colspan(2);
		mainTable.row();

		//------mode buttons-------
		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"),  game.uiContext.fonts.iconsFont);
		// The two styles differ only in their resting font colour. Both share the gold pressed
		// colour and the icon font.
		buttonStyle.fontColor = UiConstants.white;
		buttonStyle.checkedDownFontColor = UiConstants.gold;

		TextButton.TextButtonStyle buttonStyle2 = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"),  game.uiContext.fonts.iconsFont);
		buttonStyle2.fontColor = UiConstants.paleYellow;
		buttonStyle2.checkedDownFontColor = UiConstants.gold;

		// Each mode button plays the flip sound and vibrates for 75 ms when enabled. It then calls
		// game.selectMode with its own mode number: 11 here and 16 for buttonSh.
		TextButton buttonRu = new TextButton("Ъ",buttonStyle2);
		buttonRu.addListener(new ChangeListener() {

			public void changed (ChangeEvent event, Actor actor) {
				game.uiContext.sounds.applyVolume(game.uiContext.sounds.flipSound);
				if (game.saveData.vibrationEnabled)Gdx.input.vibrate(75);
				game.selectMode(11);
			}
		});

		TextButton buttonSh = new TextButton("Щ",buttonStyle);
		buttonSh.addListener(new ChangeListener() {

			public void changed (ChangeEvent event, Actor actor) {
				game.uiContext.sounds.applyVolume(game.uiContext.sounds.flipSound);
				if (game.saveData.vibrationEnabled)Gdx.input.vibrate(75);
				game.selectMode(16);
			}
		});
		// One cycle lasts 0.5 + 0.1 + 0.5 + 1.1 = 2.2 s. After three cycles, about 6.6 s, the
		// button stays fully visible.
		buttonRu.addAction(Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f))));
		// buttonSh runs the same repeated sequence as buttonRu behind an extra leading
		// Actions.delay(1.1f), so the two buttons do not run in step.
		buttonSh.addAction(Actions.sequence(Actions.delay(1.1f), Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f)))));

		// The mode text table sits between the two buttons and takes the remaining width.
		buttonTable.add(buttonSh).grow();
		Table modeTable = new Table();
		buttonTable.add(modeTable).growX();
		buttonTable.add(buttonRu).grow();
		modeTable.add(new Label(game.uiContext.bundle.get("sbs_mode"), skin, "bold-soft")).padTop(hairPad*2).padBottom(hairPad);
		modeTable.row();
		// The checks run in sequence, so the last match wins. A fresh state (noRecord) overrides
		// completed_in, which overrides the in-progress time. For example, hasRecord with
		// completedGames 0 sets noRecord, so the label reads ready_to_start.
		String nextRaceString = game.uiContext.bundle.get("in_progress") + " " + UiConstants.formatTime(completionTime);
		if(hasRecord)nextRaceString = game.uiContext.bundle.get("completed_in") + " " + UiConstants.formatTime(completionTime);
		if(noRecord)nextRaceString = game.uiContext.bundle.get("ready_to_start");
		Label raceResult = new Label(nextRaceString, skin, "small-semi-shine");
		modeTable.add(raceResult).height(rowHeight).padBottom(hairPad);
		raceResult.setAlignment(Align.center);



		//------------------------tabs---main display----------------
		mainTable.row();

		headerTable = new Table(skin); headerTable.setBackground("dark");
		mainTable.add(headerTable).height(tallRow).colspan(2).fillX();

		Table labelTable = new Table();
		headerTable.left();

		// The label column takes 60% of the width inside two bigPads, which is (1080 - 90) * 0.6 =
		// 594 for a width of 1080. The rate box fills the rest.
		headerTable.add(labelTable).width((screenWidth-(bigPad*2))*0.6f).expandY().fill();

		buildHeader(labelTable);

		Table rateTable = new Table();

		headerTable.add(rateTable).expand().fill();

		buildRateBox(rateTable);

		//-----------------------

		mainTable.row();
		// Reads "Start_new_Race" for the fresh and finished states and "Continue" while in
		// progress. When pressed, the finished state first clears stored progress through
		// resetSbsProgress, then the button opens AuraScreen5 for this player and country.
		TextButton sbsButton = new TextButton(noRecord||hasRecord?game.uiContext.bundle.get("Start_new_Race"):game.uiContext.bundle.get("Continue"), skin, "sbs-start");
		sbsButton.addListener(new ChangeListener() {

			public void changed (ChangeEvent event, Actor actor) {
				game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
				if (game.saveData.vibrationEnabled)Gdx.input.vibrate(75);
				if (hasRecord){game.database.resetSbsProgress(game.playerName);}
				game.game.setScreen(new AuraScreen5(game.game,game.playerName,game.countryCode));
			}
		});
		// This height comes from the live screen height rather than the stored screenHeight field.
		mainTable.add(sbsButton).height(Gdx.graphics.getHeight()/12).fill().pad(marginPad).colspan(2);

		mainTable.row();
		Table completedTable = new Table();
		mainTable.add(completedTable).padRight(marginPad).padLeft(marginPad).padBottom(marginPad).expandX().fill().colspan(2);
		buildCompletedBar(completedTable);

		mainTable.row();
		Table leftColumn = new Table();
		// The averages column is 55% of the width left after the paddings: (1080 - 90 - 96) * 0.55
		// ≈ 492 for a width of 1080. The Stack cell to its right grows into what remains.
		mainTable.add(leftColumn).padLeft(marginPad).padBottom(marginPad).spaceRight(marginPad).width((screenWidth-(bigPad*2)-(marginPad*3))*0.55f).expandY().fill();
		buildAveragesPanel(leftColumn);

		Stack rightColumn = new Stack();
		mainTable.add(rightColumn).padRight(marginPad).padBottom(marginPad).grow();

		buildContinentPanels(rightColumn);

		// Requests a frame so that the new layout is drawn even when continuous rendering is off.
		Gdx.graphics.requestRendering();

	}

	/**
	 * Draws the stage once so that scene2d lays out orbitTable before its size is read. It then
	 * places seven icon labels by absolute position with addActor rather than in cells. Each of
	 * the six outer icons takes its continent colour when that continent's clean flag holds, and
	 * slate gray otherwise. The centre icon turns gold only when all six flags hold.
	 */
	public void addOrbitLabels(Table table){

		game.stage.draw();
		table.center();
		table.add().expandY();
		table.row();
		// The icons sit on a circle of 0.6 * orbitRadius, for example 216 * 0.6 = 129.6. The
		// diagonal points lie 36° (PI/5) from vertical: sin gives an x offset of about 76 and cos
		// gives a y offset of about 105.
		radius = orbitRadius*0.6f;
		// start at the top, clockwise: af, as, sa, au, na, eu, then center

		topPoint = new Vector2(table.getWidth()*0.5f+(radius*(float) Math.sin(2.0 * Math.PI/10)),table.getHeight()*0.5f+(radius*(float) Math.cos(2.0 * Math.PI/10)));
		// The side points are pushed 1% of the width outward from the centre on each side (0.51
		// and 0.49). The remaining corners reuse the x or y of the points already computed, so the
		// six points stay mirror-symmetric.
		rightPoint = new Vector2(table.getWidth()*0.51f+radius, table.getHeight()*0.5f);
		bottomRightPoint = new Vector2(topPoint.x, table.getHeight()*0.5f-(radius*(float) Math.cos(2.0 * Math.PI/10)));
		bottomLeftPoint = new Vector2(table.getWidth()*0.5f-(radius*(float) Math.sin(2.0 * Math.PI/10)), bottomRightPoint.y);
		leftPoint = new Vector2(table.getWidth()*0.49f-radius, rightPoint.y);
		topLeftPoint = new Vector2( bottomLeftPoint.x, topPoint.y);

		Label labelE = new Label("E", skin, "icons");
		// Starts true, and any continent whose flag fails turns it false. The centre label reads
		// it only after all six checks.
		boolean continentIsClean = true;
		if (afClean) {labelE.setColor(UiConstants.paleYellow); }else{labelE.setColor(UiConstants.slateGray); continentIsClean=false;}
		table.addActor(labelE);
		labelE.setPosition(topPoint.x, topPoint.y, Align.center);

		Label labelF = new Label("F", skin, "icons");
		if (asClean){labelF.setColor(UiConstants.violetBlue);} else{labelF.setColor(UiConstants.slateGray); continentIsClean=false;}
		table.addActor(labelF);
		labelF.setPosition(rightPoint.x, rightPoint.y, Align.center);

		Label labelG = new Label("G", skin, "icons");
		if (auClean){labelG.setColor(UiConstants.mint);} else{labelG.setColor(UiConstants.slateGray);  continentIsClean=false;}
		table.addActor(labelG);
		labelG.setPosition(bottomLeftPoint.x, bottomLeftPoint.y, Align.center);

		Label labelH = new Label("H", skin, "icons");
		if (euClean){labelH.setColor(UiConstants.azure);} else{labelH.setColor(UiConstants.slateGray);  continentIsClean=false;}
		table.addActor(labelH);
		labelH.setPosition(topLeftPoint.x, topLeftPoint.y, Align.center);

		Label labelI = new Label("I", skin, "icons");
		if (naClean){labelI.setColor(UiConstants.coral);} else{labelI.setColor(UiConstants.slateGray);  continentIsClean=false;}
		table.addActor(labelI);
		labelI.setPosition(leftPoint.x, leftPoint.y, Align.center);

		Label labelJ = new Label("J", skin, "icons");
		if (saClean){labelJ.setColor(UiConstants.white);} else{labelJ.setColor(UiConstants.slateGray);  continentIsClean=false;}
		table.addActor(labelJ);
		labelJ.setPosition(bottomRightPoint.x, bottomRightPoint.y, Align.center);

		Label labelD = new Label("D", skin, "icons");
		if (continentIsClean){labelD.setColor(UiConstants.gold);} else{labelD.setColor(UiConstants.slateGray);   }
		table.addActor(labelD);
		// The centre icon goes at the exact middle of orbitTable.
		labelD.setPosition(table.getWidth()*0.5f,table.getHeight()*0.5f, Align.center);

	}

	//----------------------------------------- TABLE BUILDERS --------------------------------------

	public Table headerTable;

	/**
	 * Fills the left part of the header. The top row holds the fail icon, the colour-coded fail
	 * count and, when there are fails, a show/hide toggle. Below it is failStack, which holds the
	 * fail list and one map layer.
	 */
	public void buildHeader(Table table){

		table.top();
		table.left();

		// Fails count and show-fails toggle
		Table labelTable = new Table();
		// The strip is 1.3 row heights tall (about 70 for a width of 1080), and each of its cells
		// uses the same height.
		table.add(labelTable).height(rowHeight*1.3f).padTop(hairPad*2).padLeft(marginPad).padRight(marginPad).expandX().fill();

		Label failIcon = new Label(""+'y', skin, "icons");
		failIcon.setAlignment(Align.center);
		failIcon.setColor(UiConstants.nearBlack);
		Container labelContainer = new Container(failIcon);
		labelContainer.setBackground(skin.getDrawable("more-lighter"));
		labelTable.add(labelContainer).width((int)(screenWidth*0.08f)).height(rowHeight*1.3f).fill();

		Label failCount = new Label(""+failTotal, skin, "small-dark");
		Container failCountContainer = new Container(failCount);

		// The background depends on the count: 0 is green, 1 to 9 is yellow, and 10 or more is
		// red. For example, failTotal 10 takes the red branch.
		if(failTotal == 0){
			failCountContainer.setBackground(skin.getDrawable("green-tinted"));
		}else{
			if(failTotal>9){failCountContainer.setBackground(skin.getDrawable("red-tinted"));}else{failCountContainer.setBackground(skin.getDrawable("yellow-tinted"));}
		}
		labelTable.add(failCountContainer).width((int)(screenWidth*0.08f)).height(rowHeight*1.3f).fill();

		// The toggle exists only when failTotal > 0, which is also the only case where failTable
		// is built. showMap and showFails rely on this, since they touch failTable without a null
		// check.
		if(failTotal>0){
			TextButton showFailsButton = new TextButton(game.uiContext.bundle.get("SHOW_FAILS"), skin, "show-fails");
			showFailsButton.addListener(new ChangeListener() {

				public void changed (ChangeEvent event, Actor actor) {
					game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
					if (game.saveData.vibrationEnabled)Gdx.input.vibrate(75);
					// The button toggles its own checked state before this listener runs. Checked
					// shows the fail list and offers HIDE_FAILS, and unchecked returns to the map
					// layer.
					if (showFailsButton.isChecked()){
						showFails();
						showFailsButton.setText(game.uiContext.bundle.get("HIDE_FAILS"));
					} else {
						showMap();
						showFailsButton.setText(game.uiContext.bundle.get("SHOW_FAILS"));
					}
				}
			});

			labelTable.add(showFailsButton).height(rowHeight*1.3f).expandX().fill();
		}

		table.row();
		failStack = new Stack();
		table.add(failStack).expand().fill();


		// Setup fail list table
		if(failTotal > 0){
			// buildFailList hides the list once it is filled, so the map layer added below is what
			// shows first.
			failTable = new Table();
			failTable.setFillParent(true);
			failStack.add(failTable);
			buildFailList(failTable);
		}

		if(hasRecord&&!noRecord){

			// Setup orbit (map) table
			tracker.clearDirty();
			// Reached only in the finished state. The renderer's dirty flag was cleared just
			// before this table is built.
			orbitTable = new Table();
			orbitTable.setFillParent(true);
			failStack.add(orbitTable);
			addOrbitLabels(orbitTable);
		}

		// This condition is the exact complement of the one above, so exactly one of orbitTable
		// and progressTable is built. Here the renderer becomes game.musicPlayer, and its dirty
		// flag is set once the labels are placed.
		if(!hasRecord||noRecord){
			game.musicPlayer=tracker;

			progressTable = new Table();
			progressTable.setFillParent(true);
			failStack.add(progressTable);
			buildContinentLabels(progressTable);
			tracker.markDirty();
		}

	}

	/**
	 * Fills the right part of the header with the points total and a rank icon beside the
	 * countries-per-minute rate. Blank expanding cells above and below centre this block
	 * vertically. The break button is added after it only in the in-progress state.
	 */
	public void buildRateBox(Table table){

		table.top();

		// Point total section
		table.add().expand();
		table.row();

		Table scoreTable = new Table();
		table.add(scoreTable).height(rowHeight).padBottom(tinyPad*3);

		Label trophy = new Label("c", skin, "icons");
		trophy.setColor(UiConstants.gold);
		scoreTable.add(trophy).padRight(hairPad);

		Label points = new Label("", skin, "caps-soft");
		// "%,d" groups digits by the default locale, so 12345 shows as 12,345 in an English
		// locale.
		points.setText(String.format("%,d",pointsTotal));
		scoreTable.add(points);


		table.row();
		Table metricsTable = new Table();
	table.add(metricsTable).expandX().height(screenWidth/13).padBottom(hairPad*3);

	// The rate bands are above 15, above 10, above 5, and everything else, each with its own icon
	// and colour. For example, a rate of 12.3 fails the first test and takes the second band,
	// which is pale yellow.
	Actor rankIcon;
	Color rankColor;
	if(ratePerMinute > 15){rankIcon = new Label(""+'R', skin, "icons");rankColor = UiConstants.mint;}
	else{if (ratePerMinute > 10){rankIcon = new Label(""+'P', skin, "icons");rankColor = UiConstants.paleYellow;}
	else{if (ratePerMinute > 5){rankIcon = new Label(""+'A', skin, "icons");rankColor = UiConstants.white;}
	else{rankIcon = new Label(""+'W', skin, "icons");rankColor = UiConstants.coral;}}}
		rankIcon.setColor(rankColor);

		metricsTable.add(rankIcon).padRight(hairPad*2).right().expandX();

		// One decimal place, matching the 0.1 steps that loadStats rounds ratePerMinute to.
		Label exp = new Label(String.format("%.1f",ratePerMinute), skin, "huge");
		exp.setColor(UiConstants.azure);
		exp.setAlignment(Align.center);
		metricsTable.add(exp).left().expandX();


		table.row();
		Label expLabel = new Label(game.uiContext.bundle.get("COUNTRIES_PER_MINUTE"), skin, "small-more-lighter");
		expLabel.setAlignment(Align.center);
		table.add(expLabel).height(rowHeight).colspan(2);

		table.row();

		table.add().expand();
		// Fresh and finished states return here, so only an in-progress state gets the break
		// button.
		if(noRecord||hasRecord){
			return;
		}
		//---------Abort new
		table.row();
		// The break button plays the fail sound and vibrates for 300 ms when enabled, then opens
		// the confirmation popup.
		TextButton breakButton = new TextButton(game.uiContext.bundle.get("BREAK"), skin, "break-sbs-game");
		breakButton.addListener(new ChangeListener() {

			public void changed (ChangeEvent event, Actor actor) {
				game.uiContext.sounds.applyVolume(game.uiContext.sounds.failSound);
				if (game.saveData.vibrationEnabled)Gdx.input.vibrate(300);
				showBreakDialog();
			}
		});
		table.add(breakButton).fill().height(rowHeight*1.2f).padLeft(hairPad*2).padRight(hairPad*2).padBottom(tinyPad).expandX();

	}

	/**
	 * Builds the averages panel: a header with two tab buttons, a cyan underline, then a Stack.
	 * The Stack holds avgTable, which cycles three animated highlights, and avgScroll, a list of
	 * averages, with one of the two visible at a time.
	 */
	public void buildAveragesPanel(Table table){

		table.setBackground(skin.getDrawable("light"));
		// ---------------- Setup panel objects:

		// Header buttons
		game.stage.draw();
		// The stage draw just before this lays out leftColumn, so half its width can be given to
		// each tab button.
		float buttonWidth = table.getWidth()*0.5f;
		Table buttonLine =new Table();
		table.add(buttonLine).height(rowHeight*1.2f).growX();
		highScoreButton = new TextButton(game.uiContext.bundle.get("highScore"), skin, "sbs-hs-avg");
		highScoreButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
				if (game.saveData.vibrationEnabled)Gdx.input.vibrate(75);
				showPerMinute();
			}
		});

		// The tab starts checked to match the starting layers, with avgTable visible and avgScroll
		// hidden at the end of this method.
		highScoreButton.setChecked(true);

		buttonLine.add(highScoreButton).width(buttonWidth).expandY().fill();

		avgButton = new TextButton(game.uiContext.bundle.get("avg"), skin, "sbs-hs-avg");
		avgButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
				if (game.saveData.vibrationEnabled)Gdx.input.vibrate(75);
				showAverages();
			}
		});

		buttonLine.add(avgButton).width(buttonWidth).expandY().fill();
		table.row();

		Container leftUnderline = new Container();
		leftUnderline.setBackground(skin.getDrawable("cyan"));
		table.add(leftUnderline).height(lineHeight).growX();
		table.row();

		//middle

								Stack centerStack = new Stack();
								table.add(centerStack).grow();

								//PM presentation
								avgTable = new Table();
								// The three highlight tables are added with addActor, not as
								// cells, so the table layout never places them. They are centred
								// by hand after the second stage draw below.
								avgTable.setFillParent(true);
								centerStack.addActor(avgTable);

									Table topT = new Table(); avgTable.addActor(topT);

									Actor leftIcon = new Label("C", skin, "icons");
									leftIcon.setColor(UiConstants.gold);
									topT.add(leftIcon).padRight(hairPad*2);

									Label largeSpeed = new Label("", skin, "huge-soft");
									// A negative highScoreCount shows as "--".
									if(highScoreCount<0){largeSpeed.setText("--");}else{largeSpeed.setText(String.format("%,d",highScoreCount));}
									topT.add(largeSpeed).height(game.uiContext.fonts.bigCapsFont.getLineHeight());

									Table bottT = new Table();
									avgTable.addActor(bottT);
									// Fades the table out at once, so only the top highlight is
									// visible when the panel first appears.
									bottT.addAction(Actions.fadeOut(0.0f));

										Table bottTT = new Table();
										bottT.add(bottTT);
										bottT.row();
										Actor pmIcon = new Label("s", skin, "icons");
										pmIcon.setColor(UiConstants.lightGray);
										// The icon is added only on screens taller than 1.78 times
										// their width. For example, 2400x1080 gives 2.22 and shows
										// it, while 1920x1080 gives 1.78 and doesn't.
										if(screenHeight*1.0f/screenWidth>1.78){bottTT.add(pmIcon).height(rowHeight);}

										bottTT.row();
										Label pmLabel = new Label(game.uiContext.bundle.get("COUNTRIES_PER_MINUTE"), skin, "small");
										pmLabel.setColor(UiConstants.lightGray);
										pmLabel.setAlignment(Align.bottom);
										bottTT.add(pmLabel).height(rowHeight).bottom();

										Table bottTB = new Table();
										bottT.add(bottTB);
										Color rankColor;
										Actor rateIcon = null;
										// Uses the same four bands as buildRateBox, but applied to
										// avgTime. Every branch assigns rateIcon, so the null it
										// starts with is never used.
										if(avgTime>15){rateIcon =  new Label(""+'R', skin, "icons");rankColor = UiConstants.mint;}
										else{if(avgTime>10){rateIcon = new Label(""+'P', skin, "icons");rankColor = UiConstants.paleYellow;}
										else{if(avgTime>5){rateIcon = new Label(""+'A', skin, "icons");rankColor = UiConstants.white;}
										else{rateIcon = new Label(""+'W', skin, "icons");rankColor = UiConstants.coral;}}}
										rateIcon.setColor(rankColor);
										bottTB.add(rateIcon).spaceRight(hairPad*2);
										String currentRate = "-,-";
										// A non-positive avgTime shows as "-,-".
										if(avgTime > 0){currentRate = String.format("%.1f",avgTime);}
										Label exp2D = new Label(currentRate, skin, "huge");
										exp2D.setColor(UiConstants.azure);
										exp2D.setAlignment(Align.center);
										bottTB.add(exp2D);

									Table bottBT = new Table();
									avgTable.addActor(bottBT);
									bottBT.addAction(Actions.fadeOut(0.0f));
									Actor leftAIcon = new Label("y", skin, "icons");
									leftAIcon.setColor(UiConstants.lightGray);
									bottBT.add(leftAIcon).padRight(hairPad*2);

									Label averageFails = new Label("", skin, "fails");
									if(highScoreFails>=0){averageFails.setText(String.format("%,d",highScoreFails));}else{averageFails.setText("--");}
									bottBT.add(averageFails).height(game.uiContext.fonts.bigCapsFont.getLineHeight());
									// Lays out again so that avgTable has its final size before
									// the highlights are centred in it.
									game.stage.draw();
									topT.setPosition(avgTable.getWidth()*0.5f,avgTable.getHeight()*0.5f,Align.center);
									bottT.setPosition(avgTable.getWidth()*0.5f,avgTable.getHeight()*0.5f, Align.center);
									bottBT.setPosition(avgTable.getWidth()*0.5f,avgTable.getHeight()*0.5f, Align.center);

									// Each highlight runs a 13 s cycle. With the extra 4 s given
									// to bottT, topT shows from 0 to 4 s, bottT from about 4 to
									// 8.5 s, and bottBT from about 8.5 to 12.5 s. topT then fades
									// back in at 12.5 to 13 s.
									topT.addAction(Actions.forever(Actions.sequence(Actions.delay(4.0f),Actions.fadeOut(0.5f),Actions.delay(8.0f),Actions.fadeIn(0.5f))));
									bottT.addAction(Actions.forever(Actions.sequence(Actions.delay(8.0f),Actions.fadeIn(0.5f),Actions.delay(4.0f),Actions.fadeOut(0.5f))));
									// offset this cycle by four seconds
									bottT.act(4f);
									bottBT.addAction(Actions.forever(Actions.sequence(Actions.delay(8.0f),Actions.fadeIn(0.5f),Actions.delay(4.0f),Actions.fadeOut(0.5f))));

								Table tabletable = new Table();
								tabletable.top();

								avgScroll = new ScrollPane(tabletable, skin, "sbs-avg-list");
								avgScroll.setFadeScrollBars(false);
								// The list scrolls vertically only and can overscroll vertically
								// only, and its scroll bars stay visible.
								avgScroll.setOverscroll(false, true);
								avgScroll.setScrollingDisabled(true, false);
								avgScroll.setSmoothScrolling(true);
								avgScroll.setFillParent(true);
								centerStack.addActor(avgScroll);

								tabletable.add(new Label(" "+game.uiContext.bundle.get("COUNTRIES_PER_MINUTE"), skin, "avg-tic")).height(rowHeight).expandX().left().fill();

								String avgDivTime = " ";
								// A non-positive avgSpeed shows as "--", and otherwise it shows
								// with two decimals.
								if(avgSpeed>0){avgDivTime = String.format("%.2f",avgSpeed)+" ";}else{avgDivTime = "-- ";}
								Label label1 = new Label(avgDivTime, skin, "avg-tic-value");
								label1.setAlignment(Align.right);
								tabletable.add(label1).expandX().height(rowHeight).fill().right();
								tabletable.row();

								tabletable.add(new Label(" "+game.uiContext.bundle.get("game_time"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
								Label label2 = new Label(UiConstants.formatTime(gameTime) + " ", skin, "avg-tac-value");
								label2.setAlignment(Align.right);
								tabletable.add(label2).expandX().height(rowHeight).fill().right();
								tabletable.row();

								tabletable.add(new Label(" "+game.uiContext.bundle.get("fails_per_game"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();

								String avgFailTime = " ";
								// Shows "--" for a negative value. The constructor's -1 is
								// replaced by the users row value once loadStats reads it.
								if(avgFailsPerGame<0){avgFailTime = "-- ";}else{avgFailTime = String.format("%.2f",avgFailsPerGame)+" ";}
								Label label3 = new Label(avgFailTime, skin, "avg-tic-value");
								label3.setAlignment(Align.right);
								tabletable.add(label3).expandX().height(rowHeight).fill().right();
								tabletable.row();

								tabletable.add(new Label(" "+game.uiContext.bundle.get("af_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
								// The six continent rows below alternate between the tic and tac
								// styles. Each one passes its -1 default on to formatDecimal when
								// loadStats found no qualifying rows.
								Label label4 = new Label(UiConstants.formatDecimal(afAvgFails) + " ", skin, "avg-tac-value");
								label4.setAlignment(Align.right);
								tabletable.add(label4).expandX().height(rowHeight).fill().right();
								tabletable.row();

								tabletable.add(new Label(" "+game.uiContext.bundle.get("as_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
								Label label5 = new Label(UiConstants.formatDecimal(asAvgFails) + " ", skin, "avg-tic-value");
								label5.setAlignment(Align.right);
								tabletable.add(label5).expandX().height(rowHeight).fill().right();
								tabletable.row();

								tabletable.add(new Label(" "+game.uiContext.bundle.get("au_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
								Label label6 = new Label(UiConstants.formatDecimal(auAvgFails) + " ", skin, "avg-tac-value");
								label6.setAlignment(Align.right);
								tabletable.add(label6).expandX().height(rowHeight).fill().right();
								tabletable.row();

								tabletable.add(new Label(" "+game.uiContext.bundle.get("eu_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
								Label label7 = new Label(UiConstants.formatDecimal(euAvgFails) + " ", skin, "avg-tic-value");
								label7.setAlignment(Align.right);
								tabletable.add(label7).expandX().height(rowHeight).fill().right();
								tabletable.row();

								tabletable.add(new Label(" "+game.uiContext.bundle.get("na_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
								Label label8 = new Label(UiConstants.formatDecimal(naAvgFails) + " ", skin, "avg-tac-value");
								label8.setAlignment(Align.right);
								tabletable.add(label8).expandX().height(rowHeight).fill().right();
								tabletable.row();

								tabletable.add(new Label(" "+game.uiContext.bundle.get("sa_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
								Label label9 = new Label(UiConstants.formatDecimal(saAvgFails) + " ", skin, "avg-tic-value");
								label9.setAlignment(Align.right);
								tabletable.add(label9).expandX().height(rowHeight).fill().right();
								tabletable.row();


								// Hidden until the avg tab is pressed.
								avgScroll.setVisible(false);

	}

	/**
	 * Adds the knowledge panel and then the improve panel to the same Stack, so the improve panel
	 * lies on top. knowledgeTable shows for 6 s, fades out over 0.5 s, stays hidden for 6 s and
	 * fades back in, a 13 s cycle. improveTable starts hidden and runs the mirror of that cycle,
	 * so the two alternate.
	 */
	public void buildContinentPanels(Stack rightColumn){

		// Knowledge level panel
		buildKnowledgePanel(rightColumn);

		// Countries to improve panel, stacked over the first one
		buildImprovePanel(rightColumn);

		// ---------------- Animations
		knowledgeTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6.0f),Actions.fadeOut(0.5f),Actions.delay(6.0f),Actions.fadeIn(0.5f))));
		// improveTable repeats knowledgeTable's sequence with g and e swapped, after a leading
		// Actions.fadeOut(0.0f), so the two stacked panels alternate.
		improveTable.addAction(Actions.fadeOut(0.0f));
		improveTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6.0f),Actions.fadeIn(0.5f),Actions.delay(6.0f),Actions.fadeOut(0.5f))));

	}

	/**
	 * Lays out a 16-column grid. The first row is a full-width title with completedGames. The icon
	 * row is a leading spacer, then five groups of icon, count and spacer, which adds up to 16
	 * cells.
	 */
	public void buildCompletedBar(Table table){
		table.setBackground(skin.getDrawable("light"));

		Label completedLabel = new Label(game.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + completedGames, skin, "small-soft");
		completedLabel.setAlignment(Align.center);
		Container labelContainer = new Container(completedLabel);
		labelContainer.setBackground(skin.getDrawable("lighter"));
		table.add(labelContainer).height(rowHeight*1.2f).colspan(16).expandX().fill();

		table.row();
		table.add().height(hairPad*3).expandX().colspan(16);

		//Golds
		table.row();
		Actor errorsIcon = new Label("d", skin, "icons");
		errorsIcon.setColor(UiConstants.gold);

		table.add().expandX();
		table.add(errorsIcon).height(rowHeight).spaceRight(hairPad).right();
		Label errorTotal = new Label(""+goldCount, skin, "small-soft");
		table.add(errorTotal).height(rowHeight).left();
		table.add().expandX();

		//Silvers
		Label resetIcon = new Label("r", skin, "icons");
		resetIcon.setColor(UiConstants.mint);
		resetIcon.setAlignment(Align.center);
		table.add(resetIcon).height(rowHeight).spaceRight(hairPad).right();
		Label resetTotal = new Label(""+silverCount, skin, "small-soft");
		resetTotal.setAlignment(Align.center);
		table.add(resetTotal).height(rowHeight).left();
		table.add().expandX();

		//Bronzes
		Label leftHitsIcon = new Label("p", skin, "icons");
		leftHitsIcon.setColor(UiConstants.paleYellow);
		leftHitsIcon.setAlignment(Align.center);
		table.add(leftHitsIcon).height(rowHeight).spaceRight(hairPad).right();
		Label hitsTotal = new Label(""+bronzeCount, skin, "small-soft");
		hitsTotal.setAlignment(Align.center);
		table.add(hitsTotal).height(rowHeight).left();
		table.add().expandX();

		//Unfailings
		Label rightHitsIcon = new Label("a", skin, "icons");
		rightHitsIcon.setColor(UiConstants.white);
		rightHitsIcon.setAlignment(Align.center);
		table.add(rightHitsIcon).height(rowHeight).spaceRight(hairPad).right();
		Label missTotal = new Label(""+unfailingCount, skin, "small-soft");
		missTotal.setAlignment(Align.center);
		table.add(missTotal).height(rowHeight).left();
		table.add().expandX();

		//Other
		Label unclearedIcon = new Label("w", skin, "icons");
		unclearedIcon.setColor(UiConstants.coral);
		unclearedIcon.setAlignment(Align.center);
		table.add(unclearedIcon).height(rowHeight).spaceRight(hairPad).right();
		// This count is completedGames minus the silver, bronze and unfailing counts. For example,
		// 10 - 2 - 3 - 1 = 4.
		Label unclearedTotal = new Label(""+(completedGames-silverCount-bronzeCount-unfailingCount), skin, "small-soft");
		unclearedTotal.setAlignment(Align.center);
		table.add(unclearedTotal).height(rowHeight).left();
		table.add().expandX();

		table.row();
		table.add().height(hairPad*3).expandX().colspan(16);

	}

	/**
	 * Lists every country with a positive sbs_fails, named from the localized column that the
	 * bundle's "localField" entry names. The query result replaces game.queryResult. Rows
	 * alternate two styles, and the list sits in a vertical ScrollPane.
	 */
	public void buildFailList(Table table){
		table.top();

		Table cTable = new Table();
		cTable.top();
		cTable.padLeft(2).padRight(2);

		int rowCount = 0;
		game.queryResult = game.database.query("SELECT countries."+ game.uiContext.bundle.get("localField")+", \"user_"+quotedName()+"\".sbs_fails FROM countries, \"user_"+quotedName()+"\" WHERE \"user_"+quotedName()+"\""+"._id = countries._id AND \"user_"+quotedName()+"\""+".sbs_fails > 0;");
		while(game.queryResult.next()){
			rowCount++;

			// Odd rows (1, 3, 5 …) use "small-lighter", and even rows use the "-back" variant.
			final String style = (rowCount%2 > 0 ? "small-lighter" : "small-lighter-back");


			int idLength = game.queryResult.getString(0).length();
			String addString = "";
			// Names longer than 20 characters are cut to 19 characters plus "...". A 25-character
			// name therefore becomes 22 characters, while a 20-character name is kept whole.
			if(idLength>20){
				addString = " "+game.queryResult.getString(0).substring(0,19)+"...";
			}else{
				addString = " "+game.queryResult.getString(0);
			}
			Label label = new Label (addString, skin,style);
			cTable.add(label).height(rowHeight).left().expandX().fill();

			String fails = "";
			// The count shows as "xN" only when N is at least 2. A single fail leaves the cell
			// empty.
			if(game.queryResult.getInt(1)>1){

				fails = "x"+game.queryResult.getInt(1)+" ";

			}else{

				fails = "";

			}

			Label labelinfo = new Label (fails, skin,style);
			labelinfo.setAlignment(Align.right);
			cTable.add(labelinfo).height(rowHeight).right().width(0).fill();

			cTable.row();

		}

		ScrollPane cScroll = new ScrollPane(cTable, skin,"fails-list");
		cScroll.setFadeScrollBars(false);
		cScroll.setOverscroll(false, true);
		cScroll.setScrollingDisabled(true, false);
		cScroll.setSmoothScrolling(true);

		table.add(cScroll).expand().fill().padRight(marginPad).padLeft(marginPad).padBottom(hairPad*2);

		// Starts hidden. showFails makes it visible.
		table.setVisible(false);

	}

	/**
	 * Builds six vertical bars, one per continent, each filled from the bottom by its xxFailShare.
	 * Each column stacks a filler cell, the coloured bar, a name label and a tinyPad spacer.
	 * Expanding spacers between the columns spread them across the panel.
	 */
	public final void buildKnowledgePanel(Stack rightColumn){

		knowledgeTable = new Table();
		knowledgeTable.setFillParent(true);
		rightColumn.addActor(knowledgeTable);
		knowledgeTable.setBackground(skin.getDrawable("light"));
		knowledgeTable.top();

		Label title = new Label(game.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
		title.setAlignment(Align.center);
		Container labelContainer = new Container(title);
		labelContainer.setBackground(skin.getDrawable("lighter"));
		knowledgeTable.add(labelContainer).height(rowHeight*1.2f).expandX().fill();
		knowledgeTable.row();
		Container rightUnderline = new Container();
		rightUnderline.setBackground(skin.getDrawable("cyan"));
		knowledgeTable.add(rightUnderline).height(lineHeight).growX();
		knowledgeTable.row();

		Table panelTable = new Table();

		// The vertical padding grows with screen height. ((h/w) - 1.6) * 10 is clamped to 0..3 and
		// multiplied by tinyPad. For example, 1920x1080 gives 1.78 * 22 ≈ 39, while 2400x1080 hits
		// the cap of 3 * 22 = 66.
		knowledgeTable.add(panelTable).padTop(MathUtils.clamp(((float)screenHeight/screenWidth-1.6f)*10,0,3)*tinyPad).padBottom(MathUtils.clamp(((float)screenHeight/screenWidth-1.6f)*10,0,3)*tinyPad).grow();

		// With a width of 1080, each bar column is 38 wide (22 * 1.75 cast down), and the outer
		// spacers are 36.
		int panelWidth = (int)(tinyPad*1.75f);
		int cyanWidth = (int)(hairPad*4);
		panelTable.add().width(cyanWidth).expandY();

		Table afTable = new Table();
		panelTable.add(afTable).width(panelWidth).growY();
		panelTable.add().expand();

		Table asTable = new Table();
		panelTable.add(asTable).width(panelWidth).growY();
		panelTable.add().expand();

		Table auTable = new Table();
		panelTable.add(auTable).width(panelWidth).growY();
		panelTable.add().expand();

		Table euTable = new Table();
		panelTable.add(euTable).width(panelWidth).growY();
		panelTable.add().expand();

		Table naTable = new Table();
		panelTable.add(naTable).width(panelWidth).growY();
		panelTable.add().expand();

		Table saTable = new Table();

		panelTable.add(saTable).width(panelWidth).growY();
		panelTable.add().width(cyanWidth).expandY();

		game.stage.draw();
		// The stage draw just above gives afTable its real height. The usable bar height is that
		// height minus the label row and two tinyPads, and all six columns share it.
		int barHeight = (int)afTable.getHeight()-rowHeight-(tinyPad*2);

		Container aBar = new Container();
		aBar.setBackground(skin.getDrawable("more-lighter-ceiling"));

		Container bBar = new Container();
		bBar.setBackground(skin.getDrawable("more-lighter-ceiling"));

		Container cBar = new Container();
		cBar.setBackground(skin.getDrawable("more-lighter-ceiling"));

		Container dBar = new Container();
		dBar.setBackground(skin.getDrawable("more-lighter-ceiling"));

		Container eBar = new Container();
		eBar.setBackground(skin.getDrawable("more-lighter-ceiling"));

		Container fBar = new Container();
		fBar.setBackground(skin.getDrawable("more-lighter-ceiling"));

		//afTable
		int afHeight = (int)(afFailShare * barHeight)+1;
		// Each bar height is share * barHeight + 1, so a zero share still draws a 1-pixel bar. The
		// filler cell above takes the rest of the height. For example, a share of 0.5 with
		// barHeight 300 gives a bar of 151 and a filler of 149.
		afTable.bottom();
		afTable.columnDefaults(0).width(panelWidth);
		afTable.add(aBar).height(barHeight-afHeight);

		afTable.row();
		Container afBar = new Container();
		afBar.setBackground(skin.getDrawable("yellow"));
		afTable.add(afBar).height(afHeight).expandX().fill();

		afTable.row();
		Label afLabel = new Label("AF", skin, "small-semi-shine");
		afLabel.setAlignment(Align.center);
		afTable.add(afLabel).height(rowHeight).growX();

		afTable.row();
		afTable.add().height(tinyPad);

		//asTable
		int asHeight = (int)(asFailShare * barHeight)+1;
		asTable.bottom();
		asTable.columnDefaults(0).width(panelWidth);
		asTable.add(bBar).height(barHeight-asHeight);

		asTable.row();
		Container asBar = new Container();
		asBar.setBackground(skin.getDrawable("purple"));
		asTable.add(asBar).height(asHeight).expandX().fill();

		asTable.row();
		Label asLabel = new Label("AS", skin, "small-semi-shine");
		asLabel.setAlignment(Align.center);
		asTable.add(asLabel).height(rowHeight).growX();

		asTable.row();
		asTable.add().height(tinyPad);

		//auTable
		int auHeight = (int)(auFailShare * barHeight)+1;
		auTable.bottom();
		auTable.columnDefaults(0).width(panelWidth);
		auTable.add(cBar).height(barHeight-auHeight);

		auTable.row();
		Container auBar = new Container();
		auBar.setBackground(skin.getDrawable("green"));
		auTable.add(auBar).height(auHeight).expandX().fill();

		auTable.row();
		// The au column is labelled "OC", as it is in the progress labels.
		Label auLabel = new Label("OC", skin, "small-semi-shine");
		auLabel.setAlignment(Align.center);
		auTable.add(auLabel).height(rowHeight).growX();

		auTable.row();
		auTable.add().height(tinyPad);

		//euTable
		int euHeight = (int)(euFailShare * barHeight)+1;
		euTable.bottom();
		euTable.columnDefaults(0).width(panelWidth);
		euTable.add(dBar).height(barHeight-euHeight);

		euTable.row();
		Container euBar = new Container();
		euBar.setBackground(skin.getDrawable("cyan"));
		euTable.add(euBar).height(euHeight).expandX().fill();

		euTable.row();
		Label euLabel = new Label("EU", skin, "small-semi-shine");
		euLabel.setAlignment(Align.center);
		euTable.add(euLabel).height(rowHeight).growX();

		euTable.row();
		euTable.add().height(tinyPad);

		//naTable
		int naHeight = (int)(naFailShare * barHeight)+1;
		naTable.bottom();
		naTable.columnDefaults(0).width(panelWidth);
		naTable.add(eBar).height(barHeight-naHeight);

		naTable.row();
		Container naBar = new Container();
		naBar.setBackground(skin.getDrawable("red"));
		naTable.add(naBar).height(naHeight).expandX().fill();

		naTable.row();
		Label naLabel = new Label("NA", skin, "small-semi-shine");
		naLabel.setAlignment(Align.center);
		naTable.add(naLabel).height(rowHeight).growX();

		naTable.row();
		naTable.add().height(tinyPad);

		//sATable
		int saHeight = (int)(saFailShare * barHeight)+1;
		saTable.bottom();
		saTable.columnDefaults(0).width(panelWidth);
		saTable.add(fBar).height(barHeight-saHeight);

		saTable.row();
		Container saBar = new Container();
		saBar.setBackground(skin.getDrawable("orange"));
		saTable.add(saBar).height(saHeight).expandX().fill();

		saTable.row();
		Label saLabel = new Label("SA", skin, "small-semi-shine");
		saLabel.setAlignment(Align.center);
		saTable.add(saLabel).height(rowHeight).growX();

		saTable.row();
		saTable.add().height(tinyPad);

	}

	/**
	 * Places six name/count label pairs around a circle on progressTable, using absolute
	 * positions, with a completed/played fraction in the centre. Each pair shares one point. The
	 * name shows for 3 s, fades out over 0.5 s and stays hidden for 3 s while its count shows, a 7
	 * s cycle.
	 */
	public void buildContinentLabels(Table table){

		// Draws the stage so that progressTable has its size before any position is computed.
		game.stage.draw();
		Actor afLabel = new Label ("AF", skin, "small");
		afLabel.setColor(UiConstants.khaki);
		afLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0f),Actions.fadeOut(0.5f),Actions.delay(3.0f),Actions.fadeIn(0.5f))));
		table.addActor(afLabel);

		// Shows the continent's rows with non-negative sbs_time over all of that continent's rows,
		// for example "4/12".
		Actor afCountLabel = new Label (""+ afFailGames + "/" + afTotal, skin, "small");
		afCountLabel.setColor(UiConstants.khaki);
		afCountLabel.addAction(Actions.fadeOut(0.0f));
		// A count label shares its name label's position. Its sequence swaps Actions.g and
		// Actions.e relative to the name's, and it also gets a leading Actions.fadeOut(0.0f), keeping
		// the pair out of step. Change both together.
		afCountLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0f),Actions.fadeIn(0.5f),Actions.delay(3.0f),Actions.fadeOut(0.5f))));
		table.addActor(afCountLabel);

		Actor asLabel = new Label ("AS", skin, "small");
		asLabel.setColor(UiConstants.indigo);
		asLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0f),Actions.fadeOut(0.5f),Actions.delay(3.0f),Actions.fadeIn(0.5f))));
		table.addActor(asLabel);

		Actor asCountLabel = new Label (""+ asFailGames + "/" + asTotal, skin, "small");
		asCountLabel.setColor(UiConstants.indigo);
		asCountLabel.addAction(Actions.fadeOut(0.0f));
		asCountLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0f),Actions.fadeIn(0.5f),Actions.delay(3.0f),Actions.fadeOut(0.5f))));
		table.addActor(asCountLabel);

		Actor saLabel = new Label ("SA", skin, "small");
		saLabel.setColor(UiConstants.brown);
		saLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0f),Actions.fadeOut(0.5f),Actions.delay(3.0f),Actions.fadeIn(0.5f))));
		table.addActor(saLabel);

		Actor saCountLabel = new Label (""+ saFailGames + "/" + saTotal, skin, "small");
		saCountLabel.setColor(UiConstants.brown);
		saCountLabel.addAction(Actions.fadeOut(0.0f));
		saCountLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0f),Actions.fadeIn(0.5f),Actions.delay(3.0f),Actions.fadeOut(0.5f))));
		table.addActor(saCountLabel);

		Actor ocLabel = new Label ("OC", skin, "small");
		ocLabel.setColor(UiConstants.jade);
		ocLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0f),Actions.fadeOut(0.5f),Actions.delay(3.0f),Actions.fadeIn(0.5f))));
		table.addActor(ocLabel);

		Actor ocCountLabel = new Label (""+ auFailGames + "/" + auTotal, skin, "small");
		ocCountLabel.setColor(UiConstants.jade);
		ocCountLabel.addAction(Actions.fadeOut(0.0f));
		ocCountLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0f),Actions.fadeIn(0.5f),Actions.delay(3.0f),Actions.fadeOut(0.5f))));
		table.addActor(ocCountLabel);

		Actor naLabel = new Label ("NA", skin, "small");
		naLabel.setColor(UiConstants.maroon);
		naLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0f),Actions.fadeOut(0.5f),Actions.delay(3.0f),Actions.fadeIn(0.5f))));
		table.addActor(naLabel);

		Actor naCountLabel = new Label (""+ naFailGames + "/" + naTotal, skin, "small");
		naCountLabel.setColor(UiConstants.maroon);
		naCountLabel.addAction(Actions.fadeOut(0.0f));
		naCountLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0f),Actions.fadeIn(0.5f),Actions.delay(3.0f),Actions.fadeOut(0.5f))));
		table.addActor(naCountLabel);

		Actor euLabel = new Label ("EU", skin, "small");
		euLabel.setColor(UiConstants.ocean);
		euLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0f),Actions.fadeOut(0.5f),Actions.delay(3.0f),Actions.fadeIn(0.5f))));
		table.addActor(euLabel);

		Actor euCountLabel = new Label (""+ euFailGames + "/" + euTotal, skin, "small");
		euCountLabel.setColor(UiConstants.ocean);
		euCountLabel.addAction(Actions.fadeOut(0.0f));
		euCountLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0f),Actions.fadeIn(0.5f),Actions.delay(3.0f),Actions.fadeOut(0.5f))));
		table.addActor(euCountLabel);

		Table centerTable = new Table();

		// Shows completedCount above a thin line and playedCount below it. The line is screenWidth
		// / 360 tall, which is 3 for a width of 1080.
		centerTable.add(new Label(" "+completedCount+" ", skin, "small-more-lighter"));
		centerTable.row();
		Container hairLine = new Container();
		hairLine.setBackground(skin.getDrawable("more-lighter"));
		centerTable.add(hairLine).height(screenWidth/360).growX();
		centerTable.row();
		centerTable.add(new Label(" "+playedCount+" ", skin, "small-more-lighter"));

		table.addActor(centerTable);

		// Both font measures are stored in fields and used below to widen the circle and nudge
		// labels vertically.
		fontSpacing = game.uiContext.fonts.smallFont.getCapHeight();
		fontLineHeight = game.uiContext.fonts.smallFont.getLineHeight();

		// centerPoint combines the progress table's offset, headerTable's offset and
		// game.sideMargin. It is reached through the label table that holds the progress table.
		centerPoint= new Vector2(table.getWidth()*0.5f+game.sideMargin, table.getY()+headerTable.getY()+game.sideMargin+table.getHeight()*0.5f);
		// The radius is half of orbitRadius plus two cap heights. For example, 216 * 0.5 + 2 * 20
		// = 148 when the cap height is 20.
		radius = orbitRadius*0.5f+(fontSpacing*2);

		// start at the top, clockwise: af, as, sa, au, na, eu, then center
		topPoint = new Vector2(table.getWidth()*0.5f+radius*(float) Math.sin(2.0 * Math.PI/10),table.getHeight()*0.5f+radius*(float) Math.cos(2.0 * Math.PI/10)+(fontLineHeight*0.2f));
		// Labels on the right half anchor at their left edge, and labels on the left half anchor
		// at their right edge, so text always extends away from the centre. The top and bottom
		// points are moved 0.2 line heights further out.
		afLabel.setPosition(topPoint.x, topPoint.y, Align.left);
		afCountLabel.setPosition(topPoint.x, topPoint.y, Align.left);

		rightPoint = new Vector2(table.getWidth()*0.5f+radius, table.getHeight()*0.5f);
		asLabel.setPosition(rightPoint.x, rightPoint.y, Align.left);
		asCountLabel.setPosition(rightPoint.x, rightPoint.y, Align.left);

		bottomRightPoint = new Vector2(topPoint.x, table.getHeight()*0.5f-radius*(float) Math.cos(2.0 * Math.PI/10)-(fontLineHeight*0.2f));
		saLabel.setPosition(bottomRightPoint.x, bottomRightPoint.y, Align.left);
		saCountLabel.setPosition(bottomRightPoint.x, bottomRightPoint.y, Align.left);

		bottomLeftPoint = new Vector2(table.getWidth()*0.5f-radius*(float) Math.sin(2.0 * Math.PI/10), bottomRightPoint.y);
		// The au pair sits at the lower left and anchors at its right edge.
		ocLabel.setPosition(bottomLeftPoint.x, bottomLeftPoint.y, Align.right);
		ocCountLabel.setPosition(bottomLeftPoint.x, bottomLeftPoint.y, Align.right);

		leftPoint = new Vector2(table.getWidth()*0.5f-radius, rightPoint.y);
		naLabel.setPosition(leftPoint.x, leftPoint.y, Align.right);
		naCountLabel.setPosition(leftPoint.x, leftPoint.y, Align.right);

		topLeftPoint = new Vector2( bottomLeftPoint.x, topPoint.y);
		euLabel.setPosition(topLeftPoint.x, topLeftPoint.y, Align.right);
		euCountLabel.setPosition(topLeftPoint.x, topLeftPoint.y, Align.right);
		centerTable.setPosition(table.getWidth()*0.5f,table.getHeight()*0.5f,Align.center);
		// Runs after every point field and centerPoint have been assigned in this method.
		tracker.markDirty();
		tracker.updateUniforms();

	}

	/**
	 * Lists the countries from failingCountries, trimmed to fit the panel height, and ends with an
	 * "and N more" line when some don't fit. When the list is empty, the panel shows a three-line
	 * congratulation if any game is completed, and otherwise a three-line prompt.
	 */
	public final void buildImprovePanel(Stack rightColumn){

		// Each row is 1.5 times the small font's line height.
		int rowSize = (int)(game.uiContext.fonts.smallFont.getLineHeight()*1.5f);
		improveTable = new Table();
		improveTable.setFillParent(true);
		rightColumn.addActor(improveTable);
		// Lays out the panel after it joins the Stack, so that its height can be read below.
		game.stage.draw();
		improveTable.setBackground(skin.getDrawable("light"));
		improveTable.top();
		Label title = new Label(game.uiContext.bundle.get("to_improve"), skin, "small-soft");
		title.setAlignment(Align.center);
		Container labelContainer = new Container(title);
		labelContainer.setBackground(skin.getDrawable("lighter"));
		improveTable.add(labelContainer).height(rowHeight*1.2f).expandX().fill();
		improveTable.row();
		Container leftUnderline = new Container();
		leftUnderline.setBackground(skin.getDrawable("cyan"));
		improveTable.add(leftUnderline).height(lineHeight).growX();
		improveTable.row();

		if(failingCountries.size!=0) {
			improveTable.add().expandY();
			improveTable.row();

			// The number of row slots is height / rowSize using integer division, minus 2 for the
			// title and underline. For example, a height of 400 with rows of 30 gives 13 - 2 = 11.
			int countriesShown = (int)improveTable.getHeight()/rowSize-2;
			// A value of 2 is raised to 3, so that one name row plus the overflow line still fit.
			if(countriesShown==2){countriesShown=3;}

			// Shows every country when the list is shorter than countriesShown, and otherwise
			// countriesShown - 1 countries, which leaves one slot for either the last name or the
			// overflow line.
			for (int i = 0; i < (failingCountries.size < countriesShown ? failingCountries.size : countriesShown - 1); i++) {
				String country =  failingCountries.get(i);
				// Names longer than 21 characters are cut to 20 plus "...". A 21-character name is
				// kept whole.
				if(country.length()>21){country=country.substring(0, 20) + "...";}

				improveTable.add(new Label(country, skin, "small-semi-shine")).height(rowSize);
				improveTable.row();
			}


			// When the list fills the slots exactly, the last slot shows the final country. For
			// example, 11 countries with 11 slots show all 11.
			if (failingCountries.size == countriesShown) {
				String country =  failingCountries.get(failingCountries.size-1);
				if(country.length()>21){country=country.substring(0, 20) + "...";}

				improveTable.add(new Label(country, skin, "small-semi-shine")).height(rowSize);
			} else {
				if (failingCountries.size > countriesShown) {

					Table countTable = new Table();
					countTable.add(new Label(game.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));
					// The hidden count is size - countriesShown + 1, because one slot goes to this
					// line. For example, 15 countries with 11 slots show 10 names and "5 more".
					countTable.add(new Label("" + (failingCountries.size - countriesShown + 1), skin, "small-shine"));
					countTable.add(new Label(" " + game.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));

					improveTable.add(countTable).height(rowSize);
				}
			}
		} else {
			improveTable.add().expandY();
			improveTable.row();
			// The message depends on whether any game has been completed.
			if(completedGames>0){
				improveTable.add(new Label(game.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(rowSize);
				improveTable.row();
				improveTable.add(new Label(game.uiContext.bundle.get("FOR"), skin, "small-gold")).height(rowSize);
				improveTable.row();
				improveTable.add(new Label(game.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(rowSize);
			} else{
				improveTable.add(new Label(game.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(rowSize);
				improveTable.row();
				improveTable.add(new Label(game.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(rowSize);
				improveTable.row();
				improveTable.add(new Label(game.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(rowSize);
			}

		}

		// This trailing expanding cell matches the one above the list, which keeps the block
		// vertically centred.
		improveTable.row();
		improveTable.add().expandY();

	}

	//----Helpers---------

	// player name with double quotes doubled, for use inside a quoted table name
	private String quotedName(){
		// For example, a"b becomes a""b, so the table name reads "user_a""b".
		return game.playerName.replace("\"", "\"\"");
	}

	/**
	 * Hides the fail list and shows whichever map layer was built. When that is the progress
	 * layer, the renderer is marked dirty again.
	 */
	public void showMap(){
		failTable.setVisible(false);
		if(orbitTable!=null)orbitTable.setVisible(true);
		if(progressTable!=null){progressTable.setVisible(true); tracker.markDirty();};

	}

	/**
	 * Reads the player's table row by row into per-continent counts and fail sums, then the users
	 * row into the record fields. It then reads per-continent average fails and the ordered list
	 * of failing countries. Each query result replaces game.queryResult. The counters are reset at
	 * the start of each call, but the clean flags and averages are not.
	 */
	public void loadStats(){

		// Init storage variables
		completedCount = 0;
		playedCount = 0;
		afFailGames = 0;
		asFailGames = 0;
		auFailGames = 0;
		euFailGames = 0;
		naFailGames = 0;
		saFailGames = 0;
		afGames = 0;
		asGames = 0;
		auGames = 0;
		euGames = 0;
		naGames = 0;
		saGames = 0;
		totalFails = 0;
		asFailSum = 0;
		auFailSum = 0;
		euFailSum = 0;
		naFailSum = 0;
		saFailSum = 0;

		// Rows are split by the sign of sbs_time. Both branches add positive sbs_fails to that
		// continent's sum and mark it not clean. A continent_id outside the six cases counts only
		// toward playedCount and, in the second branch, completedCount.
		game.queryResult = game.database.query("SELECT sbs_time, continent_id, sbs_fails FROM \"user_" + quotedName() + "\"");

		while (game.queryResult.next()) {
			playedCount++;
			if (game.queryResult.getInt(0) < 0) {
				switch (game.queryResult.getString(1)) {
					case "af":
						afGames++;
						if (game.queryResult.getInt(2) > 0) {
							afClean = false;
							// The af sum accumulates in totalFails. The other five continents each
							// use their own xxFailSum.
							totalFails = totalFails + game.queryResult.getInt(2);
						}
						break;
					case "as":
						asGames++;
						if (game.queryResult.getInt(2) > 0) {
							asClean = false;
							asFailSum = asFailSum + game.queryResult.getInt(2);
						}
						break;
					case "eu":
						euGames++;
						if (game.queryResult.getInt(2) > 0) {
							euClean = false;
							euFailSum = euFailSum + game.queryResult.getInt(2);
						}
						break;
					case "na":
						naGames++;
						if (game.queryResult.getInt(2) > 0) {
							naClean = false;
							naFailSum = naFailSum + game.queryResult.getInt(2);
						}
						break;
					case "sa":
						saGames++;
						if (game.queryResult.getInt(2) > 0) {
							saClean = false;
							saFailSum = saFailSum + game.queryResult.getInt(2);
						}
						break;
					case "au":
						auGames++;
						if (game.queryResult.getInt(2) > 0) {
							auClean = false;
							auFailSum = auFailSum + game.queryResult.getInt(2);
						}
						break;
				}
			} else {
				completedCount++;
				switch (game.queryResult.getString(1)) {
					case "af":
						afFailGames++;
						if (game.queryResult.getInt(2) > 0) {
							afClean = false;
							totalFails = totalFails + game.queryResult.getInt(2);
						}
						break;
					case "as":
						asFailGames++;
						if (game.queryResult.getInt(2) > 0) {
							asClean = false;
							asFailSum = asFailSum + game.queryResult.getInt(2);
						}
						break;
					case "eu":
						euFailGames++;
						if (game.queryResult.getInt(2) > 0) {
							euClean = false;
							euFailSum = euFailSum + game.queryResult.getInt(2);
						}
						break;
					case "na":
						naFailGames++;
						if (game.queryResult.getInt(2) > 0) {
							naClean = false;
							naFailSum = naFailSum + game.queryResult.getInt(2);
						}
						break;
					case "sa":
						saFailGames++;
						if (game.queryResult.getInt(2) > 0) {
							saClean = false;
							saFailSum = saFailSum + game.queryResult.getInt(2);
						}
						break;
					case "au":
						auFailGames++;
						if (game.queryResult.getInt(2) > 0) {
							auClean = false;
							auFailSum = auFailSum + game.queryResult.getInt(2);
						}
						break;
				}
			}
		}

		// A continent with no row of non-negative sbs_time is marked not clean. A flag survives
		// only when the continent has at least one such row and no row with positive fails.
		if (afFailGames < 1) {
			afClean = false;
		}

		if (asFailGames < 1) {
			asClean = false;
		}

		if (auFailGames < 1) {
			auClean = false;
		}

		if (euFailGames < 1) {
			euClean = false;
		}

		if (naFailGames < 1) {
			naClean = false;
		}

		if (saFailGames < 1) {
			saClean = false;
		}

		// For example, af 3, as 0, au 2, eu 5, na 0 and sa 1 give a failTotal of 11.
		failTotal = totalFails + asFailSum + auFailSum
				+ euFailSum + naFailSum + saFailSum;

		afTotal = afGames + afFailGames;
		asTotal = asGames + asFailGames;
		auTotal = auGames + auFailGames;
		euTotal = euGames + euFailGames;
		naTotal = naGames + naFailGames;
		saTotal = saGames + saFailGames;

		// Each ratio is a float division of rows with non-negative sbs_time by all of that
		// continent's rows.
		afFailRatio = (float)afFailGames/afTotal;
		asFailRatio = (float)asFailGames/asTotal;
		auFailRatio = (float)auFailGames/auTotal;
		euFailRatio = (float)euFailGames/euTotal;
		naFailRatio = (float)naFailGames/naTotal;
		saFailRatio = (float)saFailGames/saTotal;

		// For example, 30 of 120 rows gives 25. With no rows at all, failedPercent keeps its
		// earlier value.
		if(playedCount>0){failedPercent = completedCount*100f/playedCount; }

		//---------- User stats table------------------

		game.queryResult = game.database.query("SELECT sbs_time, sbs_completed, sbs_hscore_speed, sbs_avg_time, sbs_avg_speed, sbs_gold, sbs_silver, sbs_bronze, sbs_points, sbs_unfailing, sbs_hscore_points, sbs_avg_fails, sbs_over, sbs_hscore_fails FROM users WHERE name = '"+game.playerName.replace("'", "''")+"'");

		// The users row is looked up by name, with single quotes doubled. When no row exists, the
		// game's main table is hidden and the intro is shown, and the method returns before
		// reading any users field or continent average.
		if(!game.queryResult.next()) {
			game.mainTable.setVisible(false);
			game.showIntro();

			return;
		}

		// Columns are read by position. avgTime takes sbs_hscore_speed, gameTime takes
		// sbs_avg_time, silverCount takes sbs_gold, bronzeCount takes sbs_silver, unfailingCount
		// takes sbs_bronze, goldCount takes sbs_unfailing and highScoreCount takes
		// sbs_hscore_points.
		completionTime = game.queryResult.getInt(0);

		// Multiplying by 600, casting to int and multiplying by 0.1 truncates the rate to one
		// decimal, then it is clamped to 0..30. For example, 45 with a completionTime of 300 gives
		// 90, which shows as 9.0. A completionTime of 0 makes the quotient infinite, so the cast
		// saturates and the clamp gives 30. If completedCount is also 0 the quotient is NaN, which
		// casts to 0.
		ratePerMinute = MathUtils.clamp((int)(completedCount*600f/completionTime)*0.1f,0,30);
		completedGames = game.queryResult.getInt(1);

		avgTime = game.queryResult.getFloat(2);

		gameTime = game.queryResult.getInt(3);

		avgSpeed = game.queryResult.getFloat(4);

		silverCount = game.queryResult.getInt(5);

		bronzeCount = game.queryResult.getInt(6);

		unfailingCount = game.queryResult.getInt(7);

		pointsTotal = game.queryResult.getInt(8);

		goldCount = game.queryResult.getInt(9);

		highScoreCount = game.queryResult.getInt(10);

		avgFailsPerGame = game.queryResult.getFloat(11);

		// An sbs_over below 1 clears hasRecord, which is the only place it becomes false.
		if (game.queryResult.getInt(12)<1){hasRecord = false;}

		highScoreFails = game.queryResult.getInt(13);

		// A finished record with no completed games is treated as fresh.
		if(hasRecord&&completedGames<1){noRecord=true;}

		// An unfinished record with zero completion time is also treated as fresh. These two
		// checks are the only places noRecord becomes true.
		if(!hasRecord&&(completionTime==0)){noRecord=true;}

		//----- Continent averages---------------

		//af
		game.queryResult = game.database.query("SELECT COUNT (*), AVG (sbs_avg_fails) FROM \"user_" + quotedName() + "\" WHERE continent_id = 'af' AND sbs_avg_fails >= 0");

		// Counts and averages only the rows with sbs_avg_fails >= 0, and updates the fields only
		// when both the count and afTotal are positive. Each of the other continents repeats this
		// block with its own id.
		if (game.queryResult.next()) {
			if ((game.queryResult.getInt(0)>0)&&(afTotal>0)) {
				afAvgFails = game.queryResult.getFloat(1);
				// The share is (1 - average) clamped to 0..1, times the fraction of the
				// continent's rows that were counted. For example, an average of 0.25 over 8 of 10
				// rows gives 0.75 * 8 / 10 = 0.6.
				afFailShare= MathUtils.clamp(1-afAvgFails,0,1)*game.queryResult.getInt(0)/afTotal;
			}
		}

		//as
		game.queryResult = game.database.query("SELECT COUNT (*), AVG (sbs_avg_fails) FROM \"user_" + quotedName() + "\" WHERE continent_id = 'as' AND sbs_avg_fails >= 0");

		if (game.queryResult.next()) {
			if ((game.queryResult.getInt(0)>0)&&(asTotal>0)) {
				asAvgFails = game.queryResult.getFloat(1);
				asFailShare = MathUtils.clamp(1-asAvgFails,0,1)*game.queryResult.getInt(0)/asTotal;
			}
		}

		//au
		game.queryResult = game.database.query("SELECT COUNT (*), AVG (sbs_avg_fails) FROM \"user_" + quotedName() + "\" WHERE continent_id = 'au' AND sbs_avg_fails >= 0");
		if (game.queryResult.next()) {

			if ((game.queryResult.getInt(0)>0)&&(auTotal>0)) {
				auAvgFails = game.queryResult.getFloat(1);

				auFailShare = MathUtils.clamp(1-auAvgFails,0,1)*game.queryResult.getInt(0)/auTotal;
			}
		}

		//eu
		game.queryResult = game.database.query("SELECT COUNT (*), AVG (sbs_avg_fails) FROM \"user_" + quotedName() + "\" WHERE continent_id = 'eu' AND sbs_avg_fails >= 0");
		if (game.queryResult.next()) {

			if ((game.queryResult.getInt(0)>0)&&(euTotal>0)) {
				euAvgFails = game.queryResult.getFloat(1);

				euFailShare = MathUtils.clamp(1-euAvgFails,0,1)*game.queryResult.getInt(0)/euTotal;
			}
		}
		//na
		game.queryResult = game.database.query("SELECT COUNT (*), AVG (sbs_avg_fails) FROM \"user_" + quotedName() + "\" WHERE continent_id = 'na' AND sbs_avg_fails >= 0");
		if (game.queryResult.next()) {

			if ((game.queryResult.getInt(0)>0)&&(naTotal>0)) {
				naAvgFails = game.queryResult.getFloat(1);

				naFailShare = MathUtils.clamp(1-naAvgFails,0,1)*game.queryResult.getInt(0)/naTotal;
			}
		}

		//sa
		game.queryResult = game.database.query("SELECT COUNT (*), AVG (sbs_avg_fails) FROM \"user_" + quotedName() + "\" WHERE continent_id = 'sa' AND sbs_avg_fails >= 0");
		if (game.queryResult.next()) {
			if ((game.queryResult.getInt(0)>0)&&(saTotal>0)) {
				saAvgFails = game.queryResult.getFloat(1);
				saFailShare = MathUtils.clamp(1-saAvgFails,0,1)*game.queryResult.getInt(0)/saTotal;

			}
		}

		//---------- Countries to improve table----------

		failingCountries.clear();
		// Column 1 holds the localized name. The ordering puts the highest sbs_avg_fails first,
		// which is the order buildImprovePanel shows them in.
		game.queryResult = game.database.query("SELECT \"user_"+quotedName()+"\""+"._id, countries."+game.uiContext.bundle.get("localField")+" FROM \"user_"+quotedName()+"\", countries WHERE \"user_"+quotedName()+"\""+".sbs_avg_fails > 0 AND \"user_"+quotedName()+"\""+"._id = countries._id ORDER BY \"user_"+quotedName()+"\""+".sbs_avg_fails DESC");
		while (game.queryResult.next()){
			failingCountries.add( game.queryResult.getString(1));

		}
	}

	/**
	 * Sets both check states explicitly, so that whatever toggling the button did itself, only the
	 * avg tab ends up checked. It then swaps the highlight layer for the list.
	 */
	public void showAverages(){
		highScoreButton.setChecked(false);
		avgButton.setChecked(true);
		avgTable.setVisible(false);
		avgScroll.setVisible(true);
	}

	/**
	 * Opens a full-screen popup over game.rootGroup asking to confirm the break, and disables
	 * touch on game.mainTable while it is open. OK runs the reset on a worker thread that updates
	 * progressBar. Results come back through postRunnable, because scene2d actors are changed only
	 * on the render thread.
	 */
	public void showBreakDialog(){
		game.rootGroup.clearActions();
		// An existing popup is removed first. When game.game.currentScreen is null and a
		// musicPlayer exists, the dirty flag saved when that popup opened is restored to the
		// musicPlayer.
		if(game.popupTable!=null){game.rootGroup.removeActor(game.popupTable);if(game.game.currentScreen==null){if(game.musicPlayer!=null){game.musicPlayer.setDirty(game.wasMusicPlaying);}}}
		game.mainTable.setTouchable(Touchable.disabled);

		// Saves the current dirty flag in game.wasMusicPlaying and then clears it. Cancel puts the
		// saved value back.
		if(game.musicPlayer!=null){game.wasMusicPlaying = game.musicPlayer.isDirty();game.musicPlayer.clearDirty();}

		game.popupTable = new Table();
		game.popupTable.setBackground(skin.getDrawable("shadow"));

		game.popupTable.setFillParent(true);
		game.rootGroup.addActor(game.popupTable);

		Table panelTable = new Table();
		panelTable.setBackground(skin.getDrawable("medium"));
		panelTable.pad(bigPad);
		game.popupTable.add(panelTable);

		Label warningLab = new Label(game.uiContext.bundle.get("break_game"), skin, "default-semi-shine");

		warningLab.setWrap(true);
		panelTable.add(warningLab).expandX().fill().padBottom(tinyPad).colspan(2);

		//back progress bar
		Pixmap backPixmap;
		// The bar fill is a one-pixel-wide azure strip, screenWidth / 60 tall (18 for a width of
		// 1080).
		backPixmap = new Pixmap(1, screenWidth/60, Pixmap.Format.RGBA8888);
		backPixmap.setColor(UiConstants.azure);
		backPixmap.fill();
		if(breakBarTexture!=null)breakBarTexture.dispose();
		breakBarTexture = new Texture(backPixmap);
		TextureRegionDrawable backTex = new TextureRegionDrawable(new TextureRegion(breakBarTexture));
		// The Texture holds its own copy of the pixels once it is created, so the Pixmap can be
		// disposed right after.
		backPixmap.dispose();
		ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
		progressBarStyle.knobBefore = backTex;
		// The bar runs from 0 to 100 in steps of 0.01 with animation off, so each value set by
		// resetSbsWithBar shows at once. It stays hidden until OK is pressed.
		progressBar = new ProgressBar(0,100,0.01f,false,progressBarStyle);
		progressBar.setAnimateDuration(0);
		progressBar.setVisible(false);

		panelTable.row();
		panelTable.add(progressBar).height(screenWidth/60).expandX().fill().padBottom(bigPad).colspan(2);

		TextButton cancelButton = new TextButton(game.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
		cancelButton.addListener(new ChangeListener() {

			public void changed (ChangeEvent event, Actor actor) {
				game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
				if (game.saveData.vibrationEnabled)Gdx.input.vibrate(75);
				game.mainTable.setTouchable(Touchable.enabled);
				// The cancel button gives touch back to the main table, restores the saved dirty
				// flag under the same condition used when the popup opened, removes the popup and
				// disposes the bar texture.
				if(game.game.currentScreen==null){if(game.musicPlayer!=null){game.musicPlayer.setDirty(game.wasMusicPlaying);}}
				game.rootGroup.removeActor(game.popupTable);
				game.popupTable =null;
				if(breakBarTexture!=null){breakBarTexture.dispose(); breakBarTexture=null;}
			}
		});

		TextButton okButton = new TextButton(game.uiContext.bundle.get("OK"), skin, "cyan-small");
		okButton.addListener(new ChangeListener() {

			public void changed (ChangeEvent event, Actor actor) {
				// game.dialogLocked stays true until the worker reports back. Touch on the panel
				// is disabled and both buttons are hidden, so the reset can't be started twice.
				game.dialogLocked = true;
				panelTable.setTouchable(Touchable.disabled);
				okButton.setVisible(false);
				cancelButton.setVisible(false);
				progressBar.setVisible(true);
				warningLab.setText(game.uiContext.bundle.get("wait"));
				game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
				if (game.saveData.vibrationEnabled)Gdx.input.vibrate(75);

				new Thread(new Runnable() {
					@Override
					public void run() {
						// resetSbsWithBar runs on this worker thread. Its boolean result picks
						// which runnable is posted back.
						if(game.database.resetSbsWithBar(game.playerName,progressBar)){
							// On success the popup is removed and its texture disposed. Points are
							// refreshed and game.selectMode is re-run for the current mode.
							// dialogLocked is cleared last.
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									game.mainTable.setTouchable(Touchable.enabled);
									if(game.popupTable !=null){
										game.rootGroup.removeActor(game.popupTable);
										game.popupTable =null;
									}

									if(breakBarTexture!=null){breakBarTexture.dispose(); breakBarTexture=null;}
									game.refreshPoints();
									game.selectMode(game.currentMode);

									game.dialogLocked = false;
								}
							});
						}
						else{
							// On failure this runnable only clears dialogLocked.
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {

									game.dialogLocked = false;
								}
							});
						}
					}

				}).start();
			}
		});

		panelTable.row();
		// Each button is half of the width left after four bigPads and the gap between them: (1080
		// - 180 - 9) / 2 = 445 for a width of 1080.
		panelTable.add(okButton).height(rowHeight*2).width(((screenWidth-bigPad*4-hairPad)/2)).padRight(hairPad).fill();
		panelTable.add(cancelButton).height(rowHeight*2).width(((screenWidth-bigPad*4-hairPad)/2)).fill();

	}

	/**
	 * The counterpart of showAverages: it checks only the high-score tab and swaps the list back
	 * for the highlight layer.
	 */
	public void showPerMinute(){
		avgButton.setChecked(false);
		highScoreButton.setChecked(true);
		avgScroll.setVisible(false);
		avgTable.setVisible(true);
	}

	/**
	 * Hides whichever map layer exists and clears the renderer's dirty flag while the progress
	 * layer is hidden. It then shows failTable, which exists whenever the toggle that calls this
	 * exists.
	 */
	public void showFails(){
		if(orbitTable!=null)orbitTable.setVisible(false);
		if(progressTable!=null){progressTable.setVisible(false); tracker.clearDirty();};
		failTable.setVisible(true);
	}

}
