/*
 * Resolves asset paths to a subfolder chosen from the back-buffer size, falling back to the
 * unmodified path when that variant does not exist. On every call, resolve picks the best
 * Resolution, inserts its path as a folder between the parent directory and the file name, and
 * passes the result to the wrapped resolver.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class FallbackResolver implements FileHandleResolver {
    public final FileHandleResolver baseResolver;
    public final Resolution[] resolutions;

    public FallbackResolver(FileHandleResolver baseResolver, Resolution... resolutions) {
        // pickBestResolution starts from resolutions[0], so an empty array would fail there.
        if (resolutions.length == 0) {
            throw new IllegalArgumentException("At least one Resolution needs to be supplied.");
        }
        this.baseResolver = baseResolver;
        this.resolutions = resolutions;
    }

    public static Resolution pickBestResolution(Resolution... resolutions) {
        int sw = Gdx.graphics.getBackBufferWidth();
        int sh = Gdx.graphics.getBackBufferHeight();
        Resolution nearestRes = resolutions[0];
        for (Resolution res : resolutions) {
            // Portrait screens compare width to width; landscape screens swap the entry's
            // dimensions, so entries are written in portrait form. An entry is chosen only if it
            // fits the screen and is at least as large as the current pick, so later ties win. A
            // 1080 by 1920 screen with 480x800, 720x1280 and 1200x1920 picks 720x1280.
            if (sw < sh) {
                if (sw >= res.width && res.width >= nearestRes.width && sh >= res.height && res.height >= nearestRes.height) {
                    nearestRes = res;
                }
            } else if (sw >= res.height && res.height >= nearestRes.height && sh >= res.width && res.width >= nearestRes.width) {
                nearestRes = res;
            }
        }
        return nearestRes;
    }

    @Override // FileHandleResolver
    public FileHandle resolve(String path) {
        Resolution bestResolution = pickBestResolution(this.resolutions);
        FileHandle originalHandle = new FileHandle(path);
        FileHandle handle = this.baseResolver.resolve(buildPath(originalHandle, bestResolution.path));
        // If the resolution-specific file is missing, the original path is resolved unchanged.
        if (!handle.exists()) {
            handle = this.baseResolver.resolve(path);
        }
        return handle;
    }

    public String buildPath(FileHandle originalHandle, String suffix) {
        FileHandle parent = originalHandle.parent();
        // With path data/img.png and suffix 720x1280 this gives data/720x1280/img.png; with no
        // parent folder it gives 720x1280/img.png.
        return (parent != null && !parent.name().equals("") ? parent + "/" : "") + suffix + "/" + originalHandle.name();
    }

    public static class Resolution {
        public final int width;
        public final int height;
        public final String path;

        public Resolution(int width, int height, String path) {
            this.width = width;
            this.height = height;
            this.path = path;
        }
    }
}
