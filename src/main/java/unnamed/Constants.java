package unnamed;

// Alias of UiConstants (docs/names.tsv: Constants; the hc loader GameScreen11 reads its shaders and colours here).
public class Constants extends UiConstants {
}
