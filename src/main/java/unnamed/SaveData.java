package unnamed;

/**
 * Save data model
 *
 */

public class SaveData {
    public int version;
    public String title;
    public short[] data;
}
