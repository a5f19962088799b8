package unnamed;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/*
 * Stand-in for the package-private interface of play-services-tasks 18.2.0 that joins the three
 * task listeners (com.google.android.gms.tasks.zzae, obfuscated there).
 */
public interface TaskCallback<T> extends OnSuccessListener<T>, OnFailureListener, OnCanceledListener {
}
