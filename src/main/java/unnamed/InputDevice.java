/*
 * Declares the input operations a backend supplies: touch and key state, event timing, setting key
 * state, on-screen keyboard visibility and vibration. It also nests two enums of orientation and
 * keyboard-type choices.
 */
package unnamed;

import com.badlogic.gdx.InputProcessor;

public interface InputDevice {

  void setInputProcessor(InputProcessor inputHandler);

  int getTouchCount();

  boolean isTouched();

  long getCurrentEventTime();

  void setKeyState(int id, boolean state);

  int getMaxTouchCount();

  boolean isKeyJustPressed(int id);

  boolean isKeyPressed(int id);

  void setOnscreenKeyboardVisible(boolean visible);

  void vibrate(int milliseconds);

  public static enum Orientation {
    Landscape,
    Portrait;

    private Orientation() {
    }
  }

  public static enum KeyboardType {
    Default,
    NumberPad,
    PhonePad,
    Email,
    Password,
    URI;

    private KeyboardType() {
    }
  }
}
