/*
 * Builds a new UserSession on each create call from five providers fixed at construction. The
 * session, profile and settings providers are resolved with get and cast to their types, so a
 * mismatched value throws ClassCastException. The key and token providers are instead passed on
 * after AdapterFactory.wrap and ProviderHolder.of.
 */
package unnamed;

public final class ProviderFactory implements Provider2 {
   public final Provider sessionProvider;
   public final Provider keyProvider;
   public final Provider profileProvider;
   public final Provider tokenProvider;
   public final Provider settingsProvider;

   public ProviderFactory(Provider sessionProvider, Provider keyProvider, Provider profileProvider, Provider tokenProvider, Provider settingsProvider) {
      this.sessionProvider = sessionProvider;
      this.keyProvider = keyProvider;
      this.profileProvider = profileProvider;
      this.tokenProvider = tokenProvider;
      this.settingsProvider = settingsProvider;
   }

   @Override
   public final Object create() {
      return new UserSession((ResultHolder)this.sessionProvider.get(), ProviderHolder.of(AdapterFactory.wrap(this.keyProvider)), (UserProfile)this.profileProvider.get(), ProviderHolder.of(AdapterFactory.wrap(this.tokenProvider)), (UserSettings)this.settingsProvider.get());
   }
}
