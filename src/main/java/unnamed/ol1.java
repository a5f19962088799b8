/*
 * Holds one shared instance, created in the static block, passed to eg1.r and returned by y. v
 * answers integer codes: 1 gives the byte 1, 3 passes the shared instance and an object array to
 * eg1.o, 4 and 5 create new objects, 6 returns the shared instance, and others give null.
 */
package unnamed;

public final class ol1 extends eg1 implements gi1 {
    private static final ol1 zzb;
    private int zzd;

    private int zze;

    public static ol1 y() {
        return zzb;
    }

    @Override
    public final Object v(int method, Object arg1, Object arg2) {
        return switch (method) {
            case 1 -> (byte) 1;
            case 3 -> {
                Object[] objects = new Object[]{"", "", nl1.a};
                yield eg1.o(zzb, "", objects);
            }
            case 4 -> new ol1();
            case 5 -> new ml1(null);
            case 6 -> zzb;
            default -> null;
        };
    }

    static {
        ol1 defaultInstance = new ol1();
        zzb = defaultInstance;
        eg1.r(ol1.class, defaultInstance);
    }
}
