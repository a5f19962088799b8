package unnamed;

public final class TypedInitializer<T extends ModelBase> {
    public final Class<T> clazz;
    public final Function<CreationArgs, T> initializer;

    public TypedInitializer(Class<T> clazz, Function<? super CreationArgs, ? extends T> initializer) {
        // Both arguments are rejected when null at construction.
        ParamChecks.checkNotNull(clazz, "clazz");
        ParamChecks.checkNotNull(initializer, "initializer");
        this.clazz = clazz;
        // Sound because the function only consumes CreationArgs and only yields T subtypes.
        this.initializer = (Function<CreationArgs, T>) (Function) initializer;
    }

    public final Class<T> getClazz() {
        return clazz;
    }

    public final Function<CreationArgs, T> getInitializer() {
        return initializer;
    }
}
