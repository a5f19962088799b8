/*
 * Turns a loaded Model back into editable ModelData by filling the inherited lists. build()
 * registers four Lambert materials. It then makes one ModelMesh per source mesh, with the mesh's
 * index as a string for its id, its vertices copied out, and the indices of every mesh part that
 * uses that mesh. addRegions() then adds one ModelNode per given node. Each node's meshId is found
 * from the same index, so nodes point at the matching ModelMesh ids.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.VertexAttribute;

/**
 * Fills the inherited material, mesh and node lists from a loaded model. build() must run before
 * addRegions(), because addRegions() reads globe.
 */
public class GlobeModelBuilder extends ModelData {

    public Model globe;

    public final void addRegions(Array<Node> regions) {

        for (Node country : regions) {
            ModelNode node = new ModelNode();
            node.id = country.id;
            // indexOf with identity true compares by reference. The result is the same string as
            // part.id in build(), and a node with no parts gets a null meshId.
            node.meshId = country.parts.size == 0 ? null
                    : "" + globe.meshes.indexOf((country.parts.get(0)).meshPart.mesh, true);
            // The node shares the source Node's translation, rotation and scale objects rather
            // than new ones.
            node.translation = country.translation;
            node.rotation = country.rotation;
            node.scale = country.scale;
            // Holds one part per node part, in the same order as country.parts.
            node.parts = new ModelNodePart[country.parts.size];

            for (int i = 0; i < country.parts.size; ++i) {
                NodePart city = country.parts.get(i);
                ModelNodePart attribute = new ModelNodePart();
                attribute.meshPartId = city.meshPart.id;
                // Every part is given the "default" material, whatever material the source part
                // had.
                attribute.materialId = "default";
                node.parts[i] = attribute;
            }

            nodes.add(node);

        }
    }

    public void build(Model continent) {
        this.globe = continent;

        // The materials are added in the order default, bound, meridians, meridians-m.
        ModelMaterial material = new ModelMaterial();
        material.id = "default";
        material.type = ModelMaterial.MaterialType.Lambert;
        material.diffuse = Color.YELLOW;
        materials.add(material);

        material = new ModelMaterial();
        material.id = "bound";
        material.type = ModelMaterial.MaterialType.Lambert;
        material.diffuse = UiConstants.white;
        materials.add(material);

        material = new ModelMaterial();
        material.id = "meridians";
        material.type = ModelMaterial.MaterialType.Lambert;
        material.diffuse = UiConstants.sky;
        materials.add(material);

        material = new ModelMaterial();
        material.id = "meridians-m";
        material.type = ModelMaterial.MaterialType.Lambert;
        material.diffuse = UiConstants.gray2;
        materials.add(material);

        for (int i = 0; i < continent.meshes.size; i++) {
            Mesh mesh = continent.meshes.get(i);

            ModelMesh part = new ModelMesh();
            part.id = "" + i;
            part.attributes = new VertexAttribute[mesh.getVertexAttributes().size()];
            // getVertexSize() counts bytes, and a float is 4 bytes. For example, a 24-byte
            // position-plus-normal vertex gives 6 floats.
            int floatsPerVertex = mesh.getVertexSize() / 4;
            for (int a = 0; a < part.attributes.length; a++) {
                part.attributes[a] = mesh.getVertexAttributes().get(a);
            }
            // The array holds floatsPerVertex × vertex count floats, enough for getVertices() to
            // fill every vertex.
            float[] vertices = new float[floatsPerVertex * mesh.getNumVertices()];
            mesh.getVertices(vertices);
            part.vertices = vertices;
            Array<ModelMeshPart> partList = new Array<>();

            // Scans all mesh parts in the model and keeps those whose mesh is this exact instance.
            // For each one, it copies face.size indices starting at face.offset.
            for (MeshPart face : continent.meshParts) {
                if (face.mesh == mesh) {
                    ModelMeshPart partData = new ModelMeshPart();
                    partData.primitiveType = face.primitiveType;
                    partData.id = face.id;
                    partData.indices = new short[face.size];
                    mesh.getIndices(face.offset, face.size, partData.indices, 0);
                    partList.add(partData);
                }
            }

            part.parts = partList.toArray(ModelMeshPart.class);
            addMesh(part);
        }

        // Nodes are added after all meshes, so every meshId string names a mesh already in the
        // list.
        addRegions(continent.nodes);

    }
}
