/*
 * Builds a globe of line circles as libGDX ModelData and wraps it in a CountryGroup: six great
 * circles through the poles, the equator, and two latitude circles mirrored above and below it.
 * Vertex positions go into a flat float list three per vertex and line segments into an index list
 * two indices each. Both lists are then copied into plain arrays for one mesh with one mesh part.
 * One material, one node part and one node are linked to that mesh by id strings.
 */
package unnamed;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.VertexAttribute;

public class MeridiansModelFactory {

    /**
     * Creates model from scratch, used for meridien drawing.
     */
    public static CountryGroup build(boolean grayMode) {
        // 72 steps of 5 degrees make each circle, and 6 planes spaced 30 degrees apart around Y
        // carry the polar circles.
        final int ANGLE_INCREMENTS = 72;
        final int PLANE_INCREMENTS = 6;
        // Radius used for every circle.
        final float RAY = 30.05f;

        final float angleStep = 360f / (float) ANGLE_INCREMENTS;
        final float latitudeStep = 180f / (float) PLANE_INCREMENTS;
        final ModelData continentData = new ModelData();

        //Create vertices and indices
        final ObjectList<Float> verticesFloat = new ObjectList<>(PLANE_INCREMENTS * ANGLE_INCREMENTS * 3);
        // Initial capacities fit only the polar circles (1296 floats, 864 indices). The lists grow
        // to 648 vertices (1944 floats) and 1584 indices once the equator and latitude circles are
        // added.
        final ObjectList<Short> indices = new ObjectList<>(PLANE_INCREMENTS * ANGLE_INCREMENTS * 2);
        {
            final Vector3 run = new Vector3();
            {
                final ModelMaterial material = new ModelMaterial();
                material.id = "meridians";
                material.type = ModelMaterial.MaterialType.Lambert;
                // grayMode picks the diffuse colour of the single material.
                material.diffuse = grayMode ? UiConstants.gray2 : UiConstants.sky;
                continentData.materials.add(material);
            }
            for (int i = 0; i < PLANE_INCREMENTS; ++i) {
                //Create a vector that determines the plane where we draw circle
                run.set(RAY, 0f, 0f);
                // Plane i is turned i times 30 degrees around Y, so the planes span 0 to 150
                // degrees. A seventh at 180 would repeat plane 0.
                run.rotate(Vector3.Y, i * latitudeStep);

                //Each circle is traced by rotating one point around the normal of its plane
                final Vector3 zD = run.cpy().crs(Vector3.Y), curr = run.cpy();
                // Each pass emits one vertex and the segment from it to the next vertex. When j
                // reaches 72 the last segment closes back to the circle's first vertex i*72; for
                // i=1 the segments run 72-73 through 142-143, then 143-72.
                for (int j = 0; ; ) {
                    verticesFloat.add(curr.x);
                    verticesFloat.add(curr.y);
                    verticesFloat.add(curr.z);

                    // Rotating after emitting means the 72nd rotation lands back on the start
                    // point, which is not emitted again.
                    curr.rotate(zD, angleStep);
                    indices.add((short) (i * ANGLE_INCREMENTS + j));
                    indices.add((++j < ANGLE_INCREMENTS ? (short) (i * ANGLE_INCREMENTS + j) : (short) (i * ANGLE_INCREMENTS)));
                    if (j >= ANGLE_INCREMENTS) break;
                }
            }

            //equator circle
            final int from = verticesFloat.size / 3;
            final int length = ANGLE_INCREMENTS;
            // The equator lies in the XZ plane and is traced around Y. Its first vertex index is
            // from = 432, the 6*72 polar vertices before it.
            run.set(RAY, 0f, 0f);
            // Same closing rule as the polar circles: the segment from from+71 connects back to
            // from.
            for (int j = 0; ; ++j) {
                verticesFloat.add(run.x);
                verticesFloat.add(run.y);
                verticesFloat.add(run.z);

                run.rotate(Vector3.Y, angleStep);
                indices.add((short) (from + j));
                indices.add((j + 1 < length ? (short) (from + j + 1) : (short) (from)));
                if (j + 1 >= length) break;
            }

            //latitude circles, each mirrored above and below the equator
            for (int i = 0; i < 2; ++i) {
                run.set(RAY, 0f, 0f);
                // Lifts the start point toward +Y by 30 degrees for i=0 and 60 degrees for i=1,
                // giving the heights of the two upper circles.
                run.rotate(Vector3.Z, 90f / (float) (PLANE_INCREMENTS - 3) * (1 + i));
                // The first vertex of each pair is 504 for i=0 (after the equator's 72) and 648
                // for i=1 (after 144 more).
                final int _from = verticesFloat.size / 3;
                final Vector3 i_curr = run.cpy();
                for (int j = 0; ; ) {
                    verticesFloat.add(i_curr.x);
                    verticesFloat.add(i_curr.y);
                    verticesFloat.add(i_curr.z);

                    // The mirror vertex negates y, so upper and lower points alternate: even
                    // offsets from _from are above the equator, odd ones below.
                    verticesFloat.add(i_curr.x);
                    verticesFloat.add(-i_curr.y);
                    verticesFloat.add(i_curr.z);
                    i_curr.rotate(Vector3.Y, angleStep);

                    // Upper segments join index to index+2 and lower ones index+1 to index+3. The
                    // last pair wraps to _from and _from+1; for i=0, j=71 gives 646-504 and
                    // 647-505.
                    final int index = _from + j * 2;
                    indices.add((short) index);
                    indices.add((++j < length) ? (short) (index + 2) : (short) (_from));
                    indices.add((short) (index + 1));
                    indices.add((j < length) ? (short) (index + 3) : (short) (_from + 1));

                    if (j >= length) break;
                }
            }
        }

        final ModelMesh meshPart = new ModelMesh();
        meshPart.id = "meridians_mesh";
        // Position is the only attribute, matching the three floats written per vertex above.
        meshPart.attributes = new VertexAttribute[]{
                VertexAttribute.Position()
        };
        final ModelMeshPart part;
        {
            continentData.meshes.add(meshPart);
            final float[] vertices = new float[verticesFloat.size];
            {
                int i = 0;
                for (float f : verticesFloat) vertices[i++] = f;
            }
            meshPart.vertices = vertices;
            part = new ModelMeshPart();
            part.id = "meridians_mesh_part";
            {
                part.indices = new short[indices.size];
                int i = 0;
                for (short f : indices) part.indices[i++] = f;
            }
            // 1 is the OpenGL GL_LINES value, so each index pair draws one separate segment.
            part.primitiveType = 1;
            meshPart.parts = new ModelMeshPart[]{part};
        }
        ModelNodePart attribute = new ModelNodePart();
        {
            attribute.materialId = "meridians";
            // The node part finds its mesh part by id, and the node finds its mesh by id. These
            // strings must stay in sync.
            attribute.meshPartId = part.id;
        }
        ModelNode bone = new ModelNode();
        // The node reuses the material id string as its own id.
        bone.id = attribute.materialId;
        // The node finds its mesh by this id, so it must equal the mesh id set above.
        bone.meshId = meshPart.id;
        bone.parts = new ModelNodePart[]{attribute};
        continentData.nodes.add(bone);

        return new CountryGroup(continentData);
    }
}
