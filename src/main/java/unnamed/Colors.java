package unnamed;

// Alias of UiConstants (MAPPING.tsv: Colors).
public class Colors extends UiConstants {
}
