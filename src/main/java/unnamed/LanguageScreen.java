/*
 * Shows a scrollable two-column grid of language buttons. Tapping one stores that language code in
 * the shared Settings, saves it, and moves to an AuraScreen3 that receives the screen name this
 * screen was created with. All setup happens in show: it builds the camera, stage and input chain,
 * loads its own GameAssets3 synchronously, then calls buildLanguageList, which needs the font,
 * skin and click sound that loading produced. Each button's listener swaps the grid for a loading
 * label through showLoading and queues the screen change on the table as a delayed action, so the
 * change fires only when render calls stage.act. Escape or Back quits the application, and dispose
 * frees the stage, assets and shape renderer through releaseResources.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.Input;

/**
 * Language Screen.
 */
public class LanguageScreen implements Screen {
    /**
     * Screen switcher used to leave this screen; its setScreen receives the AuraScreen3 built in
     * each button listener.
     */
    public ScreenManager game;
    /**
     * Passed on unchanged to AuraScreen3 whichever language is chosen; this screen reads it for
     * nothing else.
     */
    public String nextScreenName;

    public OrthographicCamera camera;
    /**
     * Assets owned by this screen: created and loaded in show, used for the font, skin and click
     * sound, and disposed in releaseResources.
     */
    public GameAssets3 host;
    public Settings settings;
    public ShapeRenderer renderer;
    public Stage stage;

    /**
     * Fills the whole stage; its only child is languagePane.
     */
    public Table rootTable;
    /**
     * Holds the language buttons built by buildLanguageList; showLoading later empties it and
     * reuses it for the loading label.
     */
    public Table languageTable;
    /**
     * Wraps languageTable so the grid can scroll vertically when it is taller than the window.
     */
    public ScrollPane languagePane;

    /**
     * The window size is read once, when the object is constructed, not when show runs. Every size
     * below is a fixed fraction of this width, so a later resize leaves them unchanged.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();
    /**
     * Integer fractions of the width, with integer division truncating. For a width of 1080 they
     * give tinyPad 18, smallPad 54, padding 27, rowHeight 120 and flagHeight 67 (1080 / 16 = 67.5,
     * truncated).
     */
    public final int tinyPad = screenWidth / 60;
    public final int smallPad = screenWidth / 20;
    public final int padding = screenWidth / 40;
    public final int rowHeight = screenWidth / 9;
    public final int flagHeight = screenWidth / 16;

    /**
     * Only stores the arguments. Settings, stage and assets are created in show, so no other
     * method can be used before show has run.
     */
    public LanguageScreen(ScreenManager game, String nextScreenName) {
        this.game = game;
        this.nextScreenName = nextScreenName;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
        // Shared settings object; every button listener writes the chosen language into it and
        // saves it.
        settings = Settings.instance;

        // Camera setup.
        camera = new OrthographicCamera(screenWidth, screenHeight);
        camera.position.set(0.0F, 0.0F, 0.0F);
        // setToOrtho(true) makes y grow downward and resizes the camera to the window, moving its
        // position to the centre of that area, which replaces the origin position set just above.
        camera.setToOrtho(true);
        camera.update();

        // Created alongside the stage and disposed with it in releaseResources.
        renderer = new ShapeRenderer();

        // Initialize stage.
        stage = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        // Key listener placed behind the stage. Escape on desktop and Back on Android both quit
        // the application outright rather than returning to an earlier screen.
        InputAdapter gestureListener = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Back reaches this listener because show asks the input system to catch that key
                // instead of letting the platform handle it.
                if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                    Gdx.app.exit();
                }
                // Returning false leaves the key unconsumed, so any later processor could still
                // see it.
                return false;
            }
        };
        // For handling hardware button pressed inside stage.
        InputMultiplexer stageInput = new InputMultiplexer(stage, gestureListener);
        // The multiplexer offers each event to the stage first and passes it to the key listener
        // only when the stage does not handle it. The buttons and scroll pane keep working while
        // hardware keys still reach the listener.
        Gdx.input.setInputProcessor(stageInput);

        // Handle hardware back button.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // Initialize root table.
        rootTable = new Table();
        // Fills the stage so the scroll pane added in buildLanguageList can grow to the whole
        // window minus its pads.
        rootTable.setFillParent(true);
        stage.addActor(rootTable);

        // The screen's own assets (skin, font, click sound) are loaded before the list uses them.
        host = new GameAssets3();
        // loadAll queues the assets and finishLoading blocks until everything queued is in memory.
        // The font, skin and click sound are set up only after that, and buildLanguageList runs
        // after all three because its labels, buttons and listeners use them.
        host.loadAll();
        host.assets.finishLoading();
        host.prepareFont();
        host.loadSkin();
        host.createClickSound();

        // Language selector UI.
        buildLanguageList();

        // Sets the default viewport.
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
        // Dark, nearly black colour used by the glClear in render behind the stage.
        Gdx.gl.glClearColor(0.04f, 0.05f, 0.05f, 1.0f);

        // Continuous rendering keeps render, and therefore stage.act, running every frame even
        // without input. The 0.1 second delay before the screen switch counts down only while act
        // keeps being called.
        Gdx.graphics.setContinuousRendering(true);
    }

    /**
     * Populates language list.
     */
    public void buildLanguageList() {
        // Grid of language buttons, anchored to the top so that a list shorter than the pane sits
        // at its top instead of in the middle.
        languageTable = new Table();
        languageTable.top();

        // One style shared by every button label; showLoading builds a separate style from the
        // same font and colour.
        Label.LabelStyle labelStyle = new Label.LabelStyle(host.fontLoader.font, UiConstants.paleRose);

        // Aspect ratio of the flag images.
        TextureRegion flagRegion = host.skin.getAtlas().findRegion("ukr");
        // Every flag is sized from the Ukrainian flag region's proportions rather than its own.
        // The float cast avoids integer division, and multiplying by 1 changes nothing. For
        // example, a 300 by 200 region gives 1.5, so with flagHeight 67 each flag is drawn 100.5
        // wide.
        float flagRatio = ((float)flagRegion.getRegionWidth() * 1 / flagRegion.getRegionHeight());

        // English.
        Button englishButton = new Button(host.skin, "lang");
        // Each button is laid out as a small table of its own: the flag cell, padded on its right,
        // then the name label in a second cell.
        englishButton.add(new Image(host.skin, "gbr")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        englishButton.add(new Label("english", labelStyle));
        // Every language listener runs the same steps in this order: click sound, a 75 ms
        // vibration when the setting allows it, the loading label, storing and saving a two-letter
        // code, then queuing the screen change. Only the code differs between buttons.
        englishButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                // showLoading clears the table, which removes every button, so a second tap cannot
                // pick another language while the switch is pending.
                LanguageScreen.this.showLoading();
                settings.language = "en";
                // Saved before the switch is queued, so the new language is already stored when
                // AuraScreen3 is constructed.
                settings.save();
                // The switch is queued as an action rather than called directly. It runs only
                // after 0.1 seconds of stage.act time, so the loading label is drawn at least once
                // first.
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Only this listener reaches the field through LanguageScreen.this; the
                        // others read the same nextScreenName field, so every button forwards the
                        // same value.
                        game.setScreen(new AuraScreen3(game, LanguageScreen.this.nextScreenName));
                    }
                })));
            }
        });
        // Left-column cell: padded on the left and given the explicit row height, which sets the
        // height of its row. Its width is half the screen minus 2.5 pads; for a width of 1080 that
        // is 540 - 67.5 = 472.5.
        languageTable.add(englishButton).padLeft(padding).space(padding).height(rowHeight).width(screenWidth*.5f - (padding*2.5f)).fill();

        // Ukrainian.
        Button ukrainianButton = new Button(host.skin, "lang");
        ukrainianButton.add(new Image(host.skin, "ukr")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        ukrainianButton.add(new Label("українська", labelStyle));
        ukrainianButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "uk";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        // Right-column cell: padded on the right and given no height of its own, so fill()
        // stretches it to the row height set by the left cell beside it.
        languageTable.add(ukrainianButton).padRight(padding).space(padding).width(screenWidth*.5f - (padding*2.5f)).fill();

        // Ends the row after two cells, which gives the two-column layout; every later pair of
        // buttons repeats this pattern.
        languageTable.row();

        // German.
        Button germanButton = new Button(host.skin, "lang");
        germanButton.add(new Image(host.skin, "ger")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        germanButton.add(new Label("deutsch", labelStyle));
        germanButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "de";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(germanButton).padLeft(padding).space(padding).height(rowHeight).width(screenWidth*.5f - (padding*2.5f)).fill();

        // Russian.
        Button russianButton = new Button(host.skin, "lang");
        // The Russian button has no flag image, so its label is the button's only cell.
        russianButton.add(new Label("русский", labelStyle));
        russianButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "ru";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(russianButton).padRight(padding).space(padding).width(screenWidth*.5f - (padding*2.5f)).fill();

        languageTable.row();

        // Spanish.
        Button spanishButton = new Button(host.skin, "lang");
        spanishButton.add(new Image(host.skin, "esp")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        spanishButton.add(new Label("español", labelStyle));
        spanishButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "es";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(spanishButton).padLeft(padding).space(padding).height(rowHeight).width(screenWidth*.5f - (padding*2.5f)).fill();

        // Belarusian.
        Button belarusianButton = new Button(host.skin, "lang");
        // Like the Russian button, this one has a label cell only and no flag.
        belarusianButton.add(new Label("беларуская", labelStyle));
        belarusianButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "be";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(belarusianButton).padRight(padding).space(padding).width(screenWidth*.5f - (padding*2.5f)).fill();

        languageTable.row();

        // Portuguese.
        Button portugueseButton = new Button(host.skin, "lang");
        portugueseButton.add(new Image(host.skin, "por")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        portugueseButton.add(new Label("português", labelStyle));
        portugueseButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "pt";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(portugueseButton).padLeft(padding).space(padding).height(rowHeight).width(screenWidth*.5f - (padding*2.5f)).fill();

        // Bulgarian.
        Button bulgarianButton = new Button(host.skin, "lang");
        bulgarianButton.add(new Image(host.skin, "bul")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        bulgarianButton.add(new Label("български", labelStyle));
        bulgarianButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "bg";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(bulgarianButton).padRight(padding).space(padding).width(screenWidth*.5f - (padding*2.5f)).fill();

        languageTable.row();

        // French.
        Button frenchButton = new Button(host.skin, "lang");
        frenchButton.add(new Image(host.skin, "fra")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        frenchButton.add(new Label("français", labelStyle));
        frenchButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "fr";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(frenchButton).padLeft(padding).space(padding).height(rowHeight).width(screenWidth*.5f - (padding*2.5f)).fill();

        // Romanian.
        Button romanianButton = new Button(host.skin, "lang");
        romanianButton.add(new Image(host.skin, "rou")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        romanianButton.add(new Label("română", labelStyle));
        romanianButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "ro";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(romanianButton).padRight(padding).space(padding).width(screenWidth*.5f - (padding*2.5f)).fill();

        languageTable.row();

        // Italian.
        Button italianButton = new Button(host.skin, "lang");
        italianButton.add(new Image(host.skin, "ita")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        italianButton.add(new Label("italiano", labelStyle));
        italianButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "it";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(italianButton).padLeft(padding).space(padding).height(rowHeight).width(screenWidth*.5f - (padding*2.5f)).fill();

        // Croatian.
        Button croatianButton = new Button(host.skin, "lang");
        croatianButton.add(new Image(host.skin, "cro")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        croatianButton.add(new Label("hrvatski", labelStyle));
        croatianButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "hr";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(croatianButton).padRight(padding).space(padding).width(screenWidth*.5f - (padding*2.5f)).fill();

        languageTable.row();

        // Czech.
        Button czechButton = new Button(host.skin, "lang");
        czechButton.add(new Image(host.skin, "cze")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        czechButton.add(new Label("čeština", labelStyle));
        czechButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "cs";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(czechButton).padLeft(padding).space(padding).height(rowHeight).width(screenWidth*.5f - (padding*2.5f)).fill();

        // Serbian.
        Button serbianButton = new Button(host.skin, "lang");
        serbianButton.add(new Image(host.skin, "srb")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        serbianButton.add(new Label("српски", labelStyle));
        serbianButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "sr";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(serbianButton).padRight(padding).space(padding).width(screenWidth*.5f - (padding*2.5f)).fill();

        languageTable.row();

        // Slovak.
        Button slovakButton = new Button(host.skin, "lang");
        slovakButton.add(new Image(host.skin, "svk")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        slovakButton.add(new Label("slovák", labelStyle));
        slovakButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "sk";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(slovakButton).padLeft(padding).space(padding).height(rowHeight).width(screenWidth*.5f - (padding*2.5f)).fill();

        // Polish.
        Button polishButton = new Button(host.skin, "lang");
        polishButton.add(new Image(host.skin, "pol")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        polishButton.add(new Label("polski", labelStyle));
        polishButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "pl";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(polishButton).padRight(padding).space(padding).width(screenWidth*.5f - (padding*2.5f)).fill();

        languageTable.row();

        // Dutch.
        Button dutchButton = new Button(host.skin, "lang");
        dutchButton.add(new Image(host.skin, "ned")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        dutchButton.add(new Label("nederlands", labelStyle));
        dutchButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "nl";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(dutchButton).padLeft(padding).space(padding).height(rowHeight).width(screenWidth*.5f - (padding*2.5f)).fill();

        // Turkish.
        Button turkishButton = new Button(host.skin, "lang");
        turkishButton.add(new Image(host.skin, "tur")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        turkishButton.add(new Label("türk", labelStyle));
        turkishButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "tr";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(turkishButton).padRight(padding).space(padding).width(screenWidth*.5f - (padding*2.5f)).fill();

        languageTable.row();

        // Norwegian.
        Button norwegianButton = new Button(host.skin, "lang");
        norwegianButton.add(new Image(host.skin, "nor")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        norwegianButton.add(new Label("norsk", labelStyle));
        norwegianButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "no";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(norwegianButton).padLeft(padding).space(padding).height(rowHeight).width(screenWidth*.5f - (padding*2.5f)).fill();

        // Hungarian.
        Button hungarianButton = new Button(host.skin, "lang");
        hungarianButton.add(new Image(host.skin, "hun")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        hungarianButton.add(new Label("magyar", labelStyle));
        hungarianButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "hu";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(hungarianButton).padRight(padding).space(padding).width(screenWidth*.5f - (padding*2.5f)).fill();

        languageTable.row();

        // Danish.
        Button danishButton = new Button(host.skin, "lang");
        danishButton.add(new Image(host.skin, "den")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        danishButton.add(new Label("dansk", labelStyle));
        danishButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "da";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(danishButton).padLeft(padding).space(padding).height(rowHeight).width(screenWidth*.5f - (padding*2.5f)).fill();

        // Finnish.
        Button finnishButton = new Button(host.skin, "lang");
        finnishButton.add(new Image(host.skin, "fin")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        finnishButton.add(new Label("suomen", labelStyle));
        finnishButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "fi";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        languageTable.add(finnishButton).padRight(padding).space(padding).width(screenWidth*.5f - (padding*2.5f)).fill();

        languageTable.row();

        // Swedish.
        Button swedishButton = new Button(host.skin, "lang");
        swedishButton.add(new Image(host.skin, "swe")).height(flagHeight).width(flagHeight * flagRatio).padRight(padding);
        swedishButton.add(new Label("svenska", labelStyle));
        swedishButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.clickSound.playClick(host.clickSound.sound);
                if (settings.vibrationEnabled)
                    Gdx.input.vibrate(75);

                LanguageScreen.this.showLoading();
                settings.language = "sv";
                settings.save();
                languageTable.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.setScreen(new AuraScreen3(game, nextScreenName));
                    }
                })));
            }
        });
        // Swedish is the last of the 23 buttons. It sits alone in the left column of the final
        // row, and no row() follows it.
        languageTable.add(swedishButton).padLeft(padding).space(padding).height(rowHeight).width(screenWidth*.5f - (padding*2.5f)).fill();

        // The skin's "languages" scroll-pane style wraps the grid. The settings below keep the
        // scroll bars always visible, allow overscroll bounce only vertically, turn off horizontal
        // scrolling and smooth the scrolling motion.
        languagePane = new ScrollPane(languageTable, host.skin, "languages");
        languagePane.setFadeScrollBars(false);
        languagePane.setOverscroll(false, true);
        languagePane.setScrollingDisabled(true, false);
        languagePane.setSmoothScrolling(true);
        // grow() gives the pane all the space left inside rootTable after side pads of padding and
        // top and bottom pads of smallPad; for a width of 1080 those are 27 and 54 pixels.
        rootTable.add(languagePane).padLeft(padding).padRight(padding).padTop(smallPad).padBottom(smallPad).grow();

        // Draws the stage once as soon as the list is built, before render is first called.
        stage.draw();
    }

    @Override
    public void dispose() {
        // Everything freed here is created in show, so dispose must come after show. hide frees
        // nothing, so the resources stay alive until dispose is called.
        releaseResources();
    }

    @Override
    public void render(float deltaTime) {
        // Clear the color buffer.
        Gdx.gl.glClear(16384);

        // act advances the delayed action queued by a language button. The screen change happens
        // inside this call, and the draw below still runs for this screen in the same frame.
        stage.act(deltaTime);
        stage.draw();
    }

    public void releaseResources() {
        // Frees the stage, the GameAssets3 loaded in show and the shape renderer, in that order;
        // each field must already have been set by show.
        stage.dispose();
        host.dispose();
        renderer.dispose();
    }

    public void showLoading() {
        // Removes every button cell from the grid and puts a single label in its place. Each
        // listener calls this before saving the language, so the grid is gone for the rest of the
        // screen's life.
        languageTable.clear();

        Label.LabelStyle labelStyle = new Label.LabelStyle(host.fontLoader.font, UiConstants.paleRose);
        // A fresh style with the same font and colour as the button labels.
        Label updatingLanguage = new Label("loading...", labelStyle);
        // Centered.
        updatingLanguage.setAlignment(1);
        // The label's cell grows to fill the whole table, and the label centres its text inside
        // it.
        languageTable.add(updatingLanguage).center().grow();
    }
}
