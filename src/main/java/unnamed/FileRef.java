package unnamed;

import com.badlogic.gdx.files.FileHandle;

// Alias of com.badlogic.gdx.files.FileHandle (an absolute path).
public class FileRef extends FileHandle {
    public FileRef(String path) {
        super(path);
    }
}
