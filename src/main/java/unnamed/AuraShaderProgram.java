/*
 * Compiles from vertex and fragment source as ShaderProgram does; checkCompiled just returns
 * isCompiled for callers that use that name.
 */
package unnamed;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

// Alias of com.badlogic.gdx.graphics.glutils.ShaderProgram (docs/names.tsv: AuraShaderProgram); checkCompiled = isCompiled.
public class AuraShaderProgram extends ShaderProgram {
    public AuraShaderProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public boolean checkCompiled() {
        return isCompiled();
    }
}
