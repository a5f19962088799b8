/*
 * Protobuf-lite builder for ModelMessage; each setter calls copyOnWrite before changing the held
 * instance, so messages already built from this builder stay unchanged, and returns this for
 * chaining.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ModelBuilder extends GeneratedMessageLite.Builder<ModelMessage, ModelBuilder> implements MessageLiteOrBuilder {
   public ModelBuilder() {
      super(ModelMessage.defaultInstance());
   }

   public ModelBuilder(AccessMarker marker) {
      super(ModelMessage.defaultInstance());
   }

   public final ModelBuilder setSubmessage(SubmessageBuilder value) {
      copyOnWrite();
      // The sub-builder is built into a Submessage here, so later changes to that builder do not
      // reach this message.
      ModelMessage.setSubmessage((ModelMessage)this.instance, (Submessage)value.build());
      return this;
   }

   public final ModelBuilder setAmount(int amount) {
      copyOnWrite();
      ModelMessage.setAmount((ModelMessage)this.instance, amount);
      return this;
   }
}
