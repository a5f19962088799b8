package unnamed;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileSystemView;

/**
 * Panel that finds, saves, renames and deletes a sight's image across storage locations, and shows
 * the dialogs those actions need. Every dialog puts its table in screenState.popupTable. Every
 * close path sets that field back to null and re-enables the visible children of contentStack.
 */
public class SightPanel {
	
	public GameScreen2 screenState;
	public ScreenCallback callbacks;
	public Refreshable listener;
	public Skin skin;
	public SightRecord sight;
	
	/**
	 * Field initializers run in declaration order, so baseSize must stay above the sizes derived
	 * from it. With baseSize 960: tinySpace is 8, padding 40, smallPadding 20 and buttonUnit 48.
	 * buttonHeight is 76, since 48*1.6 = 76.8 is cut to an int. All of these are integer
	 * divisions, so a baseSize under 120 makes tinySpace 0.
	 */
	public int baseSize = GameHolder.settings.getWidth();
	public int sizeScale = GameHolder.settings.getHeight();
	public final int tinySpace = baseSize/120;
	public final int padding = baseSize/24;
	public final int smallPadding = baseSize/48;
	public final int buttonUnit = baseSize/20;
	public final int buttonHeight = (int)(buttonUnit*1.6f);
	public Stack contentStack;
	
	/**
	 * listener may be null; every refresh in this class checks for that first.
	 */
	public SightPanel(GameScreen2 screenState,
		Stack primaryStack,
		Refreshable listener,
		ScreenCallback callback) {
		///Object parameters
		this.screenState = screenState;
		this.callbacks = callback;
		this.skin = screenState.uiContext.skin;
		this.contentStack = primaryStack;
		this.listener = listener;
		// The storage helper is registered only when game data already exists. The dialogs and
		// retry paths attach again before they rely on it.
		if (screenState.game.gameData != null)
			screenState.game.gameData.attach(this);//Make sure we're registered
	}

	///Looks for the sight image, falling back from the storage roots (3) to internal (2), local (1) and none (0),
	///and records the found state in sight.photo
	public void advanceSightState(int state)
	{
		// Each level that finds no file recurses one level down, so the search always ends at
		// state 0 after at most four calls. Any other state leaves sight.photo unchanged.
		// this.sight must be set before the call.
		switch (state)
		{
		case 3:///Image on one of the storage roots
		{
			///Collect the possible root folders
			boolean found = false;
			// The root list is built fresh on every call, the same way as in resolveSight and
			// renameSight.
			ArrayList<String> roots = new ArrayList<String>();
			switch (GameHolder.preferences.getType()) {
			case Android:
				try
				{
					// Anything thrown by getRoots, errors included, is rethrown as
					// StorageException. The method declares no checked exceptions, so that type is
					// unchecked and reaches the caller.
					for (String rootPath : screenState.game.gameData.getRoots())
					{
						///Skips emulated storage paths that are not the sdcard
						if (rootPath.toLowerCase().contains("emulated") && !rootPath.toLowerCase().contains("sdcard")) continue;
						// The slash is appended because the asset path below is concatenated
						// straight onto the root. The check is lower-cased, so
						// "/storage/Emulated/0" is skipped, while "/storage/ABCD-1234" becomes
						// "/storage/ABCD-1234/".
						roots.add(rootPath+"/");
					}
				} catch (Throwable e) {
					throw new StorageException("Error getting StorageHelper: AndroidStorageHelper", e);
				}
				break;
			case Desktop:
				FileSystemView fsv = FileSystemView.getFileSystemView();
				// listRoots paths already end with a separator, for example "D:\", so nothing is
				// appended. Any root whose absolute path contains an upper-case C is left out.
				File[] paths = File.listRoots();
				for(File path:paths)
				{
					if (path.getAbsolutePath().contains("C")) continue;
					roots.add(path.getAbsolutePath());
				}
				break;
			default:
				break;
			}

			// Only the first root holding the file counts; the loop stops there.
			for (String root : roots)
			{
				// Type 8 sights are stored under their lower-cased title, all others under
				// sourceId. For example, title "Old Mill" gives "old mill.jpg". The lookups,
				// deletes and saves in this class keep that split.
				if (sight.type != 8) {
					if (GameHolder.sprites.absolute(root+"GeoAssets/sights/"+sight.sourceId+".jpg").exists())
					{
						///Found on this root
						resolveSight(sight, 2);
						// photo is assigned after resolveSight returns, so any value written
						// during that call is replaced by 3.
						sight.photo = 3;
						found = true;
						break;
					}
				} else {
					if (GameHolder.sprites.absolute(root+"GeoAssets/sights/"+sight.title.toLowerCase()+".jpg").exists())
					{
						///Found on this root
						resolveSight(sight, 2);
						sight.photo = 3;
						found = true;
						break;
					}
				}
			}

			///Not on any root, try the internal storage
			if (!found) {
				// An empty root list also lands here, for example on platforms other than Android
				// and Desktop.
				advanceSightState(2);
			}
			return;
		}
		case 2:///Image in the internal storage
		{
			if (sight.type != 8)
			{
				if (!GameHolder.sprites.local("GeoAssets/sights/"+sight.sourceId+".jpg").exists())
				{
					advanceSightState(1);
					return;
				}
			}
			else
			{
				if (!GameHolder.sprites.local("GeoAssets/sights/"+sight.title.toLowerCase()+".jpg").exists())
				{
					advanceSightState(1);
					return;
				}
			}
			// photo is set after resolveSight returns, so any value written during that call is
			// replaced by 2.
			resolveSight(sight, 3);
			sight.photo = 2;
			break;
		}
		case 1:///Image in the local storage
		{
			if (sight.type != 8)
			{
				// Local files sit under "sights/" with no GeoAssets prefix.
				if (!GameHolder.sprites.local("sights/"+sight.sourceId+".jpg").exists())
				{
					advanceSightState(0);
					return;
				}
			}
			else
			{
				if (!GameHolder.sprites.local("sights/"+sight.title.toLowerCase()+".jpg").exists())
				{
					advanceSightState(0);
					return;
				}
			}
			
			resolveSight(sight, 2);
			resolveSight(sight, 3);
			// Assigned last, so whatever the two resolveSight calls wrote into photo is replaced
			// by 1.
			sight.photo = 1;
			break;
		}
		case 0:///No stored image
		{
			resolveSight(sight, 2);
			resolveSight(sight, 3);
			// Assigned last, so whatever the two resolveSight calls wrote into photo is replaced
			// by 0.
			sight.photo = 0;
			break;
		}
		default:
			break;
		}
	}
	
	///Deletes the sight image from the storage roots (3) or the internal storage (2); state 0 only refreshes the listener
	public void resolveSight(SightRecord sight, int state)
	{
		// The record is stored first. advanceSightState, the dialogs and their listeners all read
		// this.sight later.
		this.sight = sight;
		switch (state)
		{
		// This branch always returns, so the shared refresh at the end runs only for states 2 and
		// 0. Here the listener is refreshed only after a successful delete.
		case 3:///Delete the image from the first storage root that has it
		{
			///Collect the possible root folders
			ArrayList<String> roots = new ArrayList<String>();
			switch (GameHolder.preferences.getType()) {
			case Android:
				try
				{
					for (String rootPath : screenState.game.gameData.getRoots())
					{
						///Skips emulated storage paths that are not the sdcard
						if (rootPath.toLowerCase().contains("emulated") && !rootPath.toLowerCase().contains("sdcard")) continue;
						roots.add(rootPath+"/");
					}
				} catch (Throwable e) {
					throw new StorageException("Error getting StorageHelper: AndroidStorageHelper", e);
				}
				break;
			case Desktop:
				FileSystemView fsv = FileSystemView.getFileSystemView();
				File[] paths = File.listRoots();
				for(File path:paths)
				{
					if (path.getAbsolutePath().contains("C")) continue;
					roots.add(path.getAbsolutePath());
				}
				break;
			default:
				break;
			}

			// Stays null when no root has the file, which ends the call with no refresh.
			FileHandle sightFile = null;
			for (String root : roots)
			{
				FileHandle candidate;
				if (this.sight.type != 8) {
					candidate = GameHolder.sprites.absolute(root+"GeoAssets/sights/"+this.sight.sourceId+".jpg");
				} else {
					candidate = GameHolder.sprites.absolute(root+"GeoAssets/sights/"+this.sight.title.toLowerCase()+".jpg");
				}
				if (candidate.exists()) {
					sightFile = candidate;
					break;
				}
			}
			///Nothing to delete
			if (sightFile == null) return;

			try
			{
				// delete() reports failure by returning false rather than throwing, so a refused
				// delete and a thrown exception reach the same fallback.
				if (sightFile.delete())
				{
					///Clear the sight's owner both locally and in the database
					clearSightRecord();
					advanceSightState(3);
					if (listener != null) listener.refresh();
					return;
				}
				// With no game data, neither the dialog nor the retry happens and the image stays.
				if (screenState.game.gameData != null) {
					screenState.game.gameData.attach(this);//Make sure we're registered
					if (screenState.game.gameData.needsRootSelection()) {
						///Ask which root to delete from
						showDeleteRootDialog();
					} else {
						///Retry through the storage helper
						if (this.sight.type != 8) {
							// Concatenating with "" turns sourceId into the string key the helper
							// takes.
							screenState.game.gameData.retryWrite(""+this.sight.sourceId);
						} else {
							screenState.game.gameData.retryWrite(this.sight.title.toLowerCase());
						}
					}
				}
				return;
			} catch(Exception e) {
				e.printStackTrace();
				if (screenState.game.gameData != null) {
					screenState.game.gameData.attach(this);//Make sure we're registered
					if (screenState.game.gameData.needsRootSelection()) {
						///Ask which root to delete from
						showDeleteRootDialog();
					} else {
						///Retry through the storage helper
						if (this.sight.type != 8) {
							screenState.game.gameData.retryWrite(""+this.sight.sourceId);
						} else {
							screenState.game.gameData.retryWrite(this.sight.title.toLowerCase());
						}
					}
				}
				return;
			}
		}
		case 2:///Delete the image from the internal storage
		{
			boolean deleted;
			if (sight.type != 8) {
				// exists() is checked first, so a missing file counts as not deleted. The record
				// is then left alone, but the listener is still refreshed below.
				deleted = GameHolder.sprites.local("GeoAssets/sights/"+this.sight.sourceId+".jpg").exists()
						&& GameHolder.sprites.local("GeoAssets/sights/"+this.sight.sourceId+".jpg").delete();
			} else {
				deleted = GameHolder.sprites.local("GeoAssets/sights/"+this.sight.title.toLowerCase()+".jpg").exists()
						&& GameHolder.sprites.local("GeoAssets/sights/"+this.sight.title.toLowerCase()+".jpg").delete();
			}

			if (deleted) {
				///Clear the sight's owner both locally and in the database
				clearSightRecord(); 
				advanceSightState(3);
			}
			break;
		}
		case 0://Only refresh the listener
		{
			break;
		}
		default:
			// Unknown states return without touching the record or refreshing.
			return;
		}
		if (listener == null) return;///We bother nobody by calling refresh if listener is NULL
		listener.refresh();
	}

	public void clearSightRecord()
	{
		///Remove the shortName
		this.sight.shortName = null;
		// Single quotes are doubled as in an SQL string literal: "St. Mary's" is passed as "St.
		// Mary''s". The local shortName is cleared before the database call.
		this.screenState.database.updateSightOwner(null, this.sight.title.replace("'", "''"));
	}

	/**
	 * The old file is looked up by oldTitle exactly as given, while the new name is the
	 * lower-cased current title, so callers pass the name as it is on disk. Only states 3 and 2 do
	 * anything.
	 */
	public void renameSight(String oldTitle, SightRecord sight, int state)
	{
		this.sight = sight;
		String newTitle = sight.title.toLowerCase();
		switch (state)
		{
		case 3:///Rename on the first storage root that has the old image
		{
			///Collect the possible root folders
			ArrayList<String> roots = new ArrayList<String>();
			switch (GameHolder.preferences.getType()) {
			case Android:
				try
				{
					for (String rootPath : screenState.game.gameData.getRoots())
					{
						///Skips emulated storage paths that are not the sdcard
						if (rootPath.toLowerCase().contains("emulated") && !rootPath.toLowerCase().contains("sdcard")) continue;
						roots.add(rootPath+"/");
					}
				} catch (Throwable e) {
					throw new StorageException("Error getting StorageHelper: AndroidStorageHelper", e);
				}
				break;
			case Desktop:
				FileSystemView fsv = FileSystemView.getFileSystemView();
				File[] paths = File.listRoots();
				for(File path:paths)
				{
					if (path.getAbsolutePath().contains("C")) continue;
					roots.add(path.getAbsolutePath());
				}
				break;
			default:
				break;
			}

			for (String root : roots)
			{
				// Only the first root holding the old file is renamed. The loop breaks after it
				// whether or not the move worked.
				if (GameHolder.sprites.absolute(root+"GeoAssets/sights/"+oldTitle+".jpg").exists())
				{
					try
					{
						GameHolder.sprites.absolute(root+"GeoAssets/sights/"+oldTitle+".jpg").moveTo(GameHolder.sprites.absolute(root+"GeoAssets/sights/"+newTitle+".jpg"));
						// The new file is checked after moveTo, so a move that returns without
						// producing it takes the same fallback as a thrown exception.
						if (GameHolder.sprites.absolute(root+"GeoAssets/sights/"+newTitle+".jpg").exists()) {
							///Re-check where the image is now
							advanceSightState(3);
							if (listener != null) listener.refresh();
						} else {
							if (screenState.game.gameData != null) {
								screenState.game.gameData.attach(this);//Make sure we're registered
								if (screenState.game.gameData.needsRootSelection()) {
									///Ask which root to rename on
									showRenameRootDialog(oldTitle);
								} else {
									///Retry through the storage helper
									screenState.game.gameData.retryRename(oldTitle, newTitle);
								}
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
						if (screenState.game.gameData != null) {
							screenState.game.gameData.attach(this);//Make sure we're registered
							if (screenState.game.gameData.needsRootSelection()) {
								///Ask which root to rename on
								showRenameRootDialog(oldTitle);
							} else {
								///Retry through the storage helper
								screenState.game.gameData.retryRename(oldTitle, newTitle);
							}
						}
					}
					break;
				}
			}
			break;
		}
		case 2:///Rename in the internal storage
		{
			// No file under the old name means no move and no refresh.
			if (GameHolder.sprites.local("GeoAssets/sights/"+oldTitle+".jpg").exists())
			{
				try
				{
					GameHolder.sprites.local("GeoAssets/sights/"+oldTitle+".jpg").moveTo(GameHolder.sprites.local("GeoAssets/sights/"+newTitle+".jpg"));
				} catch(Exception e) {
					e.printStackTrace();
				}
				if (listener != null) listener.refresh();
			}	
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Desktop writes at once, and Android hands the pixmap to the save dialog. iOS and other
	 * platforms only resolve a handle and write nothing.
	 */
	public void saveSightImage(SightRecord snappedSight, Pixmap pixmap)
	{
		this.sight = snappedSight;
		switch (GameHolder.preferences.getType()) {
		case Desktop:
			///Write straight to D:/GeoAssets/sights/
			try 
			{
				FileHandle writeLoc = null;
				if (sight.type != 8) {
					// The folder is created when missing, and an older image is deleted before the
					// new one is written.
					FileHandle sightPath = GameHolder.sprites.absolute("D:/GeoAssets/sights/");
					if (!sightPath.exists()) sightPath.mkdirs();
					writeLoc = GameHolder.sprites.absolute("D:/GeoAssets/sights/"+this.sight.sourceId+".jpg");
					if (writeLoc.exists()) writeLoc.delete();
				} else {
					FileHandle sightPath = GameHolder.sprites.absolute("D:/GeoAssets/sights/");
					if (!sightPath.exists()) sightPath.mkdirs();
					writeLoc = GameHolder.sprites.absolute("D:/GeoAssets/sights/"+this.sight.title.toLowerCase()+".jpg");
					if (writeLoc.exists()) writeLoc.delete();
				}
				// The pixmap is disposed only after a successful write. If writeImageFile throws,
				// the exception is printed, the pixmap stays undisposed and the owner record is
				// not updated.
				writeImageFile(writeLoc, pixmap);
				pixmap.dispose();
				updateSightRecord();///Set the sight's owner both locally and in the database
				if (listener != null) listener.refresh();
			} catch (Exception ce)
			{
				ce.printStackTrace();
				showWriteError(ce);
				
			}
			break;
		case Android:
			///Collect the possible root folders
			ArrayList<String> roots = new ArrayList<String>();
			try
			{
				for (String rootPath : screenState.game.gameData.getRoots())
				{
					///Skips emulated storage paths that are not the sdcard
					if (rootPath.toLowerCase().contains("emulated") && !rootPath.toLowerCase().contains("sdcard")) continue;
					roots.add(rootPath+"/");
				}
			} catch (Throwable e) {
				// The message is queued before the throw, since the throw leaves the method.
				showDiskDeniedMessage();
				throw new StorageException("Error getting StorageHelper: AndroidStorageHelper", e);
			}
			///Let the user pick where to save
			showSaveLocationDialog(roots, pixmap);
			// The pixmap stays alive here; the dialog and its retries use it after this method
			// returns.
			break;
		case iOS:
			///Only resolves the handle
			FileHandle writeLoc = GameHolder.sprites.external("GeoAssets/sights/"+this.sight.title.toLowerCase()+".jpg");
			break;
		default:
			///Only resolves the handle
			writeLoc = GameHolder.sprites.internal("GeoAssets/portraits/"+this.sight.title.toLowerCase()+".jpg");
			break;
		}
	}
	
	public void showDiskDeniedMessage() 
	{
		showMessage(screenState.uiContext.bundle.get("disk_info_denied"));
	}

	/**
	 * Any earlier popup is removed first, so at most one popupTable sits in rootGroup. Only
	 * children visible at that moment are disabled.
	 */
	public final void showMessage(String message)
	{
		///Clear the previous dialog if any
		if (screenState.popupTable != null) screenState.rootGroup.removeActor(screenState.popupTable);
		///Make the content untouchable while the dialog is shown
		for (Actor child:contentStack.getChildren())
			if (child.isVisible()) child.setTouchable(Touchable.disabled);
		///Shadow table covering the whole screen
		screenState.popupTable = new Table();
		screenState.popupTable.setBackground(skin.getDrawable("shadow"));
		screenState.popupTable.setFillParent(true);
		screenState.rootGroup.addActor(screenState.popupTable);
		///Dialog body
		Table selectTable = new Table();
		selectTable.setBackground(skin.getDrawable("medium"));
		selectTable.pad(padding);
		screenState.popupTable.add(selectTable).growX().padRight(padding).padLeft(padding);
		
		Label textIn = new Label(message, skin, "default-more-lighter");
		textIn.setWrap(true);
		selectTable.add(textIn).expandX().fill().padBottom(padding);
		selectTable.row();

		final Button okButton = new TextButton(screenState.uiContext.bundle.get("OK"), skin, "orange-tinted-caps");
		
		okButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				
				///Make the content touchable again
				for (Actor child:contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Re-check where the image is now
				advanceSightState(3);
				if (listener != null) listener.refresh();
			}
		});
		selectTable.add(okButton).height(2*buttonHeight).expandX().fill();
	}

	/**
	 * Opened when a delete needs a storage root. OK hands the delete to the storage helper; Cancel
	 * only re-checks the image.
	 */
	public final void showDeleteRootDialog() 
	{
		///Register with the storage helper
		screenState.game.gameData.attach(this);
		///Clear the previous dialog if any
		if (screenState.popupTable != null) screenState.rootGroup.removeActor(screenState.popupTable);
		///Make the content untouchable while the dialog is shown
		for (Actor child : contentStack.getChildren())
			if (child.isVisible()) child.setTouchable(Touchable.disabled);
		///Shadow table covering the whole screen
		screenState.popupTable = new Table();
		screenState.popupTable.setBackground(skin.getDrawable("shadow"));
		screenState.popupTable.setFillParent(true);
		screenState.rootGroup.addActor(screenState.popupTable);
		///Dialog body
		Table selectTable = new Table();
		selectTable.setBackground(skin.getDrawable("medium"));
		selectTable.pad(padding);
		screenState.popupTable.add(selectTable).growX().padRight(padding).padLeft(padding);
		
		Label textIn = new Label(screenState.uiContext.bundle.get("select_sd_root_to_delete"), skin, "default-more-lighter");
		textIn.setWrap(true);
		// colspan 2 lets the text span the OK and Cancel cells of the next row.
		selectTable.add(textIn).expandX().fill().padBottom(padding).colspan(2);
		selectTable.row();
		
		final Button okButton = new TextButton(screenState.uiContext.bundle.get("OK"), skin, "orange-tinted-caps");
		
		okButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				
				///Make the content touchable again
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Retry through the storage helper
				if (sight.type != 8) {
					screenState.game.gameData.retryWrite(""+sight.sourceId);
				} else {
					screenState.game.gameData.retryWrite(sight.title.toLowerCase());
				}
			}
		});
		selectTable.add(okButton).height(2*buttonHeight).expandX().fill().padRight(smallPadding);
		///Cancel the action
		Button cancelButton = new TextButton(screenState.uiContext.bundle.get("Cancel"), skin, "lighter-caps");
		cancelButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				
				///Make the content touchable again
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Re-check where the image is now
				advanceSightState(3);
				if (listener != null) listener.refresh();
			}
		});
		selectTable.add(cancelButton).height(2*buttonHeight).expandX().fill();
	}

	/**
	 * Rename counterpart of showDeleteRootDialog. oldTitle is final so the OK listener can use it
	 * after this method returns.
	 */
	public void showRenameRootDialog(final String oldTitle)
	{
		///Register with the storage helper
		screenState.game.gameData.attach(this);
		
		///Clear the previous dialog if any
		if (screenState.popupTable != null) screenState.rootGroup.removeActor(screenState.popupTable);
		///Make the content untouchable while the dialog is shown
		for (Actor child : contentStack.getChildren())
			if (child.isVisible()) child.setTouchable(Touchable.disabled);
		///Shadow table covering the whole screen
		screenState.popupTable = new Table();
		screenState.popupTable.setBackground(skin.getDrawable("shadow"));
		screenState.popupTable.setFillParent(true);
		screenState.rootGroup.addActor(screenState.popupTable);
		///Dialog body
		Table selectTable = new Table();
		selectTable.setBackground(skin.getDrawable("medium"));
		selectTable.pad(padding);
		screenState.popupTable.add(selectTable).growX().padRight(padding).padLeft(padding);
		
		Label textIn = new Label(screenState.uiContext.bundle.get("select_sd_root_to_rename"), skin, "default-more-lighter");
		textIn.setWrap(true);
		selectTable.add(textIn).expandX().fill().padBottom(padding).colspan(2);
		selectTable.row();

		final Button okButton = new TextButton(screenState.uiContext.bundle.get("OK"), skin, "orange-tinted-caps");
		
		okButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				
				///Make the content touchable again
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				// The new name is read from sight.title at click time, not when the dialog opened.
				screenState.game.gameData.retryRename(oldTitle, sight.title.toLowerCase());
			}
		});
		selectTable.add(okButton).height(2*buttonHeight).expandX().fill().padRight(smallPadding);
		///Cancel the action
		Button cancelButton = new TextButton(screenState.uiContext.bundle.get("Cancel"), skin, "lighter-caps");
		cancelButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				
				///Make the content touchable again
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Re-check where the image is now
				advanceSightState(3);
				if (listener != null) listener.refresh();
			}
		});
		selectTable.add(cancelButton).height(2*buttonHeight).expandX().fill();
	}
	
	/**
	 * Cancel goes back to the location list with the same roots and pixmap instead of just
	 * closing.
	 */
	public final void showWriteRootDialog(final ArrayList<String> roots, final Pixmap pixmap) {
		///Clear the previous dialog if any
		if (screenState.popupTable != null) screenState.rootGroup.removeActor(screenState.popupTable);
		///Make the content untouchable while the dialog is shown
		for (Actor child : contentStack.getChildren())
			if (child.isVisible()) child.setTouchable(Touchable.disabled);
		///Shadow table covering the whole screen
		screenState.popupTable = new Table();
		screenState.popupTable.setBackground(skin.getDrawable("shadow"));
		screenState.popupTable.setFillParent(true);
		screenState.rootGroup.addActor(screenState.popupTable);
		///Dialog body
		Table selectTable = new Table();
		selectTable.setBackground(skin.getDrawable("medium"));
		selectTable.pad(padding);
		screenState.popupTable.add(selectTable).growX().padRight(padding).padLeft(padding);
		
		Label textIn = new Label(screenState.uiContext.bundle.get("select_sd_root_to_write"), skin, "default-more-lighter");
		textIn.setWrap(true);
		selectTable.add(textIn).expandX().fill().padBottom(padding).colspan(2);
		selectTable.row();

		final Button okButton = new TextButton(screenState.uiContext.bundle.get("OK"), skin, "orange-tinted-caps");
		
		okButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				
				///Make the content touchable again
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Retry through the storage helper
				if (sight.type != 8) {
					screenState.game.gameData.retrySave(""+sight.sourceId, pixmap);
				} else {
					screenState.game.gameData.retrySave(sight.title.toLowerCase(), pixmap);
				}
			}
		});
		selectTable.add(okButton).height(2*buttonHeight).expandX().fill().padRight(smallPadding);
		///Cancel the action
		Button cancelButton = new TextButton(screenState.uiContext.bundle.get("Cancel"), skin, "lighter-caps");
		cancelButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				///Make the content touchable again
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Reopen the save dialog
				reopenSaveDialog(SightPanel.this, roots, pixmap);
			}
		});
		selectTable.add(cancelButton).height(2*buttonHeight).expandX().fill();		
	}
	
	/**
	 * Lists one button per root plus one for internal storage. Each button writes the pixmap as
	 * JPEG through the storage helper.
	 */
	public final void showSaveLocationDialog(final ArrayList<String> roots, final Pixmap pixmap)
	{
		///Now lets make everything untouchable
		for (Actor child : contentStack.getChildren())
			if (child.isVisible()) child.setTouchable(Touchable.disabled);
		//Create the black transparent table that will cover everything
		screenState.popupTable = new Table();
		screenState.popupTable.setBackground(skin.getDrawable("shadow"));
		screenState.popupTable.setFillParent(true);
		screenState.popupTable.pad(padding);
		screenState.rootGroup.addActor(screenState.popupTable);
		//Create table for buttons
		Table buttons = new Table();
		buttons.setBackground(skin.getDrawable("medium"));
		buttons.pad(padding);
		screenState.popupTable.add(buttons).expandX().fill();
		
		Label premiumText = new Label(screenState.uiContext.bundle.get("Where_save"), skin, "default-semi-shine");
		premiumText.setAlignment(Align.center);
		premiumText.setWrap(true);		
		buttons.add(premiumText).expandX().fill().padBottom(padding);
		buttons.row();

		///One button per storage root
		for (int index = 0; index < roots.size(); index++)
		{
			final String root = roots.get(index);
			Button external = new Button(skin, "lighter-orange");
			Label address = new Label("L", skin, "icons-gold");
			external.add(address).spaceRight(tinySpace);
			// The index is shown only when there is more than one root, since every root button
			// shows the same folder text.
			if (roots.size() > 1) {
				address = new Label("("+index+")", skin, "default-soft");
				external.add(address);
			}
			address = new Label("/GeoAssets/sights/", skin, "default-shine");
			external.add(address).padRight(padding);
			///Number of files already in the folder
			address = new Label("["+GameHolder.sprites.absolute(root+"GeoAssets/sights/").list().length+"]", skin, "default-orange");
			external.add(address);
			
			external.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					///Sound first
					screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
					if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
					///Write to a temporary file first, then replace the old image with it
					try
					{
						FileHandle writeLoc = null;
						FileHandle tempLoc = null;
						if (sight.type != 8)
						{
							FileHandle sightPath = GameHolder.sprites.absolute(root+"GeoAssets/sights/");
							if (!sightPath.exists()) sightPath.mkdirs();
							writeLoc = GameHolder.sprites.absolute(root+"GeoAssets/sights/"+sight.sourceId+".jpg");
							// The "_new" file is written completely before the old image is
							// deleted, so a failed write leaves the old image in place. A leftover
							// temp file from an earlier attempt is removed first.
							tempLoc = GameHolder.sprites.absolute(root+"GeoAssets/sights/"+sight.sourceId+"_new.jpg");
							if (tempLoc.exists()) tempLoc.delete();
						} else {
							FileHandle sightPath = GameHolder.sprites.absolute(root+"GeoAssets/sights/");
							if (!sightPath.exists()) sightPath.mkdirs();
							writeLoc = GameHolder.sprites.absolute(root+"GeoAssets/sights/"+sight.title.toLowerCase()+".jpg");
							tempLoc = GameHolder.sprites.absolute(root+"GeoAssets/sights/"+sight.title.toLowerCase()+"_new.jpg");
							if (tempLoc.exists()) tempLoc.delete();
						}
						
						OutputStream out = tempLoc.write(false);
						try {
							screenState.game.gameData.writeImage(out, pixmap);
							out.flush();
						} finally {
							out.close();
						}
						if (writeLoc.exists()) writeLoc.delete();
						if (!tempLoc.file().renameTo(writeLoc.file()))
							throw new IOException("Could not rename "+tempLoc.path());
						updateSightRecord();///Set the sight's owner both locally and in the database

						///Hide the dialog
						screenState.rootGroup.removeActor(screenState.popupTable);
						screenState.popupTable = null;
						
						///Make the content touchable again
						for (Actor child : contentStack.getChildren())
							if (child.isVisible()) child.setTouchable(Touchable.enabled);
						///Re-check where the image is now
						advanceSightState(3);
						if (listener != null) listener.refresh();
					} catch (Exception ce)
					{
						ce.printStackTrace();
						// With no game data, the exception is only printed and the dialog stays
						// open.
						if (screenState.game.gameData != null)
						{
							// When a root must be chosen, reopenWriteRoot replaces this dialog
							// with the root picker. Otherwise the dialog is closed and the save is
							// handed to the storage helper.
							if (screenState.game.gameData.needsRootSelection())
							{
								///Ask what root to write to
								reopenWriteRoot(SightPanel.this, roots, pixmap);
							} else {
								///Hide the dialog
								screenState.rootGroup.removeActor(screenState.popupTable);
								screenState.popupTable = null;
								
								///Make the content touchable again
								for (Actor child : contentStack.getChildren())
									if (child.isVisible()) child.setTouchable(Touchable.enabled);
								///Retry through the storage helper
								if (sight.type != 8) {
									screenState.game.gameData.retrySave(""+sight.sourceId, pixmap);
								} else {
									screenState.game.gameData.retrySave(sight.title.toLowerCase(), pixmap);
								}
							}
						}
					}
				}
			});
			
			buttons.add(external).expandX().height(2*buttonHeight).fill().spaceBottom(smallPadding);
			buttons.row();
		}
		///Internal storage button, always last
		Button internal = new Button(skin, "lighter-orange");
		// Internal storage is always offered last, below the roots.
		Label address = new Label("T", skin, "icons-gold");
		internal.add(address).spaceRight(tinySpace);
		if (sight.type != 8)
		{
			address = new Label("/GeoAssets/sights/", skin, "default-shine");
			internal.add(address).padRight(padding);
			address = new Label("["+GameHolder.sprites.local("/GeoAssets/sights/").list().length+"]", skin, "default-orange");
		} else {
			address = new Label("/GeoAssets/sights/", skin, "default-shine");
			internal.add(address).padRight(padding);
			address = new Label("["+GameHolder.sprites.local("/GeoAssets/sights/").list().length+"]", skin, "default-orange");
		}
		internal.add(address);
		
		internal.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Write to a temporary file first, then replace the old image with it
				try
				{
					FileHandle writeLoc = null;
					FileHandle tempLoc = null;
					if (sight.type != 8)
					{
						FileHandle sightPath = GameHolder.sprites.local("/GeoAssets/sights/");
						if (!sightPath.exists()) sightPath.mkdirs();
						writeLoc = GameHolder.sprites.local("/GeoAssets/sights/"+sight.sourceId+".jpg");
						// Same temp-then-replace order as the root buttons, so a failed write
						// leaves the old internal image in place.
						tempLoc = GameHolder.sprites.local("/GeoAssets/sights/"+sight.sourceId+"_new.jpg");
						if (tempLoc.exists()) tempLoc.delete();
					} else {
						FileHandle sightPath = GameHolder.sprites.local("/GeoAssets/sights/");
						if (!sightPath.exists()) sightPath.mkdirs();
						writeLoc = GameHolder.sprites.local("/GeoAssets/sights/"+sight.title.toLowerCase()+".jpg");
						tempLoc = GameHolder.sprites.local("/GeoAssets/sights/"+sight.title.toLowerCase()+"_new.jpg");
						if (tempLoc.exists()) tempLoc.delete();
					}
					OutputStream out = tempLoc.write(false);
					screenState.game.gameData.writeImage(out, pixmap);
					out.flush();
					out.close();
					if (writeLoc.exists()) writeLoc.delete();
					tempLoc.file().renameTo(writeLoc.file());
					updateSightRecord();///Set the sight's owner both locally and in the database

					///Hide the dialog
					screenState.rootGroup.removeActor(screenState.popupTable);
					screenState.popupTable = null;
					
					///Make the content touchable again
					for (Actor child : contentStack.getChildren())
						if (child.isVisible()) child.setTouchable(Touchable.enabled);
					///Re-check where the image is now
					advanceSightState(3);
					if (listener != null) listener.refresh();
				} catch (Exception ce)
				{
					ce.printStackTrace();
					if (screenState.game.gameData != null)
					{
						if (screenState.game.gameData.needsRootSelection())
						{
							///Ask what root to write to
							reopenWriteRoot(SightPanel.this, roots, pixmap);
						} else {
							///Hide the dialog
							screenState.rootGroup.removeActor(screenState.popupTable);
							screenState.popupTable = null;
							
							///Make the content touchable again
							for (Actor child : contentStack.getChildren())
								if (child.isVisible()) child.setTouchable(Touchable.enabled);
							///Retry through the storage helper
							if (sight.type != 8) {
								screenState.game.gameData.retrySave(""+sight.sourceId, pixmap);
							} else {
								screenState.game.gameData.retrySave(sight.title.toLowerCase(), pixmap);
							}
						}
					}
				}
			}
		});
		
		buttons.add(internal).expandX().height(2*buttonHeight).fill().spaceBottom(smallPadding);
		buttons.add().height(2*padding);
		buttons.row();
		///Cancel the action
		Button cancelButton = new TextButton(screenState.uiContext.bundle.get("Cancel"), skin, "orange-tinted-caps");
		cancelButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Make the content touchable again
				contentStack.setTouchable(Touchable.enabled);
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				///Re-check where the image is now
				advanceSightState(3);
				if (listener != null) listener.refresh();
			}
		});
		buttons.add(cancelButton).height(2*buttonHeight).expandX().fill();
	}

	public void showWriteError(Exception ce)
	{
		// Matches either the errno name or the phrase "no space", in any case. A null message
		// gets the generic write error.
		if (ce.getMessage() != null && (ce.getMessage().contains("ENOSPC") || ce.getMessage().toLowerCase(java.util.Locale.ROOT).contains("no space")))
		{
			showMessage(screenState.uiContext.bundle.get("no_space_error"));
		} else {
			showMessage(screenState.uiContext.bundle.get("write_error"));
		}
	}

	public void showWrongUriDeleteDialog() {
		///Clear the previous dialog if any
		if (screenState.popupTable != null) screenState.rootGroup.removeActor(screenState.popupTable);
		///Make the content untouchable while the dialog is shown
		for (Actor child : contentStack.getChildren())
			if (child.isVisible()) child.setTouchable(Touchable.disabled);
		///Shadow table covering the whole screen
		screenState.popupTable = new Table();
		screenState.popupTable.setBackground(skin.getDrawable("shadow"));
		screenState.popupTable.setFillParent(true);
		screenState.rootGroup.addActor(screenState.popupTable);
		
		///Dialog body
		Table selectTable = new Table();
		selectTable.setBackground(skin.getDrawable("medium"));
		selectTable.pad(padding);
		screenState.popupTable.add(selectTable).growX().padRight(padding).padLeft(padding);
		
		// Three bundle texts joined by blank lines: the error, the retry hint and the root prompt.
		Label message = new Label(screenState.uiContext.bundle.get("wrong_uri")+"\n\n"+screenState.uiContext.bundle.get("push_try_again")+"\n\n"+screenState.uiContext.bundle.get("select_sd_root_to_delete"), skin, "default-more-lighter");
		
		message.setWrap(true);
		selectTable.add(message).expandX().fill().padBottom(padding).colspan(2);
		selectTable.row();
		final Button okButton = new TextButton(screenState.uiContext.bundle.get("Try_again"), skin, "orange-tinted-small");
		
		okButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				
				///Make the content touchable again
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Retry through the storage helper
				if (sight.type != 8)
					screenState.game.gameData.retryWrite(""+sight.sourceId);
				else
					screenState.game.gameData.retryWrite(sight.title.toLowerCase());
			}
		});
		selectTable.add(okButton).height(2*buttonHeight).expandX().fill().padRight(smallPadding);
		///Cancel the action
		Button cancelButton = new TextButton(screenState.uiContext.bundle.get("Cancel"), skin, "lighter-small");
		cancelButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				
				///Make the content touchable again
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Re-check where the image is now
				advanceSightState(3);
				if (listener != null) listener.refresh();
			}
		});
		selectTable.add(cancelButton).height(2*buttonHeight).expandX().fill();
	}
	public void showWrongUriRenameDialog(final String oldTitle) 
	{
		///Clear the previous dialog if any
		if (screenState.popupTable != null) screenState.rootGroup.removeActor(screenState.popupTable);
		///Make the content untouchable while the dialog is shown
		for (Actor child : contentStack.getChildren())
			if (child.isVisible()) child.setTouchable(Touchable.disabled);
		///Shadow table covering the whole screen
		screenState.popupTable = new Table();
		screenState.popupTable.setBackground(skin.getDrawable("shadow"));
		screenState.popupTable.setFillParent(true);
		screenState.rootGroup.addActor(screenState.popupTable);
		
		///Dialog body
		Table selectTable = new Table();
		selectTable.setBackground(skin.getDrawable("medium"));
		selectTable.pad(padding);
		screenState.popupTable.add(selectTable).growX().padRight(padding).padLeft(padding);
		
		Label message = new Label(screenState.uiContext.bundle.get("wrong_uri")+"\n\n"+screenState.uiContext.bundle.get("push_try_again")+"\n\n"+screenState.uiContext.bundle.get("select_sd_root_to_rename"), skin, "default-more-lighter");
		
		message.setWrap(true);
		selectTable.add(message).expandX().fill().padBottom(padding).colspan(2);
		selectTable.row();
		
		final Button okButton = new TextButton(screenState.uiContext.bundle.get("Try_again"), skin, "orange-tinted-small");
		
		okButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				///Make the content touchable again
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Retry through the storage helper
				screenState.game.gameData.retryRename(oldTitle, sight.title.toLowerCase());
			}
		});
		selectTable.add(okButton).height(2*buttonHeight).expandX().fill().padRight(smallPadding);
		///Cancel the action
		Button cancelButton = new TextButton(screenState.uiContext.bundle.get("Cancel"), skin, "lighter-small");
		cancelButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				
				///Make the content touchable again
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Re-check where the image is now
				advanceSightState(3);
				if (listener != null) listener.refresh();
			}
		});
		selectTable.add(cancelButton).height(2*buttonHeight).expandX().fill();
	}

	public void showWrongUriWriteDialog()
	{
		///Clear the previous dialog if any
		if (screenState.popupTable != null) screenState.rootGroup.removeActor(screenState.popupTable);
		///Make the content untouchable while the dialog is shown
		for (Actor child : contentStack.getChildren())
			if (child.isVisible()) child.setTouchable(Touchable.disabled);
		///Shadow table covering the whole screen
		screenState.popupTable = new Table();
		screenState.popupTable.setBackground(skin.getDrawable("shadow"));
		screenState.popupTable.setFillParent(true);
		screenState.rootGroup.addActor(screenState.popupTable);
		
		///Dialog body
		Table selectTable = new Table();
		selectTable.setBackground(skin.getDrawable("medium"));
		selectTable.pad(padding);
		screenState.popupTable.add(selectTable).growX().padRight(padding).padLeft(padding);
		
		Label message = new Label(screenState.uiContext.bundle.get("wrong_uri")+"\n\n"+screenState.uiContext.bundle.get("push_try_again")+"\n\n"+screenState.uiContext.bundle.get("select_sd_root_to_write"), skin, "default-more-lighter");
		
		message.setWrap(true);
		selectTable.add(message).expandX().fill().padBottom(padding).colspan(2);
		selectTable.row();
		
		final Button okButton = new TextButton(screenState.uiContext.bundle.get("Try_again"), skin, "orange-tinted-small");
		
		okButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				
				///Make the content touchable again
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Retry through the storage helper
				screenState.game.gameData.retrySave(null, null);
			}
		});
		selectTable.add(okButton).height(2*buttonHeight).expandX().fill().padRight(smallPadding);
		///Cancel the action
		Button cancelButton = new TextButton(screenState.uiContext.bundle.get("Cancel"), skin, "lighter-small");
		cancelButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				///Sound first
				screenState.uiContext.sounds.applyVolume(screenState.uiContext.sounds.clickSound);
				if (screenState.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
				///Hide the dialog
				screenState.rootGroup.removeActor(screenState.popupTable);
				screenState.popupTable = null;
				
				///Make the content touchable again
				for (Actor child : contentStack.getChildren())
					if (child.isVisible()) child.setTouchable(Touchable.enabled);
				///Re-check where the image is now
				advanceSightState(3);
				if (listener != null) listener.refresh();
			}
		});
		selectTable.add(cancelButton).height(2*buttonHeight).expandX().fill();
	}
	
	/**
	 * Static forwarders let anonymous listeners reopen a dialog on an explicit panel, passed as
	 * SightPanel.this.
	 */
	public static void reopenSaveDialog(final SightPanel panel, final ArrayList<String> roots, final Pixmap pixmap)
	{
		panel.showSaveLocationDialog(roots, pixmap);
	}
	
	public static void reopenWriteRoot(final SightPanel panel, final ArrayList<String> roots, final Pixmap pixmap)
	{
		panel.showWriteRootDialog(roots, pixmap);
	}

	public void updateSightRecord() {
		///The current player becomes the sight's owner, locally and in the database
		this.sight.shortName = screenState.playerName;
		// Same quote doubling as clearSightRecord. shortName is set before the database call, so
		// both hold the same player name.
		this.screenState.database.updateSightOwner(this.sight.shortName, this.sight.title.replace("'", "''"));
	}

	public void writeImageFile(FileHandle writeLoc, Pixmap pixmap) throws IOException 
	{
		int width = pixmap.getWidth();
		int height = pixmap.getHeight();
		// TYPE_INT_RGB is used because JPEG stores no alpha.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] intArr = new int[width*height];
        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < width; x++)
            {
                ///RGBA pixel to RGB
                int c = pixmap.getPixel(x, y);
                // Pixmap pixels are RGBA8888. This moves R, G and B down one byte and drops A, so
                // 0x11223344 becomes 0x00112233.
                intArr[y*width+x] = ((c & 0xff00) >>> 8) | (((c & 0xffffff00) >>> 24)<<16 |  (((c & 0xff0000) >>> 16)<<8));
            }
        }
        // The array is row-major with a stride of width, matching the y*width+x index above.
        img.setRGB(0, 0, width, height, intArr, 0, width);
        // The writer is chosen by the format name "jpg", and any file at that location is
        // overwritten.
        ImageIO.write(img, "jpg",  writeLoc.file());
	}
}
