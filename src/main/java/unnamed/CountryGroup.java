package unnamed;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.utils.Array;

/**
 * A group of countries as the loaders build it from the bounds thread's ModelData: the Model itself
 * (new Model(data)) with its nodes listed as CityItems (id / code = the node id), under the names
 * the ext loaders read (items, nodes).
 */
public class CountryGroup extends Model {
    public final Array<CityItem> items = new Array<>();
    /** items under LoadingScreen's name (Model's own nodes stay reachable through a Model reference). */
    public final Array<CityItem> nodes = items;
    /** items under SightsScreen's and GameScreen11's name. */
    public final Array<CityItem> cities = items;
    /** items under GameScreen11's obfuscated name. */
    public final Array<CityItem> b = items;

    public CountryGroup(ModelData data) {
        super(data);
        for (Node node : super.nodes) {
            items.add(new CityItem(node));
        }
    }
}
