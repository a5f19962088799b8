package unnamed;

import com.badlogic.gdx.graphics.g3d.Model;

// Alias of CountryActor (CitiesGameScreen's name for a region or border node; MapScreen builds them
// as NamedModelInstance); name = the node id (as CountryActor.id / tag).
public class NamedModelInstance extends CountryActor {
    public final String name;

    public NamedModelInstance(Model model, String id) {
        super(model, id);
        this.name = id;
    }
}
