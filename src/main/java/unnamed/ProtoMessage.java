/*
 * Protobuf lite message whose single default instance is created and registered with ProtoBase in
 * the static block. Builders are created from that instance. setKind stores the given number minus
 * one and sets bit 0 of bitField to mark the field present.
 */
package unnamed;

public final class ProtoMessage extends ProtoBase implements DynamicMethod {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private int bitField;
    private Object payload;
    private int kind;
    private int payloadCase= 0;

    public static void setKind(ProtoMessage builder, int value) {
        // For example, value 3 is stored as kind 2.
        builder.kind= value - 1;
        builder.bitField|= 1;
    }

    public static ProtoBuilder newBuilder() {
        return (ProtoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    // Dispatches on the requested operation: initialization check, message info, new instance, builder or default instance
    @Override
    public final Object dynamicMethod(int i, Object obj, Object extra) {
        // The request code is shifted down by one, so request 1 lands on case 0. Codes with no
        // matching case return null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objArr = new Object[]{"", "", "", "", FieldConverter.INSTANCE, CropSettingsMessage.class};
                return ProtoBase.newMessageInfo(DEFAULT_INSTANCE, "", objArr);
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        ProtoMessage message = new ProtoMessage();
        DEFAULT_INSTANCE = message;
        ProtoBase.registerDefaultInstance(ProtoMessage.class, message);
    }

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
