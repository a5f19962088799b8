package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;

// Alias of com.google.android.gms.tasks.OnSuccessListener under its obfuscated name (a = onSuccess).
public abstract class j80<T> implements OnSuccessListener<T> {
    public abstract void a(T result);

    @Override
    public void onSuccess(T result) {
        a(result);
    }
}
