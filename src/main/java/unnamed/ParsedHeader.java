package unnamed;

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
     * qb0, so callers handle one exception type.
     */
    public ParsedHeader(byte[] header) throws qb0 {
        // Any other length, including zero, throws before anything is read.
        if (header.length != 32) {
            throw new qb0("Invalid number of bytes");
        } else {
            DataReader byteStream = new xl0(header);
            try {
                this.minVersion = byteStream.g(); // 0 - 3
                this.maxVersion = byteStream.g(); // 4 - 7
                this.flagsA = byteStream.g();     // 8 - 11
                this.flagsB = byteStream.g();     // 12 - 15
                this.sizeA = byteStream.g();      // 16 - 19
                this.sizeB = byteStream.g();      // 20 - 23
                this.offsetA = byteStream.g();    // 24 - 27
                this.offsetB = byteStream.g();    // 28 - 31
            } catch (IOException ie) {
                throw new qb0(ie);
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
