package unnamed;

import com.badlogic.gdx.graphics.g3d.model.Node;

/** One node of a CountryGroup: its id (a country code, "bound...", "_..." or an area name). */
public class CityItem {
    public final Node node;
    public final String id;
    /** id under WorldScreen's name. */
    public final String code;

    public CityItem(Node node) {
        this.node = node;
        this.id = node.id;
        this.code = node.id;
        this.name = node.id;
        this.a_5 = node.id;
    }

    /** id under SightsScreen's and GameScreen11's name. */
    public final String name;
    /** id under GameScreen11's obfuscated name. */
    public final String a_5;
}
