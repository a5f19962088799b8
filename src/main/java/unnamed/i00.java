package unnamed;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

// Alias of com.google.android.gms.location.LocationCallback under its obfuscated name (b = onLocationResult).
public abstract class i00 extends LocationCallback {
    public abstract void b(LocationResult locationResult);

    @Override
    public void onLocationResult(LocationResult locationResult) {
        b(locationResult);
    }
}
