package unnamed;

// Alias of UiConstants (MAPPING.tsv: AppColors, SightTitleEditor2's colours and defaultBatch).
public class AppColors extends UiConstants {
}
