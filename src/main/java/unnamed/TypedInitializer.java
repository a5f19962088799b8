/*
 * Pairs a ViewModel class with a function that builds an instance from CreationExtras. The
 * constructor rejects null for either argument via Intrinsics.checkNotNull, then stores the
 * function with its wildcard types narrowed by an unchecked cast.
 */
package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TypedInitializer<T extends ViewModel> {
    public final Class<T> clazz;
    public final Function1<CreationExtras, T> initializer;

    public TypedInitializer(Class<T> clazz, Function1<? super CreationExtras, ? extends T> initializer) {
        Intrinsics.checkNotNull(clazz, "clazz");
        Intrinsics.checkNotNull(initializer, "initializer");
        this.clazz = clazz;
        this.initializer = (Function1<CreationExtras, T>) (Function1) initializer;
    }

    public final Class<T> getClazz() {
        return clazz;
    }

    public final Function1<CreationExtras, T> getInitializer() {
        return initializer;
    }
}
