/*
 * Callbacks for touch, mouse, pan and key input, each given coordinates, pointer data or a key and
 * returning a boolean.
 */
package unnamed;

public interface InputListener {
    boolean touchDown(int x, int y, int pointers, int buttons);

    boolean tap(int x, int y, int count, int button);

    boolean touchUp(int x, int y, int pointer, int button);

    boolean touchDragged(int x, int y, int pointer);

    boolean mouseMoved(int x, int y);

    boolean pan(float x, float y);

    boolean keyUp(int keycode);

    boolean keyTyped(char character);

    boolean keyDown(int keycode);
}
