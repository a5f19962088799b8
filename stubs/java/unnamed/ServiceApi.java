package unnamed;

/*
 * Stand-in for the static field com.google.android.gms.common.internal.service.zao.zab of
 * play-services-base 18.5.0 (the telemetry client), which javac cannot reach because the library
 * marks it synthetic. The library never assigns it, so it holds 0.
 */
public final class ServiceApi {
    public static final int version = 0;
}
