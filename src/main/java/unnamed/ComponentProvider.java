/*
 * Builds a new ComponentGraph on every get() call, taking one instance from each of eight
 * providers and casting it to the matching constructor parameter type. The config provider alone
 * is not resolved here: it is wrapped by AdapterFactory.wrap and SingleCheck.of and passed on as
 * that wrapper.
 */
package unnamed;

public final class ComponentProvider implements Provider2
{
    public final Provider profileProvider;

    public final Provider configProvider;

    public final Provider headerProvider;

    public final Provider clientProvider;

    public final Provider parserProvider;

    public final Provider storeProvider;

    public final Provider loaderProvider;

    public final Provider mapperProvider;

    public final Provider handlerProvider;

    /**
     * Only stores the nine providers; none of them is called until get().
     */
    public ComponentProvider(Provider profile, Provider config,
                             Provider header, Provider client,
                             Provider parser, Provider store,
                             Provider loader, Provider mapper,
                             Provider handler) {
        this.profileProvider = profile;
        this.configProvider = config;
        this.headerProvider = header;
        this.clientProvider = client;
        this.parserProvider = parser;
        this.storeProvider = store;
        this.loaderProvider = loader;
        this.mapperProvider = mapper;
        this.handlerProvider = handler;
    }

    @Override
    public final Object get() {
        // Casts follow the constructor parameters, not the field names: mapperProvider must yield
        // a UserSession and clientProvider a SessionState, or a ClassCastException is thrown here.
        return new ComponentGraph(
                (Profile) profileProvider.get(),
                SingleCheck.of(AdapterFactory.wrap(configProvider)),
                (HeaderSource) headerProvider.get(),
                (SessionState) clientProvider.get(),
                (Parser) parserProvider.get(),
                (Store) storeProvider.get(),
                (Loader) loaderProvider.get(),
                (UserSession) mapperProvider.get(),
                (Handler) handlerProvider.get()
        );
    }
}
