/*
 * Builds short text descriptions of objects, mainly coroutine continuations, from their class
 * names and hexadecimal identity hashes.
 */
package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.internal.DispatchedContinuation;

public final class ObjectDescriptions {
    public static final String simpleNameOf(Object obj) {
        return obj.getClass().getSimpleName();
    }

    public static final String identityHash(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    public static final String describe(Continuation<?> source) {
        if (source instanceof DispatchedContinuation) {
            // Dispatched continuations describe themselves.
            return source.toString();
        } else {
            Object runCatching;
            try {
                Result.Companion companion = Result.Companion;
                // Other continuations read as their toString plus @ and the identity hash. If
                // building that string throws, the failure is kept, and the fallback below uses
                // the class name, which does not call toString.
                runCatching = ResultValue.wrap(source + "@" + identityHash(source));
            } catch (Throwable th) {
                Result.Companion companion = Result.Companion;
                runCatching = ResultValue.wrap(ResultKt.createFailure(th));
            }

            Object exceptionOrNull = ResultValue.exceptionOrNull(runCatching);
            if (exceptionOrNull == null) return (String) runCatching;
            return source.getClass().getName() + "@" + identityHash(source);
        }
    }
}
