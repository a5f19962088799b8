/*
 * Mutable list entry holding display text with a type, a level and an enabled flag. A new item
 * starts disabled at level 0.
 */
package unnamed;

public class TextItem {
    public String text;
    public boolean enabled;
    public int type;
    public int level;

    public TextItem(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Types 1 to 6 each return text, and so does any other type, so toString always equals
        // getText whatever the type.
        switch(type) {
            case 1:
                return text;
            case 2:
                return text;
            case 3:
                return text;
            case 4:
                return text;
            case 5:
                return text;
            case 6:
                return text;
        }

        return text;
    }
}
