package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Source;

public class DataParser {
    /**
     * Readers are applied in this list's order.
     */
    public static final Iterable<Importer> DEFAULT_READERS = Arrays.asList(new JpegImporter(), new JpegCommentImporter(),
            new JfifImporter(), new JfxxImporter(), new ExifImporter(), new XmpImporter(), new IccImporter(),
            new PhotoshopImporter(), new DuckyImporter(), new IptcImporter(),
            new AdobeJpegImporter(), new JpegDhtImporter(), new JpegDnlImporter());
    
    /**
     * A null readers argument means DEFAULT_READERS. The keys of all readers are gathered into one
     * set, so a key shared by several readers is requested only once.
     */
    public static void parseInto(DecodeContext c, InputStream data, Iterable<Importer> readers) throws IOException, DataParseException {
        if (readers == null) {
            readers = DEFAULT_READERS;
        }
        Set<Key> need = new HashSet<>();
        for (Importer r : readers) {
            for (Key k : r.getKeys()) {
                need.add(k);
            }
        }
        Source src = SourceReader.read(new StreamSource(data), need);
        applyReaders(c, readers, src);
    }
    
    /**
     * Each reader receives src.get(k) for every one of its keys, readers in iteration order. A
     * shared key is delivered to every reader that lists it.
     */
    public static void applyReaders(DecodeContext c, Iterable<Importer> readers, Source src) {
        for (Importer r : readers) {
            for (Key k : r.getKeys()) {
                r.importData(src.get(k), c, k);
            }
        }
    }

    /**
     * Uses the default readers on a fresh DecodeContext.
     */
    public static DecodeContext parse(InputStream data) throws IOException, DataParseException {
        return parseWith(data, null);
    }

    public static DecodeContext parseWith(InputStream data, Iterable<Importer> readers) throws IOException, DataParseException {
        DecodeContext c = new DecodeContext();
        parseInto(c, data, readers);
        return c;
    }
}
