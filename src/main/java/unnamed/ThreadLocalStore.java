package unnamed;

public final class ThreadLocalStore {
    public static final ThreadLocal<Scheduler> threadLocal = new ThreadLocal<>();
    public static final ThreadLocalStore INSTANCE = new ThreadLocalStore();

    /**
     * Creates this thread's scheduler on first use. After clear(), the next get() creates a fresh
     * one.
     */
    public final Scheduler get() {
        Scheduler scheduler = threadLocal.get();
        if (scheduler == null) {
            scheduler = Schedulers.currentThreadScheduler();
            threadLocal.set(scheduler);
        }
        return scheduler;
    }

    public final void clear() {
        threadLocal.set(null);
    }

    public final void set(Scheduler scheduler) {
        threadLocal.set(scheduler);
    }
}
