package unnamed;

import com.badlogic.gdx.graphics.g3d.Model;

// Alias of CountryActor, a border outline instance of a globe node (docs/names.tsv: OutlineInstance); name = id.
public class OutlineInstance extends CountryActor {
    public final String name;

    public OutlineInstance(Model model, String id) {
        super(model, id);
        name = id;
    }
}
