/*
 * Handles the music media track of a QuickTime file during metadata extraction: createDirectory
 * supplies the QuickTimeMusicDirectory type, and the inherited directory field is where the parsed
 * sample description lands.
 */
package unnamed;

import com.drew.lang.SequentialReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.mov.QuickTimeContext;
import com.drew.metadata.mov.atoms.Atom;
import com.drew.metadata.mov.atoms.MusicSampleDescriptionAtom;
import com.drew.metadata.mov.media.QuickTimeMusicDirectory;
import com.drew.metadata.mov.media.QuickTimeMusicHandler;

import java.io.IOException;

/**
 * Only processSampleDescription reads input, passing directory to MusicSampleDescriptionAtom. processMediaInformation and processTimeToSample ignore it, and getMediaInformation returns null.
 */
public class ExtensionSerializer extends QuickTimeMusicHandler {

    public ExtensionSerializer(Metadata context, QuickTimeContext info) {
        super(context, info);
    }

    @Override
    public String getMediaInformation() {
        // No media-information string is reported for this track type.
        return null;
    }

    @Override
    public void processMediaInformation(SequentialReader in, Atom context) {
        // no-op
    }

    @Override
    public void processSampleDescription(SequentialReader in, Atom context) throws IOException {
        // Parses one sample-description atom from the reader's current position and copies its
        // values into directory; read errors propagate as IOException.
        new MusicSampleDescriptionAtom(in, context).addMetadata(directory);
    }

    @Override
    public void processTimeToSample(SequentialReader in, Atom context, QuickTimeContext info) {
        // no-op
    }

    @Override
    public QuickTimeMusicDirectory createDirectory() {
        // Returns a new empty directory on each call.
        return new QuickTimeMusicDirectory();
    }

}
