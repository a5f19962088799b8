package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

// Alias of com.google.android.gms.tasks.OnFailureListener under its obfuscated name (c = onFailure).
public abstract class e80 implements OnFailureListener {
    public abstract void c(Exception exception);

    @Override
    public void onFailure(Exception exception) {
        c(exception);
    }
}
