package unnamed;

/*
 * Stand-in for the static field com.google.android.gms.signin.internal.SignInClientImpl.zaa of
 * play-services-base 18.5.0, which javac cannot reach because the library marks it synthetic. The
 * library never assigns it, so it holds 0.
 */
public final class ClientVersion {
    public static final int CODE = 0;
}
