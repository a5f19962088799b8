package unnamed;

/**
 * Stands in for a Main dispatcher that could not be loaded; every dispatch or dispatch-needed
 * check throws.
 */
public final class MissingMainDispatcher extends MainDispatcherBase implements DispatchPolicy {
        public final Throwable cause;
        public final String hint;

        public MissingMainDispatcher(Throwable cause, String hint) {
            this.cause = cause;
            this.hint = hint;
        }

        @Override
        public void dispatch(Registry context, Runnable block) {
            failDispatch(context, block);

        }

        /**
         * Returning itself means immediate dispatch fails the same way.
         */
        @Override
        public MainDispatcherBase getImmediate() {
            return this;
        }

        @Override
        public String toString() {
            String causeText = this.cause != null ? ", cause=" + this.cause : "";
            return "Dispatchers.Main[missing" + causeText + ']';
        }

        @Override
        public boolean isDispatchNeeded(Registry context) {
            failMissingMain();
            throw new KotlinNothingValueException();
        }

        public Void failDispatch(Registry context, Runnable block) {
            failMissingMain();
            throw new KotlinNothingValueException();
        }

        /**
         * With a cause, throws IllegalStateException carrying it, adding ". " plus hint when
         * present. Otherwise DispatcherErrors.fail decides the error; the following throw stops a
         * normal return.
         */
        public final Void failMissingMain() {
            if (this.cause != null) {
                String msg = "Module with the Main dispatcher had failed to initialize";
                String hintMessage = this.hint != null ? ". " + this.hint : "";
                throw new IllegalStateException(msg + hintMessage, this.cause);
            } else {
                DispatcherErrors.fail();
                throw new KotlinNothingValueException();
            }
        }
    }
