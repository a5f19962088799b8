/*
 * MessageInfo holding a default instance, an info string and an object array, with flags decoded
 * from the start of the string. Bit 0 of flags selects syntax 1 (set) or 2 (clear), and bit 1
 * marks the message-set wire format.
 */
package unnamed;

public final class RawMessageInfo implements MessageInfo {
   public final MessageLite defaultInstance;
   public final String stringInfo;
   public final Object[] objects;
   public final int flags;

   public RawMessageInfo(MessageLite defaultInstance, String info, Object[] objects) {
      this.defaultInstance = defaultInstance;
      this.stringInfo = info;
      this.objects = objects;
      char position = info.charAt(0);
      if (position < '\uD800') {
         int value = position;
         this.flags = value;
      } else {
         // Flags span several chars, 13 bits each, until a char below the surrogate range
         int result = position & 8191;
         int shift = 13;

         int i;
         char c;
         for(i = 1; (c = info.charAt(i)) >= '\uD800'; ++i) {
            result |= (c & 8191) << shift;
            shift += 13;
         }

         this.flags = result | c << shift;
      }
   }

   @Override
   public final boolean isMessageSetWireFormat() {
      // Bit 1 of flags decides isMessageSetWireFormat.
      return (this.flags & 2) == 2;
   }

   @Override
   public final int getSyntax() {
      // Flags 3 gives syntax 1; flags 2 gives syntax 2.
      return (this.flags & 1) != 0 ? 1 : 2;
   }

   @Override
   public final MessageLite getDefaultInstance() {
      return this.defaultInstance;
   }

   public final String getStringInfo() {
      return this.stringInfo;
   }

   public final Object[] getObjects() {
      return this.objects;
   }
}
