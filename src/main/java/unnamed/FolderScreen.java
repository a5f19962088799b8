/*
 * Lists one storage folder as a scrollable table laid over a parent Stack: a ".." row to the
 * parent folder, then subfolders, then pictures. Tapping a folder removes this table and shows a
 * new FolderScreen for that folder, passing on the same stack, previous screen and storage
 * handler, so Cancel at any depth returns to the same previous screen. Tapping a picture removes
 * the table, clears the game's current screen and hands the file to
 * storageHandler.openPhotoEditor. show must be called after construction for the table to appear
 * and receive render calls as the current screen.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A folder of the device storage opened from MediaPermissionView: its subfolders (each opens the
 * next FolderScreen), the way up, and its pictures; a picked picture goes to the StorageHandler's
 * photo editor. Cancel returns to the screen that opened the first folder.
 */
public class FolderScreen extends Table implements Screen {
    /** The picture types a Texture can load. */
    public static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "bmp");

    /**
     * Paddings scale with screen width; on a 1080-pixel-wide screen tinyPad is 9, pad 45, smallPad
     * 22 and buttonUnit 63, so a list row is 113 pixels high.
     */
    public final int screenWidth = Gdx.graphics.getWidth();
    public final int tinyPad = screenWidth / 120;
    public final int pad = screenWidth / 24;
    public final int smallPad = screenWidth / 48;
    public final int buttonUnit = screenWidth / 17;

    /** The folder shown, ending with a separator. */
    public final String path;
    public final GameScreen2 context;
    public final Stack parentStack;
    public final Screen previousScreen;
    public final StorageHandler storageHandler;
    public final Skin skin;

    public FolderScreen(String path, GameScreen2 context, Stack stack, Screen previousScreen, StorageHandler storageHandler) {
        // A trailing separator is added only when missing, so "/sdcard" becomes "/sdcard/" while
        // "/sdcard/" stays as it is.
        this.path = path.endsWith("/") || path.endsWith("\\") ? path : path + "/";
        this.context = context;
        this.parentStack = stack;
        this.previousScreen = previousScreen;
        this.storageHandler = storageHandler;
        // The skin comes from the context, so context.uiContext must be ready before a
        // FolderScreen is built.
        this.skin = context.uiContext.skin;
        setFillParent(true);
        // buildUi runs last because it reads path, context, skin and the paddings set above.
        buildUi();
    }

    /** Subfolders first, then pictures, each by name; hidden entries are left out. */
    public static List<FileHandle> listEntries(FileHandle folder) {
        List<FileHandle> entries = new ArrayList<>();
        for (FileHandle entry : folder.list()) {
            // Names starting with a dot are skipped, folders included.
            if (entry.name().startsWith(".")) continue;
            // The extension is lowercased before the check, so "PHOTO.JPG" is listed; files of
            // other types are dropped.
            if (entry.isDirectory() || IMAGE_EXTENSIONS.contains(entry.extension().toLowerCase())) entries.add(entry);
        }
        entries.sort(new Comparator<FileHandle>() {
            @Override
            public int compare(FileHandle a, FileHandle b) {
                // A folder always sorts before a file; otherwise names compare ignoring case, so a
                // folder "zoo" comes before a file "a.jpg".
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.name().compareToIgnoreCase(b.name());
            }
        });
        return entries;
    }

    public final void buildUi() {
        // Clearing first keeps a rebuild from resume from adding a second body under the first.
        clear();
        Table body = new Table();
        body.setBackground(skin.getDrawable("dark"));
        add(body).grow();

        Label pathLabel = new Label(path, skin, "default-soft");
        pathLabel.setWrap(true);
        pathLabel.setAlignment(Align.center);
        body.add(pathLabel).growX().pad(pad).padBottom(smallPad);
        body.row();

        Table listTable = new Table();
        listTable.top();
        ScrollPane scrollPane = new ScrollPane(listTable, skin, "files");
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSmoothScrolling(true);
        body.add(scrollPane).grow().padLeft(pad).padRight(pad);
        body.row();

        FileHandle folder = Gdx.files.absolute(path);
        FileHandle parent = folder.parent();
        // The ".." row is added only when a parent exists, differs from the folder itself (as at a
        // root) and can be read.
        if (parent != null && !parent.path().equals(folder.path()) && parent.file().canRead()) {
            listTable.add(entryButton("..", "#", "light-cyan", parent, true)).expandX().fill()
                    .height((int) (buttonUnit * 1.8f)).space(tinyPad).left();
            listTable.row();
        }
        List<FileHandle> entries = listEntries(folder);
        for (FileHandle entry : entries) {
            boolean directory = entry.isDirectory();
            listTable.add(entryButton(entry.name(), directory ? "L" : "", directory ? "medium-cyan" : "light-cyan", entry, directory))
                    .expandX().fill().height((int) (buttonUnit * 1.8f)).space(tinyPad).left();
            listTable.row();
        }

        TextButton cancelButton = new TextButton(context.uiContext.bundle.get("Cancel"), skin, "cancel-new");
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                click();
                goBack();
            }
        });
        body.add(cancelButton).pad(pad).height((int) (buttonUnit * 2.6f)).growX();
    }

    public final Button entryButton(String text, String icon, String style, final FileHandle target, final boolean directory) {
        final Button button = new Button(skin, style);
        // With programmatic events off, the setChecked(false) call in the listener does not fire
        // the listener a second time.
        button.setProgrammaticChangeEvents(false);
        button.left();
        if (!icon.isEmpty()) button.add(new Label(icon, skin, "icons-gold")).padLeft(smallPad).padRight(smallPad);
        else button.add().width(smallPad);
        button.add(new Label(text, skin, "default-soft"));
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                click();
                button.setChecked(false);
                // This table is removed before the next folder or the editor opens, so only one
                // list sits on the stack.
                parentStack.removeActor(FolderScreen.this);
                if (directory) {
                    new FolderScreen(target.path() + "/", context, parentStack, previousScreen, storageHandler).show();
                } else {
                    // No FolderScreen is current while the photo editor is open.
                    context.game.currentScreen = null;
                    storageHandler.openPhotoEditor(target);
                }
            }
        });
        return button;
    }

    public final void click() {
        GameAssets2.SoundBank sounds = context.uiContext.sounds;
        sounds.applyVolume(sounds.clickSound);
        // Vibration runs only when the saved setting allows it.
        if (context.saveData.vibrationEnabled) Gdx.input.vibrate(75);
    }

    @Override
    public void show() {
        parentStack.addActor(this);
        // Registering as the current screen routes render, resume and goBack to this instance.
        context.game.currentScreen = this;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(16384);
        context.stage.act(delta);
        context.stage.draw();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Rebuilding re-reads the folder, so files added or removed while paused show up.
        buildUi();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void goBack() {
        parentStack.removeActor(this);
        context.game.currentScreen = null;
        // The previous screen is shown only after this table is removed and currentScreen is
        // cleared.
        previousScreen.show();
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void onKeyboardShown() {
    }

    @Override
    public void onKeyboardHidden() {
    }
}
