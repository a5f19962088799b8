/*
 * Splits one 32-byte block into eight 32-bit ints, read in order, and keeps them as final fields
 * with one getter each; values are stored as read, without range checks.
 */
package unnamed;

import com.drew.imaging.png.PngProcessingException;
import com.drew.lang.SequentialByteArrayReader;
import com.drew.lang.SequentialReader;

import java.io.IOException;

public class ParsedHeader {

    public final int minVersion;
    public final int maxVersion;
    public final int flagsA;
    public final int flagsB;
    public final int sizeA;
    public final int sizeB;
    public final int offsetA;
    public final int offsetB;

    /**
     * Needs exactly 32 bytes, read as eight 4-byte ints in order. Read failures are rethrown as
     * PngProcessingException, so callers handle one exception type.
     */
    public ParsedHeader(byte[] header) throws PngProcessingException {
        // The length is checked before any read, so the eight getInt32 calls below can't run past
        // the end.
        if (header.length != 32) {
            throw new PngProcessingException("Invalid number of bytes");
        } else {
            // SequentialByteArrayReader starts in big-endian order, so bytes 00 00 01 00 at 16 to
            // 19 give sizeA 256.
            SequentialReader byteStream = new SequentialByteArrayReader(header);
            try {
                // Each getInt32 advances four bytes, so the order of these assignments fixes which
                // bytes feed which field.
                this.minVersion = byteStream.getInt32(); // 0 - 3
                this.maxVersion = byteStream.getInt32(); // 4 - 7
                this.flagsA = byteStream.getInt32();     // 8 - 11
                this.flagsB = byteStream.getInt32();     // 12 - 15
                this.sizeA = byteStream.getInt32();      // 16 - 19
                this.sizeB = byteStream.getInt32();      // 20 - 23
                this.offsetA = byteStream.getInt32();    // 24 - 27
                this.offsetB = byteStream.getInt32();    // 28 - 31
            } catch (IOException ie) {
                // The IOException is passed in as the cause.
                throw new PngProcessingException(ie);
            }
        }
    }

    public int getOffsetA() {
        return offsetA;
    }

    public int getOffsetB() {
        return offsetB;
    }

    public int getSizeA() {
        return sizeA;
    }

    public int getSizeB() {
        return sizeB;
    }

    public int getFlagsA() {
        return flagsA;
    }

    public int getFlagsB() {
        return flagsB;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

}
