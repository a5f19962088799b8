package unnamed;

// Alias of UiConstants under the name its callers use.
public class ShaderSources extends UiConstants {
}
