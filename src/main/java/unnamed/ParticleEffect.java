/*
 * Holds one particle controller's configuration: an emitter, an ordered list of influencers, a
 * renderer, a name, a transform and scale, plus a fixed time step. Through Json.Serializable it
 * writes and reads the name, emitter, influencers and renderer by type. The components loaded from
 * JSON can then have their resources loaded from an AssetManager, and later be disposed.
 */
package unnamed;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.particles.emitters.Emitter;
import com.badlogic.gdx.graphics.g3d.particles.influencers.Influencer;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.graphics.g3d.particles.ResourceData;
import com.badlogic.gdx.graphics.g3d.particles.renderers.ParticleControllerRenderer;

public class ParticleEffect implements Json.Serializable {
    public Matrix4 transform = new Matrix4();

    public Vector3
            scale = new Vector3(1, 1, 1);

    /**
     * Ordered array with initial capacity 3, typed to Influencer so the backing storage is an
     * Influencer array.
     */
    public Array<Influencer> influencers = new Array<>(true, 3, Influencer.class);

    public float
            timeStep,
            timeStepSquared;

    public ParticleControllerRenderer<?, ?>
            renderer;

    public Emitter
            emitter;

    public String
            name;

    {
        setTimeStep(1f / 60f);
    }

    /**
     * Disposes the emitter, then each influencer; the emitter must be set or this throws.
     */
    public void disposeAll() {
        emitter.dispose();
        for (var influencer : influencers) {
            influencer.dispose();
        }
    }

    /**
     * Loads resources for the emitter, then each influencer, then the renderer. All three must be
     * non-null, for example after `read` has filled them.
     */
    public void update(AssetManager assets, ResourceData context) {
        emitter.load(assets, context);
        for (var influencer : influencers) {
            influencer.load(assets, context);
        }
        renderer.load(assets, context);
    }

    /**
     * Keeps timeStepSquared in step with timeStep. Assigning timeStep directly would leave the
     * square stale.
     */
    public final void setTimeStep(float newTimeStep) {
        timeStep = newTimeStep;
        timeStepSquared = newTimeStep * newTimeStep;
    }

    @Override
    public void write(Json json) {
        json.writeValue("name", name);
        json.writeValue("emitter", emitter, Emitter.class);
        json.writeValue("influencers", influencers, Array.class, Influencer.class);
        json.writeValue("renderer", renderer, ParticleControllerRenderer.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void read(Json json, JsonValue jsonData) {
        name = json.readValue("name", String.class, jsonData);
        emitter = json.readValue("emitter", Emitter.class, jsonData);
        // `addAll` appends, so reading into an instance that already has influencers keeps the
        // earlier ones ahead of the new ones.
        influencers.addAll(json.readValue("influencers", Array.class, Influencer.class, jsonData));
        renderer = json.readValue("renderer", ParticleControllerRenderer.class, jsonData);
    }
}
