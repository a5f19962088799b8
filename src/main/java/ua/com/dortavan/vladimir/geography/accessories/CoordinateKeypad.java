/*
 * Builds an on-screen keypad for typing one coordinate into a TextFieldMod, laid out as a
 * bottom-anchored grid four rows deep and six columns wide. setTextField attaches the field to
 * edit and saves its text for Cancel. Each editing key builds a candidate text from the field's
 * text, cursor and selection and passes it to applyInput. applyInput accepts the candidate only if
 * it fits the digit pattern and the ±maxValue range; otherwise the field is left unchanged.
 * validateCurrentText checks and normalises the whole text for OK, the sign key and backspace,
 * while sounds, show/hide and the finished field go out through the Callback.
 */
package ua.com.dortavan.vladimir.geography.accessories;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import unnamed.Callback;
import unnamed.GameAssets;
import unnamed.GameAssets2;
import com.badlogic.gdx.utils.I18NBundle;
import unnamed.ab;
import com.badlogic.gdx.scenes.scene2d.Actor;
import unnamed.pb;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import unnamed.s10;
import unnamed.xp;

/**
 * Клавиатура ввода координат
 * */
public class CoordinateKeypad extends Table implements
        TextField.OnscreenKeyboard, TextFieldMod.TextChangeListener {

    /**
     * Pixel sizes derived once from the screen width. keySize fits six keys and seven 2-px gaps
     * across that width.
     */
    public final int margin, spacing, padding, smallPadding, rowPadding, keySize;
    public int screenWidth;
    public Skin skin;
    public I18NBundle strings;
    public Callback callback;
    public GameAssets2.SoundBank feedback;
    public TextFieldMod textField;
    /**
     * maxValue bounds the absolute value and, in applyInput, the number of integer digits allowed.
     * currentValue holds the last parsed value rounded to three decimals.
     */
    public float maxValue = 90f, currentValue;
    /**
     * The text the attached field had when setTextField was called; Cancel puts it back.
     */
    public String originalText;
    /**
     * Boxed result of the last parse, written by both validateCurrentText and applyInput.
     */
    public Float parsedValue;

    /**
     * Инициализация
     * */
    public CoordinateKeypad(Callback callback, GameAssets2 assets) {
        // The width is read once here, so the key sizes do not follow later size changes.
        screenWidth = xp.graphics.getWidth();

        margin = (int) ((float) screenWidth / 120);
        spacing = 2;
        padding = (int) ((float) screenWidth / 24);
        smallPadding = (int) ((float) screenWidth / 48);
        rowPadding = (int) ((float) screenWidth / 20);
        // Example at 1080 px wide: (1080 − 14) / 6 = 177.67, truncated to 177 px per key.
        keySize = (int) ((float) (screenWidth - spacing * 7) / 6);

        this.callback = callback;
        skin = assets.skin;
        strings = assets.bundle;
        feedback = assets.sounds;

        // Must come after the skin and strings assignments, since buildKeys reads both.
        buildKeys();
    }

    public final void buildKeys() {
        // An empty growing cell above pushes the keyboard row to the bottom of the table.
        add().grow();
        row();
        Table keyboard = new Table();
        keyboard.setBackground(skin.getDrawable("black"));
        add(keyboard).growX();

        keyboard.padTop(spacing).padBottom(spacing);

        // Row 1 holds 7, 8, 9 and three icon keys. Row 2 holds 4, 5, 6, the sign key and two
        // callback keys. Row 3 holds 1, 2, 3, paste and a two-column OK. Row 4 holds minus, 0, dot
        // and a three-column Cancel.
        Actor sevenButton = new TextButton("7", skin, "gps-key");
        sevenButton.addListener(new DigitKeyListener("7"));
        keyboard.add(sevenButton).width(keySize).height(keySize).fill()
                .space(spacing);
        Actor eightButton = new TextButton("8", skin, "gps-key");
        eightButton.addListener(new DigitKeyListener("8"));
        keyboard.add(eightButton).width(keySize).height(keySize).fill()
                .space(spacing);
        Actor nineButton = new TextButton("9", skin, "gps-key");
        nineButton.addListener(new DigitKeyListener("9"));
        keyboard.add(nineButton).width(keySize).height(keySize).fill()
                .space(spacing);

        Actor deleteButton = new TextButton("b", skin, "gps-key-icons");
        deleteButton.addListener(new ab() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                feedback.applyVolume(feedback.clickSound);
                // This key edits no text. It only sets the cursor to s10.f of the position one to
                // the left, with 0 and 10.
                textField.setCursorPosition(s10.f(
                        textField.getCursorPosition() - 1, 0, 10));
            }
        });
        keyboard.add(deleteButton).width(keySize).height(keySize).fill()
                .space(spacing);

        Actor cursorRightButton = new TextButton("]", skin,
                "gps-key-icons");
        cursorRightButton.addListener(new ab() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                feedback.applyVolume(feedback.clickSound);
                // Moves the cursor right by one, with no bound applied here.
                textField.setCursorPosition(textField.getCursorPosition() + 1);
            }
        });
        keyboard.add(cursorRightButton).width(keySize).height(keySize).fill()
                .space(spacing);
        Actor backspaceButton = new TextButton("Б", skin,
                "gps-key-icons");
        backspaceButton.addListener(new ab() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                feedback.applyVolume(feedback.clickSound);
                int targetPosition;
                // With no selection, the character before the cursor is removed. With a selection,
                // the selected range is removed and the cursor lands at its start. For example,
                // "12.345" with 1..4 selected gives "1" + "45" = "145", cursor 1.
                if (textField.getSelection().length() < 1) {

                    targetPosition = s10.f(
                            textField.getCursorPosition() - 1, 0, 10);

                    textField.setText(textField.getText().substring(0,
                            targetPosition)
                            + textField.getText().substring(
                            textField.getCursorPosition()));
                } else {
                    targetPosition = Math.min(textField.getSelectionStart(),
                            textField.getCursorPosition());

                    textField.setText(textField.getText().substring(0,
                            Math.min(textField.getSelectionStart(),
                                    textField.getCursorPosition()))
                            + textField.getText().substring(
                            Math.max(textField.getSelectionStart(),
                                    textField.getCursorPosition())));
                }
                // Validation may rewrite the text, for example by rounding or turning "45." into
                // "45", so the cursor is restored afterwards. Backspace bypasses applyInput, so
                // the digit pattern is not rechecked.
                validateCurrentText();
                textField.setCursorPosition(targetPosition);
            }
        });
        keyboard.add(backspaceButton).width(keySize).height(keySize).fill()
                .space(spacing);

        keyboard.row();
        Actor fourButton = new TextButton("4", skin, "gps-key");
        fourButton.addListener(new DigitKeyListener("4"));
        keyboard.add(fourButton).width(keySize).height(keySize).fill()
                .space(spacing);
        Actor fiveButton = new TextButton("5", skin, "gps-key");
        fiveButton.addListener(new DigitKeyListener("5"));
        keyboard.add(fiveButton).width(keySize).height(keySize).fill()
                .space(spacing);
        Actor sixButton = new TextButton("6", skin, "gps-key");
        sixButton.addListener(new DigitKeyListener("6"));
        keyboard.add(sixButton).width(keySize).height(keySize).fill()
                .space(spacing);

        Actor sign = new TextButton("+/-", skin, "gps-key");
        sign.addListener(new ab() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The sign flips only if the current text validates, which may round it first.
                // Empty text validates, so the sign key turns it into "-". The cursor shifts with
                // the added or removed minus.
                if (validateCurrentText()) {
                    feedback.applyVolume(feedback.switchSound);
                    int targetPosition;
                    if (textField.getText().startsWith("-")) {
                        targetPosition = s10.f(
                                textField.getCursorPosition() - 1, 0, 10);
                        textField.setText(textField.getText().substring(1));
                    } else {
                        targetPosition = textField.getCursorPosition() + 1;
                        textField.setText("-" + textField.getText());
                    }
                    textField.setCursorPosition(targetPosition);
                }
            }
        });
        keyboard.add(sign).width(keySize).height(keySize).fill()
                .space(spacing);

        Actor leftBracket = new TextButton("(", skin,
                "gps-key-icons");
        leftBracket.addListener(new ab() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                feedback.applyVolume(feedback.beepSound);
                // This key only beeps and hands off to the callback; it does not touch the field.
                callback.onExtraKey();
            }
        });
        keyboard.add(leftBracket).width(keySize).height(keySize).fill()
                .space(spacing);
        Actor eraseButton = new TextButton("-", skin,
                "gps-key-icons");
        eraseButton.addListener(new ab() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                feedback.applyVolume(feedback.beepSound);
                // Clearing is left to the callback; the field is not changed here.
                callback.clearCoordinates();
            }
        });
        keyboard.add(eraseButton).width(keySize).height(keySize).fill()
                .space(spacing);

        keyboard.row();
        Actor oneButton = new TextButton("1", skin, "gps-key");
        oneButton.addListener(new DigitKeyListener("1"));
        keyboard.add(oneButton).width(keySize).height(keySize).fill()
                .space(spacing);
        Actor twoButton = new TextButton("2", skin, "gps-key");
        twoButton.addListener(new DigitKeyListener("2"));
        keyboard.add(twoButton).width(keySize).height(keySize).fill()
                .space(spacing);
        Actor threeButton = new TextButton("3", skin, "gps-key");
        threeButton.addListener(new DigitKeyListener("3"));
        keyboard.add(threeButton).width(keySize).height(keySize).fill()
                .space(spacing);

        Actor pasteButton = new TextButton("В", skin,
                "gps-key-icons");
        pasteButton.addListener(new ab() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                feedback.applyVolume(feedback.switchSound);

                // Pastes raw clipboard text, cut to its first 8 characters, without applyInput or
                // validation; checking happens at OK. Cursor 10 lies past the end of any pasted
                // text.
                String clipboardContent = xp.app
                        .getClipboard().getContents();
                if (clipboardContent.length() > 8) {
                    clipboardContent = clipboardContent.substring(0, 8);
                }

                textField.setText(clipboardContent);
                textField.setCursorPosition(10);
            }
        });
        keyboard.add(pasteButton).width(keySize).height(keySize).fill()
                .space(spacing);

        Actor okButton = new TextButton(strings.get("OK"), skin, "gps-key");
        okButton.addListener(new pb() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                // Acts on touch release. If the text is invalid, the keypad stays open with the
                // error style that validateCurrentText applied.
                super.touchUp(event, x, y, pointer, button);
                if (validateCurrentText()) {
                    show(false);
                    // The field is captured before detaching, so the callback still receives it.
                    // After setTextField(null), originalText is "".
                    TextFieldMod field = textField;
                    setTextField(null);
                    callback.onInputFinished(field);
                }
            }
        });
        // Two key widths plus the gap between them, matching the colspan of 2.
        keyboard.add(okButton).width(keySize * 2 + spacing).height(keySize).fill()
                .colspan(2).space(spacing);

        keyboard.row();
        Actor negativeButton = new TextButton("-", skin,
                "gps-key");
        negativeButton.addListener(new ab() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                boolean canApply = true;
                StringBuilder sb = new StringBuilder();
                // A minus is allowed only at the start. With no selection, the cursor must be at 0
                // and the text unsigned; with a selection, it must start at 0 and is replaced by
                // the minus. Anything else plays the fail sound and leaves the field alone. For
                // example, "12.5" with the cursor at 0 becomes "-12.5", cursor 1.
                if (textField.getSelection().length() < 1) {
                    if (textField.getCursorPosition() == 0
                            && !textField.getText().startsWith("-")) {
                        sb.append("-");
                        sb.append(textField.getText());
                        canApply = applyInput(sb.toString());
                    } else {
                        feedback.applyVolume(feedback.failSound);
                        return;
                    }
                } else {
                    if (Math.min(textField.getSelectionStart(),
                            textField.getCursorPosition()) == 0) {
                        sb.append(textField.getText().substring(
                                Math.max(textField.getSelectionStart(),
                                        textField.getCursorPosition())));
                        sb.insert(0, "-");
                        canApply = applyInput(sb.toString());
                    } else {
                        feedback.applyVolume(feedback.failSound);
                        return;
                    }
                }
                if (canApply)
                    textField.setCursorPosition(1);
            }
        });
        keyboard.add(negativeButton).width(keySize).height(keySize).fill()
                .space(spacing);
        Actor zeroButton = new TextButton("0", skin, "gps-key");
        zeroButton.addListener(new DigitKeyListener("0"));
        keyboard.add(zeroButton).width(keySize).height(keySize).fill()
                .space(spacing);
        Actor dotButton = new TextButton(".", skin, "gps-key");
        dotButton.addListener(new ab() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                boolean canApply = true;
                StringBuilder sb = new StringBuilder();
                // A dot typed at position 0 becomes "0." in applyInput, so the cursor goes to 2,
                // after the dot, not to 1. For example, empty text gives ".", which is stored as
                // "0." with the cursor at 2.
                int cursorPosition = 2;
                if (textField.getSelection().length() < 1) {
                    if (textField.getCursorPosition() != 0)
                        cursorPosition = textField.getCursorPosition() + 1;
                    else
                        cursorPosition = 2;
                    sb.append(textField.getText().substring(0,
                            textField.getCursorPosition()));
                    sb.append(".");
                    sb.append(textField.getText().substring(
                            textField.getCursorPosition()));
                    // A second dot makes the text unparsable, so applyInput rejects it and nothing
                    // changes.
                    canApply = applyInput(sb.toString());
                } else {
                    if (Math.min(textField.getSelectionStart(),
                            textField.getCursorPosition()) != 0)
                        cursorPosition = Math.min(textField.getSelectionStart(),
                                textField.getCursorPosition()) + 1;
                    else
                        cursorPosition = 2;
                    sb.append(textField.getText().substring(0,
                            Math.min(textField.getSelectionStart(),
                                    textField.getCursorPosition())));
                    sb.append(".");
                    sb.append(textField.getText().substring(
                            Math.max(textField.getSelectionStart(),
                                    textField.getCursorPosition())));
                    canApply = applyInput(sb.toString());
                }
                if (canApply)
                    textField.setCursorPosition(cursorPosition);
            }
        });
        keyboard.add(dotButton).width(keySize).height(keySize).fill()
                .space(spacing);

        Actor closeButton = new TextButton(strings.get("Cancel"), skin, "gps-key");
        closeButton.addListener(new pb() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                super.touchUp(event, x, y, pointer, button);
                feedback.applyVolume(feedback.clickSound);
                // Cancel restores the saved text, moves the cursor to its end and resets the
                // normal style. It then hides the keypad and hands back the field as OK does, but
                // without validating.
                textField.setText(originalText);
                textField.setCursorPosition(originalText.length());
                textField.applyStyle(skin.get("coordinates", TextFieldMod.TextFieldModStyle.class));
                show(false);
                TextFieldMod field = textField;
                setTextField(null);
                callback.onInputFinished(field);
            }
        });
        // Three key widths plus two gaps, matching the colspan of 3.
        keyboard.add(closeButton).width(keySize * 3 + spacing * 2).height(keySize)
                .fill().colspan(3).space(spacing);
    }

    /**
     * Вычисление координаты для проверки
     * */
    public boolean validateCurrentText() {
        // Empty text counts as valid and is left as it is.
        if (textField.getText().equals("")) {
            feedback.applyVolume(feedback.clickSound);
            return true;
        } else {
            try {
                // A lone "-", which applyInput allows while typing, fails here because it does not
                // parse.
                parsedValue = Float.parseFloat(textField.getText());
            } catch (Exception e) {
                feedback.applyVolume(feedback.failSound);
                textField.applyStyle(skin.get("coordinates-wrong",
                        TextFieldMod.TextFieldModStyle.class));
                textField.setCursorPosition(textField.getText().length());
                return false;
            }
            // Rounds to three decimals. For example, 12.3456 × 1000 = 12345.6, which rounds to
            // 12346 and divides back to 12.346.
            currentValue = (float) Math.round(parsedValue * 1000.0f) / 1000.0f;

            // Out of range: the error style is set, while the text and cursor are left as they
            // were.
            if (Math.abs(currentValue) > maxValue) {
                feedback.applyVolume(feedback.failSound);
                textField.applyStyle(skin.get("coordinates-wrong",
                        TextFieldMod.TextFieldModStyle.class));
                return false;
            }

            // If rounding changed the value, the rounded value is written with the switch sound.
            // Otherwise the parsed value is written back, which still normalises forms like "45."
            // to "45".
            if (Math.abs(currentValue - parsedValue) > 0) {
                feedback.applyVolume(feedback.switchSound);
                textField.applyStyle(skin.get("coordinates-ok",
                        TextFieldMod.TextFieldModStyle.class));
                textField.setText(formatFloat(currentValue));
                return true;
            } else {
                feedback.applyVolume(feedback.clickSound);
                textField.applyStyle(skin.get("coordinates-ok",
                        TextFieldMod.TextFieldModStyle.class));
                textField.setText(formatFloat(parsedValue));
                return true;
            }
        }
    }

    /**
     * Приводим координату к валидному формату
     * */
    public boolean applyInput(String value) {
        String text = value;
        // An empty candidate clears the field and is accepted.
        if (text.equals("")) {
            feedback.applyVolume(feedback.clickSound);
            textField.setText("");
            return true;
        }
        // A lone minus is accepted as an entry still being typed, but shown with the error style
        // since it is not yet a number.
        if (text.equals("-")) {
            feedback.applyVolume(feedback.clickSound);
            textField.applyStyle(skin.get("coordinates-wrong",
                    TextFieldMod.TextFieldModStyle.class));
            textField.setText("-");
            textField.setCursorPosition(10);
            return true;
        }
        // A leading dot gets a 0 prefix, so ".5" is checked and stored as "0.5".
        if (text.startsWith(".")) {
            feedback.applyVolume(feedback.clickSound);
            StringBuilder sb = new StringBuilder();
            sb.append("0");
            sb.append(text);
            text = sb.toString();
        }
        try {
            parsedValue = Float.parseFloat(text);
        } catch (Exception e) {
            feedback.applyVolume(feedback.failSound);
            return false;
        }

        currentValue = (float) Math.round(parsedValue * 1000.0f) / 1000.0f;

        // Integer digits are capped at (int)(maxValue / 90 + 1): 2 for the default 90, 3 for 180.
        // The fraction may have up to 3 digits, with or without a dot. Forms Float.parseFloat
        // accepts but the pattern does not, such as "1e3", are rejected. With a maximum of 90,
        // "91" fits the pattern but fails the range, while "123" and "1.2345" fail the pattern.
        if (text.matches("^[-]?[\\d]{0,"
                + (int) (maxValue / 90.0f + 1.0f) + "}[.][\\d]{0,3}$")
                || text.matches("^[-]?[\\d]{0,"
                + (int) (maxValue / 90.0f + 1.0f) + "}$")) {
            if (Math.abs(currentValue) > maxValue) {
                feedback.applyVolume(feedback.failSound);
                return false;
            } else {
                feedback.applyVolume(feedback.clickSound);
                textField.applyStyle(skin.get("coordinates-ok",
                        TextFieldMod.TextFieldModStyle.class));
                // The accepted text is stored as typed, not reformatted, so "5." stays "5." until
                // validation.
                textField.setText(text);
                return true;
            }
        } else {
            feedback.applyVolume(feedback.failSound);
            return false;
        }
    }

    public final String formatFloat(float value) {
        // Whole values print without a fraction: 45.0 gives "45", 12.5 gives "12.5", and -0.0
        // gives "0".
        if (value % 1 == 0)
            return (int) value + "";
        else
            return value + "";
    }

    public void setMaxValue(float value) {
        // Also changes how many integer digits applyInput allows.
        maxValue = value;
    }

    /** setMaxValue under the older SightEditor's name. */
    public void setLimit(float value) {
        setMaxValue(value);
    }

    public void setTextField(TextFieldMod textField) {
        this.textField = textField;

        // Saves the text for Cancel. Detaching with null leaves "".
        originalText = textField != null ? textField.getText() : "";
    }

    @Override
    public void show(boolean visible) {
        // Visibility is not changed here; both cases are passed to the callback.
        if (visible) {
            callback.showKeypad();
        } else {
            callback.hideKeypad();
        }
    }

    /**
     * Клик в окне клавиатуры, устанавливаем соответствующее значение
     * */
    public class DigitKeyListener extends ab {
        public String digit;

        public DigitKeyListener(String digit) {
            this.digit = digit;
        }

        @Override
        public void changed(ChangeEvent event, Actor actor) {
            int cursorPosition = 0;
            boolean canApply = true;
            StringBuilder sb = new StringBuilder();
            // Inserts the digit at the cursor, or in place of the selection, and puts the cursor
            // just after it if applyInput accepts. For example, with a maximum of 90, "4.5" with
            // the cursor at 1 and digit 3 gives "43.5", accepted, cursor 2. Typing 1 there gives
            // "431.5", which is rejected, so the field and cursor stay unchanged.
            if (textField.getSelection().length() < 1) {
                cursorPosition = textField.getCursorPosition() + 1;
                sb.append(textField.getText().substring(0,
                        textField.getCursorPosition()));
                sb.append(digit);
                sb.append(textField.getText().substring(
                        textField.getCursorPosition()));
                canApply = applyInput(sb.toString());
            } else {
                cursorPosition = Math.min(textField.getSelectionStart(),
                        textField.getCursorPosition()) + 1;
                sb.append(textField.getText().substring(0,
                        Math.min(textField.getSelectionStart(),
                                textField.getCursorPosition())));
                sb.append(digit);
                sb.append(textField.getText().substring(
                        Math.max(textField.getSelectionStart(),
                                textField.getCursorPosition())));
                canApply = applyInput(sb.toString());
            }
            if (canApply)
                textField.setCursorPosition(cursorPosition);
        }
    }
}
