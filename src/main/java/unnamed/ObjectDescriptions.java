package unnamed;

public final class ObjectDescriptions {
    public static final String simpleNameOf(Object obj) {
        return obj.getClass().getSimpleName();
    }

    public static final String identityHash(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    /**
     * Named sources describe themselves; the others are shown as their own toString plus "@" and
     * the hex identity hash.
     */
    public static final String describe(EventSource<?> source) {
        if (source instanceof NamedSource) {
            return source.toString();
        } else {
            Object runCatching;
            try {
                RunResult.Companion companion = RunResult.Companion;
                // Any Throwable raised by the source's toString is caught and wrapped instead of
                // thrown.
                runCatching = RunResult.wrap(source + "@" + identityHash(source));
            } catch (Throwable th) {
                RunResult.Companion companion = RunResult.Companion;
                runCatching = RunResult.wrap(RunResults.createFailure(th));
            }

            Object exceptionOrNull = RunResult.exceptionOrNull(runCatching);
            if (exceptionOrNull == null) return (String) runCatching;
            // If toString failed, falls back to the class name, which does not call into the
            // source.
            return source.getClass().getName() + "@" + identityHash(source);
        }
    }
}
