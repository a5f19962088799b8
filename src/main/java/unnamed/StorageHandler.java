package unnamed;

import com.badlogic.gdx.files.FileHandle;

/**
 * Takes the image file the player picked in the folder views (MediaPermissionView and the folders
 * it opens) and opens it for cropping.
 */
public interface StorageHandler {
    void openPhotoEditor(FileHandle file);

    // openPhotoEditor under the sight editors' names (SightEditor2, SightEditor; docs/names.tsv).
    default void openPhoto(FileHandle file) { openPhotoEditor(file); }
    default void openCrop(FileHandle file) { openPhotoEditor(file); }
}
