package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.VertexAttribute;

/**
 * Fills the inherited material and mesh lists from a Continent. build() must run before
 * addRegions(), because addRegions() reads globe.
 */
public class GlobeModelBuilder extends ContinentData {

    public Continent globe;

    public final void addRegions(ObjectList<Country> regions) {

        for (Country country : regions) {
            MeshNode node = new MeshNode();
            node.name = country.name;
            // The node id is the position of the first city's code in the mesh list, written as
            // text like the part ids in build(). Only the first city is used for it.
            node.id = "" + globe.meshList.indexOf((country.cities.get(0)).data.code, true);
            node.index = country.index;
            node.layer = country.layer;
            node.material = country.material;
            // Holds one attribute per city, in the same order as country.cities.
            node.attributes = new MeshAttribute[country.cities.size];

            for (int i = 0; i < country.cities.size; ++i) {
                CountryEntry city = country.cities.get(i);
                MeshAttribute attribute = new MeshAttribute();
                attribute.value = city.data.value;
                attribute.type = "default";
                node.attributes[i] = attribute;
            }

            meshes.add(node);

        }
    }

    public void build(Continent continent) {
        this.globe = continent;

        MaterialDescriptor material = new MaterialDescriptor();
        material.name = "default";
        material.type = MaterialDescriptor.MaterialType.Lambert;
        material.color = Color.s;
        materials.add(material);

        material = new MaterialDescriptor();
        material.name = "bound";
        material.type = MaterialDescriptor.MaterialType.Lambert;
        material.color = UiConstants.white;
        materials.add(material);

        material = new MaterialDescriptor();
        material.name = "meridians";
        material.type = MaterialDescriptor.MaterialType.Lambert;
        material.color = UiConstants.sky;
        materials.add(material);

        material = new MaterialDescriptor();
        material.name = "meridians-m";
        material.type = MaterialDescriptor.MaterialType.Lambert;
        material.color = UiConstants.gray2;
        materials.add(material);

        for (int i = 0; i < continent.meshList.size; i++) {
            Mesh mesh = continent.meshList.get(i);

            MeshPart part = new MeshPart();
            part.id = "" + i;
            part.attributes = new VertexAttribute[2];
            // Vertex size divided by 4 gives floats per vertex; for example, 24 gives 6.
            int floatsPerVertex = mesh.getVertexSize() / 4;
            part.attributes[0] = VertexAttribute.position();
            part.attributes[1] = VertexAttribute.normal();
            float[] vertices = new float[floatsPerVertex * mesh.getNumVertices()];
            mesh.getVertices(vertices);
            part.vertices = vertices;
            ObjectList<MeshPartData> partList = new ObjectList<>();

            // Faces are matched to this mesh by reference, and each one copies out its own index
            // range starting at its offset.
            for (Face face : continent.faces) {
                if (face.mesh == mesh) {
                    MeshPartData partData = new MeshPartData();
                    partData.material = face.material;
                    partData.id = face.id;
                    partData.indices = new short[face.count];
                    mesh.getIndices(face.offset, face.count, partData.indices, 0);
                    partList.add(partData);
                }
            }

            part.parts = partList.toArray(MeshPartData.class);
            addMeshPart(part);
        }

        // Regions go last, after globe is set and every mesh part exists.
        addRegions(continent.regions);

    }
}
