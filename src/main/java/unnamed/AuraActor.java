/*
 * Adds nothing to ModelInstance; it builds an instance of the given model under another name.
 */
package unnamed;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

// Alias of com.badlogic.gdx.graphics.g3d.ModelInstance (docs/names.tsv: AuraActor).
public class AuraActor extends ModelInstance {
    public AuraActor(Model model) {
        super(model);
    }
}
