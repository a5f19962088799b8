/*
 * Main coroutine dispatcher whose dispatching, dispatch-needed check, delay and timeout calls all
 * end in failMissingMain. That method throws either an IllegalStateException wrapping the stored
 * cause or the library's missing-Main error. getImmediate and toString are the only overridden
 * members that return normally, so the failure surfaces at first use rather than at construction.
 */
package unnamed;

import kotlin.KotlinNothingValueException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatchersKt;

public final class MissingMainDispatcher extends MainCoroutineDispatcher implements Delay {
        /**
         * When null, failMissingMain falls back to the library's generic missing-Main error
         * instead of wrapping it.
         */
        public final Throwable cause;
        public final String hint;

        public MissingMainDispatcher(Throwable cause, String hint) {
            this.cause = cause;
            this.hint = hint;
        }

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            // Throws through failDispatch; the block is never run.
            failDispatch(context, block);

        }

        @Override
        public MainCoroutineDispatcher getImmediate() {
            // Returns itself, so the immediate variant reaches the same failures.
            return this;
        }

        @Override
        public String toString() {
            // E.g. no cause gives Dispatchers.Main[missing]; a cause adds ", cause=" and its own
            // toString before the bracket.
            String causeText = this.cause != null ? ", cause=" + this.cause : "";
            return "Dispatchers.Main[missing" + causeText + ']';
        }

        @Override
        public boolean isDispatchNeeded(CoroutineContext context) {
            failMissingMain();
            // Never reached because failMissingMain always throws; Java still needs the method to
            // end in a return or throw.
            throw new KotlinNothingValueException();
        }

        @Override
        public Object delay(long time, Continuation<? super Unit> continuation) {
            failMissingMain();
            throw new KotlinNothingValueException();
        }

        @Override
        public DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
            failMissingMain();
            throw new KotlinNothingValueException();
        }

        @Override
        public void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation<? super Unit> continuation) {
            failMissingMain();
            throw new KotlinNothingValueException();
        }

        public Void failDispatch(CoroutineContext context, Runnable block) {
            failMissingMain();
            throw new KotlinNothingValueException();
        }

        /**
         * With a cause, throws IllegalStateException carrying it, adding ". " plus hint when
         * present. Otherwise throwMissingMainDispatcherException decides the error; the following throw stops a
         * normal return.
         */
        public final Void failMissingMain() {
            if (this.cause != null) {
                String msg = "Module with the Main dispatcher had failed to initialize";
                String hintMessage = this.hint != null ? ". " + this.hint : "";
                throw new IllegalStateException(msg + hintMessage, this.cause);
            } else {
                MainDispatchersKt.throwMissingMainDispatcherException();
                throw new KotlinNothingValueException();
            }
        }
    }
