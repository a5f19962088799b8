/*
 * A scene2d table, shown as a screen, that lets the user either take a photo or pick a storage
 * root to browse, and asks for camera or media permission when it is missing. rebuildUi builds the
 * whole layout from the game's permission flags. It runs again on resize and when permissions are
 * granted, while a denial runs animateLabels instead. show adds the table to the parent stack and
 * makes it the current screen; dismiss removes it and shows the previous screen. Pressing a
 * request button disables both request buttons until animateLabels re-enables them or a rebuild
 * replaces them.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.File;

import javax.swing.filechooser.FileSystemView;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import unnamed.GameAssets2.SoundBank;

public class MediaPermissionView extends Table implements Screen, ScreenLifecycle {
   /**
    * Passed on to every FolderScreen opened from a storage root button.
    */
   public StorageHandler storageHandler;
   public int screenWidth;
   public int screenHeight;
   /**
    * Paddings and sizes are derived once from the screen width and are final, so a resize rebuilds
    * with the same values. For a width of 1200: tinyPad 10, pad 50, smallPad 25, buttonUnit 70
    * (1200/17 truncated), borderSize 36, largeSize 360.
    */
   public final int tinyPad;
   public final int pad;
   public final int smallPad;
   public final int buttonUnit;
   public final int borderSize;
   public final int largeSize;
   /**
    * Null until rebuildUi creates it. A later rebuild that skips it leaves the old reference in
    * place, which is why the listeners null-check both request buttons.
    */
   public TextButton mediaButton;
   public Label mediaLabel;
   public TextButton cameraButton;
   public Label cameraLabel;
   /**
    * Only set to true, in rebuildUi on Android, and never reset, so once granted it stays true
    * across rebuilds.
    */
   public boolean permissionGranted;
   public GameScreen2 context;
   public Stack parentStack;
   public Skin skin;
   /**
    * Shown again by dismiss after this table leaves the stack.
    */
   public Screen previousScreen;
   /**
    * Released when the photo button is pressed with permission granted.
    */
   public Releasable navigator;

   public MediaPermissionView(GameScreen2 context, Stack stack, Screen previousScreen, Releasable navigator, StorageHandler storageHandler) {
      this.screenWidth = GameHolder.settings.getWidth();
      this.screenHeight = GameHolder.settings.getHeight();
      this.tinyPad = this.screenWidth / 120;
      this.pad = this.screenWidth / 24;
      this.smallPad = this.screenWidth / 48;
      this.buttonUnit = this.screenWidth / 17;
      this.borderSize = (int)(this.screenWidth * 0.03F);
      this.largeSize = (int)(this.screenWidth * 0.3F);
      this.permissionGranted = false;
      this.context = context;
      this.parentStack = stack;
      this.skin = context.uiContext.skin;
      this.previousScreen = previousScreen;
      this.navigator = navigator;
      this.storageHandler = storageHandler;
      // Runs last because it reads the context, skin and size fields set above.
      this.rebuildUi();
   }

   @Override
   public void show() {
      this.parentStack.addActor(this);
      // Makes this view the game's current screen, so it now receives the lifecycle and permission
      // callbacks routed through it.
      this.context.game.currentScreen = this;
   }

   @Override
   public void hide() {
   }

   @Override
   public void resize() {
      // Rebuilds from scratch so the layout reflects the current permission flags.
      this.rebuildUi();
   }

   @Override
   public void render(float delta) {
      // 16384 clears the color buffer
      GameHolder.gl.glClear(16384);
      // The shared stage acts before it draws, so running actions such as the label blinks advance
      // each frame.
      this.context.stage.act(delta);
      this.context.stage.draw();
   }

   @Override
   public void pause() {
   }

   @Override
   public void resume() {
   }

   @Override
   public void dismiss() {
      this.parentStack.removeActor(this);
      this.previousScreen.show();
   }

   @Override
   public void dispose() {
   }

   @Override
   public void onMessage(String message) {
   }

   @Override
   public void onCreate() {
   }

   @Override
   public void animateLabels() {
      // The camera label blinks first. Only when its blink ends are the request buttons re-enabled
      // and both labels switched to the denial text; the media label blinks alongside with no
      // follow-up action.
      this.cameraLabel.addAction(Actions.sequence(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK), Actions.run(new Runnable() {
         @Override
         public void run() {
            if (MediaPermissionView.this.mediaButton != null) {
               MediaPermissionView.this.mediaButton.setDisabled(false);
            }

            if (MediaPermissionView.this.cameraButton != null) {
               MediaPermissionView.this.cameraButton.setDisabled(false);
            }

            MediaPermissionView.this.cameraLabel.setText(MediaPermissionView.this.context.uiContext.bundle.get("Permission_Denied"));
            MediaPermissionView.this.mediaLabel.setText(MediaPermissionView.this.context.uiContext.bundle.get("Permission_Denied"));
         }
      })));
      this.mediaLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
   }

   public final void rebuildUi() {
      // Removes every child from the previous build, so each rebuild starts from an empty table.
      this.clear();
      // Only on Android is the grant state read from the game's flags; on other platforms
      // permissionGranted keeps whatever value it already had.
      switch (GameHolder.preferences.getType()) {
         case Android:
            boolean cameraPermission = false;
            boolean storagePermission = false;
            if (this.context.game.cameraGranted) {
               cameraPermission = this.context.game.cameraPreview.isReady();
            }

            // Storage is checked only when the camera check failed. For example, camera not
            // granted but read, write and media location all granted gives storagePermission true.
            if (!cameraPermission && this.context.game.readStorageGranted) {
               storagePermission = this.context.game.writeStorageGranted && this.context.game.mediaLocationGranted;
            }

            if (cameraPermission || storagePermission) {
               // Either check passing releases the camera preview and marks permission as granted.
               this.context.game.cameraPreview.release();
               this.permissionGranted = true;
            }
            break;
         default:
            break;
      }

      Table horizontalTable = new Table();
      horizontalTable.setBackground(this.skin.getDrawable("dark"));
      this.add(horizontalTable).grow();
      Button.ButtonStyle cameraButtonStyle = new Button.ButtonStyle(this.skin.getDrawable("gold"), this.skin.getDrawable("yellow-tinted"), null);
      if (!this.permissionGranted) {
         // Without permission, the up drawable is swapped for the lighter one, so the photo button
         // looks inactive.
         cameraButtonStyle.up = this.skin.getDrawable("light");
      }

      // This local photo button shadows the cameraButton field, which holds the separate
      // permission request button.
      Button cameraButton = new Button(cameraButtonStyle);
      cameraButton.add(new Label(this.context.uiContext.bundle.get("TAKE_A_PHOTO"), this.skin, "caps-dark"));
      cameraButton.add(new Label("+", this.skin, "icons-dark")).padLeft(this.pad);
      horizontalTable.add(cameraButton).pad(this.pad).height((int)(this.buttonUnit * 2.6F)).growX();
      horizontalTable.row();
      this.cameraLabel = new Label(this.context.uiContext.bundle.get("need_camera_permission"), this.skin, "default-gold");
      // Alignment 1 is libGDX's center alignment; wrapping lets long permission text break across
      // lines.
      this.cameraLabel.setAlignment(1);
      this.cameraLabel.setWrap(true);
      if (!this.permissionGranted) {
         horizontalTable.add(this.cameraLabel).growX().padRight(this.pad).padLeft(this.pad);
         horizontalTable.row();
         this.cameraButton = new TextButton(this.context.uiContext.bundle.get("Request_Permission"), this.skin, "gold-small");
         // With programmatic change events off, only user input fires the listener, not calls such
         // as setChecked.
         this.cameraButton.setProgrammaticChangeEvents(false);
         horizontalTable.add(this.cameraButton).pad(this.pad).height((int)(this.buttonUnit * 2.6F)).growX();
         this.cameraButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
               SoundBank sounds = MediaPermissionView.this.context.uiContext.sounds;
               sounds.applyVolume(sounds.clickSound);
               if (MediaPermissionView.this.context.saveData.vibrationEnabled) {
                  GameHolder.audio.vibrate(75);
               }

               if (MediaPermissionView.this.mediaButton != null) {
                  MediaPermissionView.this.mediaButton.setDisabled(true);
               }

               if (MediaPermissionView.this.cameraButton != null) {
                  MediaPermissionView.this.cameraButton.setDisabled(true);
               }

               // Passes this view so the permission result can be reported back through its
               // callbacks.
               MediaPermissionView.this.context.game.permissionRequester.requestCamera(MediaPermissionView.this);
            }
         });
         horizontalTable.row();
      }

      cameraButton.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // With permission, pressing the button removes the view and releases the navigator.
            // Without it, the press plays the fail sound, vibrates for 300 ms instead of 75 ms and
            // blinks the camera label.
            if (MediaPermissionView.this.permissionGranted) {
               SoundBank sounds = MediaPermissionView.this.context.uiContext.sounds;
               sounds.applyVolume(sounds.clickSound);
               if (MediaPermissionView.this.context.saveData.vibrationEnabled) {
                  GameHolder.audio.vibrate(75);
               }

               MediaPermissionView.this.parentStack.removeActor(MediaPermissionView.this);
               MediaPermissionView.this.navigator.release();
            } else {
               SoundBank sounds = MediaPermissionView.this.context.uiContext.sounds;
               sounds.applyVolume(sounds.failSound);
               if (MediaPermissionView.this.context.saveData.vibrationEnabled) {
                  GameHolder.audio.vibrate(300);
               }

               MediaPermissionView.this.cameraLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            }

         }
      });
      horizontalTable.add(new Label(this.context.uiContext.bundle.get("or"), this.skin, "caps-more-lighter")).padTop(this.pad);
      horizontalTable.row();
      horizontalTable.add(new Label(this.context.uiContext.bundle.get("Select_a_photo_from"), this.skin, "caps-more-lighter"));
      horizontalTable.row();
      horizontalTable.add(new Label(this.context.uiContext.bundle.get("the_device_storage"), this.skin, "caps-more-lighter"));
      horizontalTable.row();
      this.mediaLabel = new Label(this.context.uiContext.bundle.get("need_media_permission"), this.skin, "default-gold");
      this.mediaLabel.setAlignment(1);
      this.mediaLabel.setWrap(true);
      // The storage roots appear only when all three storage flags are true; otherwise the media
      // label and a request button take their place.
      if (this.context.game.readStorageGranted && this.context.game.writeStorageGranted && this.context.game.mediaLocationGranted) {
         Table scrollTable = new Table();
         scrollTable.top();
         ScrollPane scrollPane = new ScrollPane(scrollTable, this.skin, "files");
         scrollPane.setFadeScrollBars(false);
         // Overscroll is allowed and scrolling enabled only vertically, so the roots scroll as a
         // single column.
         scrollPane.setOverscroll(false, true);
         scrollPane.setScrollingDisabled(true, false);
         scrollPane.setSmoothScrolling(true);
         horizontalTable.add(scrollPane).grow().padTop(this.smallPad).padLeft(this.pad).padRight(this.pad);
         horizontalTable.row();
         switch (GameHolder.preferences.getType()) {
            case Android:
               try {
                  // Each storage path becomes one button that opens a folder screen for that path.
                  for (final String path : this.context.game.storageHelper.getStoragePaths()) {
                     String icon = "T";
                     // The icon is "L" for paths without "emulated" or with "sdcard", otherwise
                     // "T". For example, /storage/emulated/0 gets "T" and /sdcard/x gets "L".
                     if (!path.toLowerCase().contains("emulated") || path.toLowerCase().contains("sdcard")) {
                        icon = "L";
                     }

                     final Button pathButton = new Button(this.skin, "medium-cyan");
                     pathButton.setProgrammaticChangeEvents(false);
                     pathButton.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                           SoundBank sounds = MediaPermissionView.this.context.uiContext.sounds;
                           sounds.applyVolume(sounds.clickSound);
                           if (MediaPermissionView.this.context.saveData.vibrationEnabled) {
                              GameHolder.audio.vibrate(75);
                           }

                           // The view leaves the stack first, then a FolderScreen opens at the
                           // path plus a trailing slash, with this view passed as its previous
                           // screen.
                           MediaPermissionView.this.parentStack.removeActor(MediaPermissionView.this);
                           (new FolderScreen(path + "/", MediaPermissionView.this.context, MediaPermissionView.this.parentStack, MediaPermissionView.this, MediaPermissionView.this.storageHandler)).show();
                           // Unchecks the toggled button; with programmatic events off, this does
                           // not fire the listener again.
                           pathButton.setChecked(false);
                        }
                     });
                     Label iconLabel = new Label(icon, this.skin, "icons-gold");
                     pathButton.left();
                     pathButton.add(iconLabel).padLeft(this.smallPad).padRight(this.smallPad);
                     pathButton.add(new Label(path, this.skin, "default-soft"));
                     scrollTable.add(pathButton).expandX().fill().height((int)(this.buttonUnit * 1.8F)).space(this.tinyPad).left();
                     scrollTable.row();
                  }

                  break;
               } catch (Throwable throwable) {
                  // Any throwable raised while reading the paths or building the buttons is
                  // wrapped, so the rebuild fails with the helper named in the message.
                  throw new ExecutorException("Error getting StorageHelper: AndroidStorageHelper", throwable);
               }
            case Desktop:
               FileSystemView.getFileSystemView();

               // On desktop, each file system root is listed with its path used as is, without an
               // added slash.
               for (final File file : File.listRoots()) {
                  final Button pathButton = new Button(this.skin, "light-cyan");
                  pathButton.setProgrammaticChangeEvents(false);
                  pathButton.addListener(new ChangeListener() {
                     @Override
                     public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        SoundBank sounds = MediaPermissionView.this.context.uiContext.sounds;
                        sounds.applyVolume(sounds.clickSound);
                        if (MediaPermissionView.this.context.saveData.vibrationEnabled) {
                           GameHolder.audio.vibrate(75);
                        }

                        MediaPermissionView.this.parentStack.removeActor(MediaPermissionView.this);
                        (new FolderScreen(file.getPath(), MediaPermissionView.this.context, MediaPermissionView.this.parentStack, MediaPermissionView.this, MediaPermissionView.this.storageHandler)).show();
                        pathButton.setChecked(false);
                     }
                  });
                  Label iconLabel = new Label("#", this.skin, "icons-gold");
                  pathButton.left();
                  pathButton.add(iconLabel).padLeft(this.smallPad).padRight(this.smallPad);
                  pathButton.add(new Label(file.getPath(), this.skin, "default-soft"));
                  scrollTable.add(pathButton).expandX().fill().height((int)(this.buttonUnit * 1.8F)).space(this.tinyPad).left();
                  scrollTable.row();
               }

               break;
            default:
               break;
         }
      } else {
         horizontalTable.add(this.mediaLabel).growX().padRight(this.pad).padLeft(this.pad);
         horizontalTable.row();
         this.mediaButton = new TextButton(this.context.uiContext.bundle.get("Request_Permission"), this.skin, "gold-small");
         this.mediaButton.setProgrammaticChangeEvents(false);
         horizontalTable.add(this.mediaButton).pad(this.pad).height((int)(this.buttonUnit * 2.6F)).growX();
         this.mediaButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
               SoundBank sounds = MediaPermissionView.this.context.uiContext.sounds;
               sounds.applyVolume(sounds.clickSound);
               if (MediaPermissionView.this.context.saveData.vibrationEnabled) {
                  GameHolder.audio.vibrate(75);
               }

               if (MediaPermissionView.this.mediaButton != null) {
                  MediaPermissionView.this.mediaButton.setDisabled(true);
               }

               if (MediaPermissionView.this.cameraButton != null) {
                  MediaPermissionView.this.cameraButton.setDisabled(true);
               }

               MediaPermissionView.this.context.game.permissionRequester.requestMedia(MediaPermissionView.this);
            }
         });
         horizontalTable.row();
         // An empty growing cell takes up the leftover space, pushing the cancel button to the
         // bottom.
         horizontalTable.add().grow();
         horizontalTable.row();
      }

      // The cancel button is always added, whatever the permission state, and dismisses the view.
      Actor backButton = new TextButton(this.context.uiContext.bundle.get("Cancel"), this.skin, "cancel-new");
      horizontalTable.add(backButton).pad(this.pad).height((int)(this.buttonUnit * 2.6F)).growX();
      backButton.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            SoundBank sounds = MediaPermissionView.this.context.uiContext.sounds;
            sounds.applyVolume(sounds.clickSound);
            if (MediaPermissionView.this.context.saveData.vibrationEnabled) {
               GameHolder.audio.vibrate(75);
            }

            MediaPermissionView.this.dismiss();
         }
      });
   }

   // unnamed.Screen's and ScreenLifecycle's members under this view's own names.
   @Override
   public void goBack() {
      this.dismiss();
   }

   @Override
   public void showMessage(String message) {
      this.onMessage(message);
   }

   @Override
   public void onKeyboardShown() {
      // The keyboard being shown maps onto hide, which does nothing here.
      this.hide();
   }

   @Override
   public void onKeyboardHidden() {
      this.onCreate();
   }

   @Override
   public void onPermissionsGranted() {
      // A grant rebuilds the layout so the new permission flags take effect.
      this.resize();
   }

   @Override
   public void onPermissionsDenied() {
      // A denial keeps the layout and plays the blink sequence, which restores the request buttons
      // and the denial text.
      this.animateLabels();
   }
}
