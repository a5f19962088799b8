package unnamed;

import com.adobe.internal.xmp.impl.ByteBuffer;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

public class Utf8Repair {
    /**
     * Reclaim some bytes that might be valid windows-1252 encoded characters inside a utf-8 stream.
     * <p>
     * Returns the input unchanged when its charset is not UTF-8, otherwise a new repaired builder.
     */
    public static ByteBuffer repairUtf8(final ByteBuffer dataInput) {
        // Any charset other than UTF-8 returns the same instance unchanged.
        if (
                !Objects.equals(dataInput.getEncoding(), "UTF-8")
        ) {
            return dataInput;
        }

        int waitForNUtf8Extra = 0;
        byte[] tempBuffer = new byte[8];
        int tempBufferIterator = 0;
        int utf8DetectionState = 0;
        // Initial capacity is a third above the input, e.g. 300 bytes gives 400.
        ByteBuffer fixedData = new ByteBuffer(dataInput.length() * 4 / 3);

        for(int i = 0; i < dataInput.length(); i+=1) {
            int singleByte = dataInput.charAt(i);

            // State 11 means a lead byte is buffered and its continuation bytes are awaited.
            if(utf8DetectionState != 11){// SHOULD_DETECT
                if(singleByte < 127) {// char is ascii, copied as is
                    fixedData.append((byte)singleByte);

                } else if(singleByte >= 192){
                    int count = 0;
                    int iterableSingleByte = singleByte;// iterableSingleByte will be modified from its original value by the loop
                    // This counts the lead byte's leading 1 bits. For example, 0xC3 has 2 (1
                    // continuation) and 0xE2 has 3 (2 continuations).
                    while(count < 8 && (iterableSingleByte &0x80) == 0x80 ){
                        count +=1;
                        iterableSingleByte = iterableSingleByte <<1;// shifts zero value into right
                    }

                    waitForNUtf8Extra = count -1;

                    tempBuffer[tempBufferIterator] = (byte)singleByte; tempBufferIterator +=1;
                    utf8DetectionState = 11;// CONFIRMED_DETECTION
                    // let's wait for the next loop to determine if this is definitively the good character

                } else { // byte in windows-1252 range
                    // A byte between 128 and 191 cannot start a sequence, so it is read as
                    // windows-1252.
                    fixedData.append(decodeCp1252Byte((byte)singleByte));
                }

                continue;
            }

            //CONFIRMED_DETECTION
            if(waitForNUtf8Extra > 0 && ((singleByte & 0xC0)==0x80)){// continuation byte of an utf8 code point
                tempBuffer[tempBufferIterator] = (byte)singleByte; tempBufferIterator +=1;

                waitForNUtf8Extra -=1;

                if(waitForNUtf8Extra == 0){// last added byte, write data
                    fixedData.append(tempBuffer,0,tempBufferIterator);// tempBufferIterator is the number of buffered bytes

                    tempBufferIterator = 0;
                    utf8DetectionState = 0;// SHOULD_DETECT
                }

                continue;
            }

            // unexpected byte
            fixedData.append(decodeCp1252Byte((byte)tempBuffer[0]));
            // Only the lead byte is reinterpreted. Stepping back makes the loop re-read the bytes
            // after it in detection mode, including the byte that broke the sequence.
            i -= tempBufferIterator;// will put back the reading position to second element if these were multiple

            waitForNUtf8Extra=utf8DetectionState=tempBufferIterator = 0;// reset all
        }

        // At the end of input, a sequence that is still pending is flushed byte by byte as
        // windows-1252.
        if(utf8DetectionState == 11){// last utf8 code point was not properly ended, empty tempBuffer
            for(int j = 0; j < tempBufferIterator; j +=1){
                fixedData.append(decodeCp1252Byte((byte)tempBuffer[j]));
            }
        }

        return fixedData;
    }

    /**
     * Converts a windows-1252 byte to UTF-8; bytes undefined in windows-1252 become a space.
     **/
    public static byte[] decodeCp1252Byte(byte currentByte) {
        final int currentByteUnsigned = currentByte & 0xFF;

        if(currentByteUnsigned < 128) { return new byte[]{currentByte}; }         // is ascii

        try {
            switch(currentByteUnsigned) {
                // These five values have no character in windows-1252.
                case                         129:
                case                         141:
                case                         143:
                case                         144:
                case                         157:
                    return new byte[]{0x20};// space char
                default:
                // For example, 0x80 decodes to the euro sign and becomes the three UTF-8 bytes E2
                // 82 AC.
                return (new String(
                        new byte[]{currentByte},
                        "cp1252")
                ).getBytes("UTF-8");

            }
        }
        catch (final UnsupportedEncodingException e) {
            // If the charset is unavailable, the raw byte is kept.
            return new byte[]{currentByte};
        }
    }
}
