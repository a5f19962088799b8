package unnamed;

// Alias of UiConstants (docs/names.tsv: AppColors, SightTitleEditor2's colours and defaultBatch).
public class AppColors extends UiConstants {
}
