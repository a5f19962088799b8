/*
 * OnCompleteListener subtype that adds no methods and keeps its type parameter.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;

public interface TypedCallback<T> extends OnCompleteListener<T> {
}
