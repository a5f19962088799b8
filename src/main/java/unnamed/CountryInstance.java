package unnamed;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;

// Alias of CountryBody (CitiesGameScreen's name; MapScreen builds its countries as CountryInstance).
public class CountryInstance extends CountryBody {
    public CountryInstance(Model model, String id, String name, String continent, btCollisionShape shape, boolean solved) {
        super(model, id, name, continent, shape, solved);
    }
}
