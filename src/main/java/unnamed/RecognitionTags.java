package unnamed;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The recognition table of geo.db: for each player's state (a country id such as "ukr"), whether it
 * recognizes Western Sahara (wsh), Kosovo (kos) and Taiwan (tpe). Where it does not, the territory
 * counts as part of Morocco (mar), Serbia (srb) and China (chn). A state without a row recognizes
 * all three. The table is read once, on the first question.
 */
public class RecognitionTags {

    public static final RecognitionTags INSTANCE = new RecognitionTags();

    private ObjectMap<String, boolean[]> tags;

    private synchronized boolean[] tagsOf(String stateId) {
        if (tags == null) {
            ObjectMap<String, boolean[]> loaded = new ObjectMap<>();
            QueryResult result = GeoDatabase.INSTANCE.rawQuery("SELECT _id, wsh, kos, tpe FROM recognition");
            while (result != null && result.next()) {
                loaded.put(result.getString(0),
                        new boolean[] {result.getInt(1) > 0, result.getInt(2) > 0, result.getInt(3) > 0});
            }
            tags = loaded;
        }
        return stateId == null ? null : tags.get(stateId);
    }

    public boolean hasWshTag(String stateId) {
        boolean[] t = tagsOf(stateId);
        return t == null || t[0];
    }

    public boolean hasKosTag(String stateId) {
        boolean[] t = tagsOf(stateId);
        return t == null || t[1];
    }

    public boolean hasTpeTag(String stateId) {
        boolean[] t = tagsOf(stateId);
        return t == null || t[2];
    }

    /**
     * In the globe models (one node per country, named by its id), the node of each territory the
     * state does not recognize becomes a child of its country's node, so that it is drawn, picked
     * and counted as that country and no longer stands as a country of its own.
     */
    public void normalizeSuffixes(String stateId, Array<? extends Model> models) {
        for (Model model : models) {
            if (!hasWshTag(stateId)) {
                mergeInto(model, "wsh", "mar");
            }
            if (!hasKosTag(stateId)) {
                mergeInto(model, "kos", "srb");
            }
            if (!hasTpeTag(stateId)) {
                mergeInto(model, "tpe", "chn");
            }
        }
    }

    private static void mergeInto(Model model, String territoryId, String countryId) {
        Node territory = null;
        Node country = null;
        for (Node node : model.nodes) {
            if (node.id.equals(territoryId)) {
                territory = node;
            } else if (node.id.equals(countryId)) {
                country = node;
            }
        }
        if (territory == null || country == null) {
            return;
        }
        model.calculateTransforms();
        // The territory keeps its place on the globe: its new local transform is relative to the
        // country's.
        Matrix4 local = new Matrix4(country.globalTransform).inv().mul(territory.globalTransform);
        model.nodes.removeValue(territory, true);
        country.addChild(territory);
        local.getTranslation(territory.translation);
        local.getRotation(territory.rotation, true);
        local.getScale(territory.scale);
        model.calculateTransforms();
    }
}
