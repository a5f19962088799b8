package unnamed;

// Alias of UiConstants (docs/names.tsv: Colors).
public class Colors extends UiConstants {
}
