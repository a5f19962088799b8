/*
 * Certificate identity compared against any zzaa. The hash is taken once from the 25-byte array
 * given to the constructor. equals rejects on a hash mismatch before unwrapping the other side's
 * bytes and comparing them with getCertificateBytes. Subclasses supply those bytes, and zzd hands
 * them out wrapped.
 */
package unnamed;

import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.zzaa;
import com.google.android.gms.common.internal.zzz;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public abstract class SignatureCertificate extends zzz {
    public final int hash;

    public abstract byte[] getCertificateBytes();

    public SignatureCertificate(byte[] bArr) {
        // Throws IllegalArgumentException unless exactly 25 bytes are given, and a null array
        // throws NullPointerException.
        Preconditions.checkArgument(bArr.length == 25);
        this.hash = Arrays.hashCode(bArr);
    }

    public static byte[] getAsciiBytes(String str) {
        try {
            // ISO-8859-1 maps each char up to 255 to one byte and any other char to '?'. Every
            // Java platform must support this charset, so the catch cannot run.
            return str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final int zzc() {
        return this.hash;
    }

    public final boolean equals(Object obj) {
        byte[] bArr;
        if (obj != null && (obj instanceof zzaa)) {
            try {
                // keeps the catch clause reachable
                if (false) {
                    throw (RemoteException) null;
                }
                zzaa certData = (zzaa) obj;
                // The cheap hash check comes first, so the byte comparison runs only when the
                // hashes match.
                if (certData.zzc() != this.hash) {
                    return false;
                }
                IObjectWrapper wrapper = certData.zzd();
                if (wrapper == null) {
                    return false;
                }
                bArr = (byte[]) ObjectWrapper.unwrap(wrapper);
                return Arrays.equals(getCertificateBytes(), bArr);
            } catch (RemoteException e) {
                // A failed remote call counts as not equal.
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public final IObjectWrapper zzd() {
        return ObjectWrapper.wrap(getCertificateBytes());
    }

    public final int hashCode() {
        return this.hash;
    }
}
