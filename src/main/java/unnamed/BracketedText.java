/*
 * Holds a fixed string and renders it inside angle brackets, e.g. "<abc>".
 */
package unnamed;

public final class BracketedText {
    public final String text;

    public BracketedText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "<" + text + ">";
    }
}
