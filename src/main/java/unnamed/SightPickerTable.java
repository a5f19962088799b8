/*
 * Shows a scrollable list of sights read from the database and lets the user pick one to edit or
 * ask to delete it, acting as the current screen while shown. Each constructor sets one filter (a
 * sight type, a country name, or created-only) and then calls buildContent. buildContent builds a
 * SQL query from that filter, turns each result row into a SightButton with a flag, a name and
 * status icons, and attaches one tap listener to the whole list. A tap on a row stores a
 * SightRecord in the shared SightHolder and then either opens SightEditor2 or a confirmation popup
 * held in game.popupTable. Confirming sets pendingSight and hands the deletion to a
 * SightImageManager. rebuild removes any pendingSight from the database, closes the popup and
 * rebuilds the list.
 */
package unnamed;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import java.util.Comparator;
import java.util.Iterator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.graphics.GL20;

public class SightPickerTable extends Table implements Screen, Refreshable {
	// Screen metrics
	public int contentWidth = Engine.settings.getWidth();
	public int screenHeight = Engine.settings.getHeight();
	/**
	 * All sizes are derived from the settings width when the object is created; for a width of
	 * 1200 this gives inset 120, wideSize 516, narrowSize 240, spacing 10, padding 50,
	 * smallSpacing 25, buttonSize 60 and rowHeight 96.
	 */
	public final int inset = (int)(contentWidth * 0.1f);
	public final int wideSize = (int)(contentWidth * 0.43f);
	public int narrowSize = (int)(contentWidth * 0.2f);
	public final int spacing = contentWidth / 120;
	public final int padding = contentWidth / 24;
	public final int smallSpacing = contentWidth / 48;
	public final int buttonSize = contentWidth / 20;
	public final int rowHeight = (int)(buttonSize * 1.6f);

	public GameScreen2 game;
	public SightHolder selectionState;
	public Skin skin;
	public Stack parentStack;
	/**
	 * Null means no country filter; when set, it is matched as a substring of country_ids.
	 */
	public String countryFilter = null;
	/**
	 * -1 means no type filter; buildContent takes the type branch only when this is above zero,
	 * and it tests that branch before the country and created-only ones.
	 */
	public int sightType = -1;
	/**
	 * Created on the first confirmed deletion and reused after that.
	 */
	public SightImageManager deleter;
	/**
	 * Sight whose deletion was confirmed; rebuild removes it from the database and clears it, and
	 * Cancel resets it to null.
	 */
	public SightRecord pendingSight;
	public boolean createdOnly = false;

	// Selection state / dialogs
	public int selectedIndex;
	/**
	 * Rows in display order; the tap handler indexes this list, so selectedIndex is a position in
	 * it, or -1 when a tap hits no row.
	 */
	public ObjectList<SightButton> sightButtons;

	/**
	 * Type filter; countryFilter stays null and createdOnly false, so a positive sightType uses
	 * the type branch and any other value falls through to the unfiltered list.
	 */
	public SightPickerTable(int sightType, GameScreen2 game,
							SightHolder selectionState, Stack parentStack) {
		this.sightType = sightType;
		this.game = game;
		this.selectionState = selectionState;
		this.parentStack = parentStack;
		skin = game.uiContext.skin;
		
		buildContent();
	}
	/**
	 * Country filter; sightType keeps -1, so the country branch is used and its rows are sorted by
	 * name in Java rather than in SQL.
	 */
	public SightPickerTable(String countryName, GameScreen2 game,
							SightHolder selectionState, Stack parentStack) {
		this.countryFilter = countryName;
		this.game = game;
		this.selectionState = selectionState;
		this.parentStack = parentStack;
		skin = game.uiContext.skin;
		
		buildContent();
	}
	/**
	 * With true, only rows of sights_created are listed; with false, no filter is set and the
	 * unfiltered list is shown.
	 */
	public SightPickerTable(boolean forDuplicate, GameScreen2 game,
							SightHolder selectionState, Stack parentStack) {
		this.game = game;
		this.selectionState = selectionState;
		this.parentStack = parentStack;
		skin = game.uiContext.skin;
		createdOnly = forDuplicate;
		
		buildContent();
	}
	@Override
	public void onStringEvent(String eventSource) {
		
	}
	
	/**
	 * Deletes the pending sight if one was confirmed, removes the popup and rebuilds the list from
	 * a fresh query; touch is re-enabled because showDeleteDialog disabled it.
	 */
	@Override
	public void rebuild() {
		if (pendingSight != null) 
			game.database.removeSight(pendingSight);
		pendingSight = null;
		game.rootGroup.removeActor(game.popupTable);
		game.popupTable = null;
		clear();
		buildContent();
		this.setTouchable(Touchable.enabled);
	}

	@Override
	public void hide() {
		// Remove scene from scene stack
		parentStack.removeActor(this);
		// Undoes show: the table leaves parentStack, the game returns to its current mode with the
		// main table visible, and no screen is current any more.
		game.selectMode(game.currentMode);
		game.mainTable.setVisible(true);
		game.game.currentScreen = null;
	}
	
	@Override
	public void show() {
		// Adding to parentStack makes the list visible, and registering as currentScreen routes
		// the Screen callbacks here.
		parentStack.addActor(this);
		game.game.currentScreen = this;	
	}

	@Override
	public void update(float deltaTime) {
		// 16384 = GL_COLOR_BUFFER_BIT
		Engine.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Each frame clears the colour buffer, then advances and draws the shared stage.
		game.stage.act(deltaTime);
		game.stage.draw();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void onAttach() {
		
	}
	@Override
	public void onDetach() {
		
	}

	@Override
	public void onNotify() {
	}
	
	/**
	 * Only appends rows, so any caller other than a constructor must clear() first, as rebuild
	 * does; the layout is a header row, a separator row and the scroll pane.
	 */
	public void buildContent() {
		// top()
		top();
		
		Stack tableStack = new Stack();

		// Title and close button share one Stack, so the title keeps its place while
		// closeContainer's right() pins the button to the right edge.
		add(tableStack).height(buttonSize * 1.8f).expandX().fill();
		
		Table titleContainer = new Table();
	    tableStack.add(titleContainer);
		Label titleLabel = new Label(game.uiContext.bundle.get("select_sight_to_edit"), skin, "small-soft");
		titleContainer.add(titleLabel).padRight(smallSpacing);

		Table closeContainer = new Table();
		tableStack.add(closeContainer);
		Button closeBtn = new Button(skin, "orange");
		Label closeLabel = new Label("x", skin, "icons-black");
		closeBtn.add(closeLabel);
		closeContainer.right();
		closeContainer.add(closeBtn).growY().width(buttonSize * 1.8f).fillX();
		closeBtn.addListener(new ChangeListener() {				
			@SuppressWarnings("rawtypes")
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.uiContext.sounds.play(game.uiContext.sounds.clickSound);
				if (game.saveData.vibrationEnabled)
					Engine.audio.vibrate(75);
				hide();
			}
		});
		row();

		// Separator line
		Container paddingCont = new Container();
		paddingCont.setBackground(skin.getDrawable("orange"));
		// Half of spacing tall; with spacing 10 this is 5 pixels.
		add(paddingCont).height(spacing / 2).expandX().fill();
		row();
		
		Table listTable = new Table();
		listTable.top();
		sightButtons = new ObjectList<SightButton>();
		
		ScrollPane scrollPane = new ScrollPane(listTable, skin, "sights");
		scrollPane.setFadeScrollBars(false);
		// Scrolling and overscroll are both allowed only in the vertical direction.
		scrollPane.setOverscroll(false, true);
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setSmoothScrolling(true);	
		add(scrollPane).expandX().fill().padTop(padding).padLeft(padding)
				.padRight(padding).padBottom(padding);
		
		String chosenLanguage = "";
		// The per-player table name is wrapped in double quotes as an SQL identifier, with any
		// double quote in the name doubled; for a player named ab it becomes "user_ab_sights".
		String userTable = "\"user_" + String.valueOf(game.playerName).replace("\"", "\"\"") + "_sights\"";
		String sQry;
    	
    	// Every branch selects the same first ten columns in the same order because the row loop
    	// reads them by position; the extra columns serve ORDER BY, whose positions count from 1,
    	// so ORDER BY 11 sorts by the first three characters of country_ids.
    	if(sightType > 0 ) {
			sQry = "SELECT sights_default.title_en, sights_default.country_ids," +
			" sights_default.title_en, sights_default." + game.uiContext.bundle.get("localField") +
			", sights_default.sight_author, sights_default.photo," +
			" sights_default.latitude, sights_default.longitude, sights_default.visited," +
			" sights_default.pck, " +
			"SUBSTR(sights_default.country_ids,1,3), " +
			"LOWER(sights_default.title_en), " +
			"LOWER(sights_default." + game.uiContext.bundle.get("localField") + ") " + 
			" FROM sights_default, " + userTable + " WHERE sights_default.type = " + 
				sightType + " AND sights_default.title_en = " 
				+ userTable + ".title_en AND " + userTable + ".isOn = 1";
			// When pack8State is 1, user-created sights of the same type are appended with UNION,
			// which also drops duplicate rows.
			if(game.pack8State == 1) {
				chosenLanguage = game.uiContext.bundle.get("localField");			
				sQry = sQry + " UNION SELECT title_en, country_ids, title_en, "+ chosenLanguage +", " +
					"sight_author, photo, latitude, longitude, visited, pck, " +
					"SUBSTR(country_ids,1,3), " +
					"LOWER(title_en), " +
					"LOWER(" + chosenLanguage + ") " +
					" FROM sights_created WHERE type = " + sightType;
			}			
			sQry = sQry + " ORDER BY 11";
		}
    	else if(countryFilter != null) {
    		// Single quotes are doubled so the name stays inside the LIKE literal; this branch
    		// adds no ORDER BY because its rows are sorted by name after the loop.
    		String escapedCountry = countryFilter.replace("'", "''");
    		sQry = "SELECT sights_default.title_en, sights_default.country_ids," +
			" sights_default.title_en, sights_default." + game.uiContext.bundle.get("localField") +
			", sights_default.sight_author, sights_default.photo," +
			" sights_default.latitude, sights_default.longitude, sights_default.visited," +
			" sights_default.pck, " +
			"LOWER(sights_default.title_en), " +
			"LOWER(sights_default." + game.uiContext.bundle.get("localField") + ") " +
			" FROM sights_default, " + userTable + " WHERE sights_default.country_ids LIKE '%" + 
			escapedCountry + "%' " +
			" AND sights_default.title_en = " + userTable + ".title_en AND " 
					+ userTable + ".isOn = 1";
			if(game.pack8State == 1) {
				chosenLanguage = game.uiContext.bundle.get("localField");
				sQry = sQry + " UNION SELECT title_en, country_ids, title_en, "+ chosenLanguage +", " +
					"sight_author, photo, latitude, longitude, visited, pck, " +
					"LOWER(title_en), " +
					"LOWER(" + chosenLanguage + ") " +
					" FROM sights_created WHERE country_ids LIKE '%" + 
					escapedCountry + "%'";
			}			
    	}
    	else if(createdOnly) {
			chosenLanguage = game.uiContext.bundle.get("localField");
			sQry = "SELECT title_en, country_ids, title_en, "+ chosenLanguage +", " +
					"sight_author, photo, latitude, longitude, visited, pck, " +
					"SUBSTR(country_ids,1,3), " +
					"LOWER(title_en), LOWER(" + chosenLanguage + ")" +
					" FROM sights_created";
    		// Sorts by country prefix, then by the lowercase localized title, then by the
    		// lowercase English title.
    		sQry = sQry + " ORDER BY 11,13,12";
    	}
    	else {
    		sQry = "SELECT sights_default.title_en, sights_default.country_ids," +
				" sights_default.title_en, sights_default." + game.uiContext.bundle.get("localField") +
				", sights_default.sight_author, sights_default.photo," +
				" sights_default.latitude, sights_default.longitude, sights_default.visited," +
				" sights_default.pck," +
				" SUBSTR(sights_default.country_ids,1,3), " +
				"LOWER(sights_default.title_en), " +
				"LOWER(sights_default." + game.uiContext.bundle.get("localField") + ") " +
				" FROM sights_default, " + userTable + " WHERE " + 
				"sights_default.title_en = " + userTable + ".title_en AND " + userTable + ".isOn = 1";
			if(game.pack8State == 1) {
				chosenLanguage = game.uiContext.bundle.get("localField");			
				sQry = sQry + " UNION  "
					+ "SELECT title_en, country_ids, title_en, "
					+ chosenLanguage + ", sight_author, photo, latitude, longitude, visited, pck, "
					+ "SUBSTR(country_ids,1,3), "
					+ "LOWER(title_en), "
					+ "LOWER(" + chosenLanguage + ") "
					+ "FROM sights_created";
			}
			sQry = sQry + " ORDER BY 11";
    	}
    	// A single rectangle is reused for every hit test in the tap listener.
    	Rectangle tapBounds = new Rectangle();
		game.queryResult = game.database.query(sQry);
		// Each row becomes one SightButton unless its name resolves to null; in that case the row
		// is skipped before any label is added and the button is never listed.
		while (game.queryResult.next()) {
			SightButton sightBtn = new SightButton(skin, "dark-orange");
			sightBtn.left();
			String[] recCountries = game.queryResult.getString(1).split(",");
			// Only the first id in the comma-separated country list selects the flag region.
			Image flagImage = new Image(game.uiContext.tinyFlagsAtlas.findRegion(recCountries[0]));
			flagImage.setScaling(com.badlogic.gdx.utils.Scaling.fillY);
			sightBtn.add(flagImage).height(rowHeight * 0.7f).width(rowHeight);
			String localizedName;
			// The value at index 3 is preferred as the display name; a null value or one shorter
			// than 3 falls back to index 2, and when index 4 is null the name is passed through
			// resolveTitle with the value at index 9.
			localizedName = game.queryResult.getString(3);
			if (localizedName == null || localizedName.length() < 3)
				localizedName = game.queryResult.getString(2);
			if (game.queryResult.getString(4) == null)
				localizedName = game.game.sprites.resolveTitle(localizedName, game.queryResult.getInt(9));
			// The full name is stored here, before the 32-character cut and the asterisk, so
			// sorting uses the untruncated text.
			sightBtn.sightName = localizedName;
			if(localizedName == null) {
				continue;
			}
			// Names over 32 characters keep their first 31 and gain "...", so a 40-character name
			// is shown as 34 characters.
			if (localizedName.length() > 32) {
				localizedName = localizedName.substring(0, 31) + "...";
			}
			// An asterisk marks sights that list more than one country.
			if (recCountries.length > 1) {
				localizedName = localizedName + "*";
			}
			Label sightLabel = new Label(localizedName, skin, "small-semi-shine");
			sightLabel.setWrap(true);
			sightBtn.add(sightLabel).height(rowHeight).growX().left();
			// A value above zero at index 8 shows this icon in green; otherwise it uses the plain
			// medium style.
			if (game.queryResult.getInt(8) > 0) {
				Label vLabel = new Label("\u0415", skin, "icons-green");
				sightBtn.add(vLabel).height(rowHeight).spaceLeft(spacing).spaceRight(smallSpacing);
			} else {
				Label vLabel = new Label("\u0415", skin, "icons-medium");
				sightBtn.add(vLabel).height(rowHeight).spaceLeft(spacing).spaceRight(smallSpacing);
			}
			// The value at index 5 picks the icon style: 3 gold, 2 orange, 1 semi-shine, and
			// anything else medium.
			if (game.queryResult.getInt(5) == 3) {
				Label vsLabel = new Label("&", skin, "icons-gold");
				sightBtn.add(vsLabel).height(rowHeight).spaceLeft(spacing).spaceRight(smallSpacing);
			} else if (game.queryResult.getInt(5) == 2) {
				Label vsLabel = new Label("&", skin, "icons-orange");
				sightBtn.add(vsLabel).height(rowHeight).spaceLeft(spacing).spaceRight(smallSpacing);
			} else if (game.queryResult.getInt(5) == 1) {
				Label vsLabel = new Label("&", skin, "icons-semi-shine");
				sightBtn.add(vsLabel).height(rowHeight).spaceLeft(spacing).spaceRight(smallSpacing);
			} else {
				Label vsLabel = new Label("&", skin, "icons-medium");
				sightBtn.add(vsLabel).height(rowHeight).spaceLeft(spacing).spaceRight(smallSpacing);
			}
			// The N icon is dimmed unless the values at indexes 6 and 7 both exceed -200; when
			// they do, it turns cyan if index 4 holds more than two non-blank characters.
			if (!(game.queryResult.getFloat(6) > -200 && game.queryResult.getFloat(7) > -200)) {
				Label nLabel = new Label("N", skin, "icons-medium");
				sightBtn.add(nLabel).height(rowHeight).spaceLeft(spacing).padRight(spacing);
			} else {
				if(game.queryResult.getString(4) != null && game.queryResult.getString(4).trim().length() > 2) {
					Label nLabel = new Label("N", skin, "icons-cyan");
					sightBtn.add(nLabel).height(rowHeight).spaceLeft(spacing).padRight(spacing);
				} else {
					Label nLabel = new Label("N", skin, "icons-semi-shine");
					sightBtn.add(nLabel).height(rowHeight).spaceLeft(spacing).padRight(spacing);
				}
			}
			// Rows with more than two non-blank characters at index 4 end in a small button and
			// other rows in a plain 0 label; both are rowHeight wide, which the tap handler relies
			// on to locate the last column.
			if(game.queryResult.getString(4) != null && game.queryResult.getString(4).trim().length() > 2) {
				Button borderBtn = new Button(skin, "lighter-orange");
	    		Label borderLabel = new Label("-", skin, "icons-black");
				borderBtn.add(borderLabel);
	    		sightBtn.add(borderBtn).width(rowHeight).height(rowHeight).fill().spaceTop(2).spaceBottom(2);
			} else {
				Label borderLabel = new Label("0", skin, "icons-medium");
				borderLabel.setAlignment(Align.center);
	    		sightBtn.add(borderLabel).width(rowHeight).height(rowHeight);
			}
			
			// This key at index 0 is what the tap handler later passes to SightRecord.
			sightBtn.sightKey = game.queryResult.getString(0);
			sightButtons.add(sightBtn);
		}
		if(sightButtons.size > 0) {
			// Only the country list is re-sorted here, case-insensitively by the stored full name,
			// because its query has no ORDER BY.
			if (sightButtons.size > 1) {
				if(countryFilter != null) {
					Comparator<SightButton> c = new Comparator<SightButton>() {
						@Override 
						public int compare(SightButton b1, SightButton b2) { 
							return b1.sightName.toLowerCase().compareTo(b2.sightName.toLowerCase());
						}
					};
					ArraySorter.getInstance().sortList(sightButtons, c);
				}
			}
			Iterator<SightButton> it = sightButtons.iterator();
			while(it.hasNext()) {
				SightButton nextBtn = it.next();
				listTable.add(nextBtn).expandX().fill().height(rowHeight).spaceTop(2).spaceBottom(2).colspan(2);
				listTable.row();
			}
		} else {
			// The empty message goes into a new row of this table, not into listTable, so it
			// appears below the scroll pane.
			Label emptyLabel = new Label(game.uiContext.bundle.get("no_sights_in_packs"), skin, "small-semi-shine");
			row();
			add(emptyLabel);
		}
		// One listener on listTable serves every row; it finds the tapped row by comparing the tap
		// coordinates with each button's position and size.
		listTable.addListener(new  PanZoomListener() {
			@Override
			public void tap(InputEvent eventIgnored, float xCoordinate, float yCoordinate, int countTap, int tapButton) {
				game.uiContext.sounds.play(game.uiContext.sounds.clickSound);
				if (game.saveData.vibrationEnabled)
					Engine.audio.vibrate(75);
			
				// Reset first, so a tap between rows leaves nothing selected and the handler
				// returns early.
				selectedIndex = -1;
				for(int i = 0; i < sightButtons.size; i++) {
					tapBounds.set(sightButtons.get(i).getX(), 
							sightButtons.get(i).getY(),
							sightButtons.get(i).getWidth(), 
							sightButtons.get(i).getHeight() );
					if (tapBounds.contains(xCoordinate, yCoordinate)) {
						selectedIndex = i;
						break;
					}
				}
					
				if (selectedIndex < 0)
					return;

				// The record is loaded before the column test, so it sits in selectionState even
				// when only the delete popup follows.
				selectionState.resultSet = new SightRecord(
						game.uiContext.bundle.get("localField"),
						game.database,  
						sightButtons.get(selectedIndex).sightKey);
				// The last column of a row is the delete button
				tapBounds.setWidth(tapBounds.getWidth() - rowHeight);
				// After narrowing by rowHeight, the rectangle covers all but the last column; for
				// a button at x 0 that is 500 wide with rowHeight 96, taps up to x 404 edit the
				// sight and taps beyond it ask to delete it. Records with useLocalizedNames always
				// go to the editor.
				if(selectionState.resultSet.useLocalizedNames || tapBounds.contains(xCoordinate, yCoordinate)) {
					finishSelection();
				} else {
					showDeleteDialog(selectionState.resultSet);
				} 
			}
		});
	}

	/**
	 * Shows the editor built with this table and takes the table off parentStack; unlike hide, it
	 * does not reset currentScreen.
	 */
	public final void finishSelection() {
		// Open SightTableEditor
		new SightEditor2(this).show();
		// Remove scene from scene stack
		parentStack.removeActor(this);
	}

	public final void showDeleteDialog(SightRecord sight) {
		// Touch on the list stays disabled while the popup is open; Cancel re-enables it, and a
		// confirmed deletion relies on rebuild to do so.
		setTouchable(Touchable.disabled);
		
		game.popupTable = new Table();
		game.popupTable.setBackground(skin.getDrawable("shadow"));
		// The shadowed table fills the root group, so the dialog sits over the rest of the UI.
		game.popupTable.setFillParent(true);
		game.rootGroup.addActor(game.popupTable);
		Table popupContents = new Table();
		popupContents.setBackground(skin.getDrawable("medium"));
		popupContents.pad(padding);
		game.popupTable.add(popupContents);
		
		// BLOCK:  Sight name
		Table sightNameContainer = new Table();
		Label nameIcon = new Label("[", skin, "icons-orange");
		sightNameContainer.add(nameIcon).padRight(smallSpacing);
		Label sightNameLabel = new Label(sight.wikiTitle, skin, "small-soft");
		sightNameContainer.add(sightNameLabel);
		popupContents.add(sightNameContainer).padBottom(padding).padTop(padding).colspan(2);
		
		// BLOCK:  Delete?
		popupContents.row();
		Label deleteLabel = new Label(game.uiContext.bundle.get("delete") + "?", skin, "default-semi-shine");
		popupContents.add(deleteLabel).padBottom(padding * 2).colspan(2);

		TextButton cancelButton = new TextButton(game.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
		cancelButton.addListener(new ChangeListener() {				
			@SuppressWarnings("rawtypes")
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.uiContext.sounds.play(game.uiContext.sounds.clickSound);
				if (game.saveData.vibrationEnabled)
					Engine.audio.vibrate(75);
				// Cancel leaves the database untouched, clears pendingSight and closes the popup.
				pendingSight = null;
				setTouchable(Touchable.enabled);
				game.rootGroup.removeActor(game.popupTable);
				game.popupTable = null;
			}
		});

		final TextButton okButton = new TextButton(game.uiContext.bundle.get("OK"), skin, "red-small");
		okButton.addListener(new ChangeListener() {				
			@SuppressWarnings("rawtypes")
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.uiContext.sounds.play(game.uiContext.sounds.clickSound);
				if (game.saveData.vibrationEnabled)
					Engine.audio.vibrate(75);
				// Records which sight rebuild must remove, then locks the popup and hides both
				// buttons so the deletion cannot be started twice while the wait text is shown.
				pendingSight = sight;
				popupContents.setTouchable(Touchable.disabled);
				deleteLabel.setText(game.uiContext.bundle.get("wait"));
				okButton.setVisible(false);
				cancelButton.setVisible(false);
				if (deleter == null)
					deleter = new SightImageManager(game, parentStack, SightPickerTable.this, null);
				// The photo is taken from the record the tap handler stored, which is the same
				// record passed in as sight.
				deleter.deleteSight(sight, selectionState.resultSet.photo);
			}
		});
		popupContents.row();
		// Each button takes half of the width left after four paddings and one spacing; with width
		// 1200 that is (1200 - 200 - 10) / 2 = 495.
		popupContents.add(okButton).height(buttonSize * 2).width((contentWidth - padding * 4
				- spacing) / 2).padRight(spacing).fill();
		popupContents.add(cancelButton).height(buttonSize * 2).width((contentWidth - padding * 4
				- spacing) / 2).fill();
	}

	@Override
	public void onRefresh() {}
	
	/**
	 * Row button that carries the key used to load the record and the full name used for sorting.
	 */
	public class SightButton extends Button {
		public String sightKey;
		public String sightName;
		public SightButton(Skin skin, String styleName) {
			super(skin, styleName);
		}
	}

	// Screen's and Refreshable's members under this table's names (above).
	@Override
	public void goBack() {
		// Back behaves like the close button but without the click sound or vibration.
		hide();
	}

	@Override
	public void render(float delta) {
		// Rendering is the per-frame clear, act and draw done in update.
		update(delta);
	}

	@Override
	public void showMessage(String message) {
		// Messages go to onStringEvent, which ignores them.
		onStringEvent(message);
	}

	@Override
	public void refresh() {
		// An outside refresh request runs the full rebuild, including removal of any pending
		// sight.
		rebuild();
	}

	@Override
	public void pause() {
		// pause and resume forward to onAttach and onDetach, and the keyboard hooks forward to
		// onNotify and onRefresh; all four targets are empty, so these calls have no effect.
		onAttach();
	}

	@Override
	public void resume() {
		onDetach();
	}

	@Override
	public void onKeyboardShown() {
		onNotify();
	}

	@Override
	public void onKeyboardHidden() {
		onRefresh();
	}
}
