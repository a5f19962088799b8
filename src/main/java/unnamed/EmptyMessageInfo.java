/*
 * MessageInfo whose every method throws a NullPointerException, since throw null raises one.
 */
package unnamed;

public final class EmptyMessageInfo implements MessageInfo {
   @Override
   public final boolean isMessageSetWireFormat() {
      throw null;
   }

   @Override
   public final int getSyntax() {
      throw null;
   }

   @Override
   public final MessageLite getDefaultInstance() {
      throw null;
   }
}
