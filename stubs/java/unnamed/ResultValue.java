// Stand-in for the static helpers of Kotlin's inline class kotlin.Result (kotlin-stdlib 1.9.10),
// Result.constructor-impl and Result.exceptionOrNull-impl, whose names Java source cannot write.
// The app's copies of kotlin/kotlinx code (ResultUtilsKt, ObjectDescriptions) call them. Called
// members only; a failed result is the library's own kotlin.Result.Failure.
package unnamed;

import kotlin.Result;

public final class ResultValue {
	/** Result.constructor-impl: a result is its value itself (or a Result.Failure). */
	public static Object wrap (Object value) {
		return value;
	}

	/** Result.exceptionOrNull-impl. */
	public static Throwable exceptionOrNull (Object result) {
		return result instanceof Result.Failure ? ((Result.Failure)result).exception : null;
	}
}
