package unnamed;

/**
 * The store as the screens reach it: prices, purchase states, discounts and purchases of the paid
 * modes, sight packs and point packs. AndroidLauncher implements it over BillingManager and hands
 * itself in as ScreenManager.billing.
 */
public interface StoreBridge {
    void initBilling();
    void queryPurchases();

    String getExtGameModePrice();
    String getDiscExtGameModePrice();
    String getOfferExtGameModePrice();
    String getFomGameModePrice();
    String getDiscFomGameModePrice();
    String getBcGameModePrice();
    String getDiscBcGameModePrice();
    String getSsGameModePrice();
    String getDiscSsGameModePrice();
    String getHcGameModePrice();
    String getDiscHcGameModePrice();
    String getPoints5kPrice();
    String getPoints25kPrice();
    String getExtSightPackPrice();
    String getDefSightPackPrice();
    String getMystSightPackPrice();

    int getExtGameModeState();
    int getFomGameModeState();
    int getBcGameModeState();
    int getSsGameModeState();
    int getHcGameModeState();
    int getPoints5kState();
    int getPoints25kState();
    int getExtSightPackState();
    int getDefSightPackState();
    int getMystSightPackState();

    long getDiscExtGameModeEnd();
    long getDiscFomGameModeEnd();
    long getDiscBcGameModeEnd();
    long getDiscSsGameModeEnd();
    long getDiscHcGameModeEnd();

    String getDiscExtGameModeEndDate();
    String getDiscFomGameModeEndDate();
    String getDiscBcGameModeEndDate();
    String getDiscSsGameModeEndDate();
    String getDiscHcGameModeEndDate();

    int getDiscExtGameModeDiscount();
    int getOfferExtGameModeDiscount();
    int getDiscFomGameModeDiscount();
    int getDiscBcGameModeDiscount();
    int getDiscSsGameModeDiscount();
    int getDiscHcGameModeDiscount();

    void buyExtGameMode();
    void buyDiscExtGameMode();
    void buyOfferExtGameMode();
    void buyFomGameMode();
    void buyDiscFomGameMode();
    void buyBcGameMode();
    void buyDiscBcGameMode();
    void buySsGameMode();
    void buyDiscSsGameMode();
    void buyHcGameMode();
    void buyDiscHcGameMode();
    void buyPoints5k();
    void buyPoints25k();
    void buyPoints200k();
    void buyPoints5000k();
    void buyExtSightPack();
    void buyDefSightPack();
    void buyMystSightPack();

    // The unlock states under the names CitySightsScreen reads (ScreenManager.unlocks = billing):
    // cities come with the bc mode, sights with ss, facts with fom; the three sight packs are the
    // pck 6 (default), 9 (extended) and 12 (mysterious) sections.
    default int getCitiesState() { return getBcGameModeState(); }
    default int getSightsState() { return getSsGameModeState(); }
    default int getFactsState() { return getFomGameModeState(); }
    default int getFirstSightsPackState() { return getDefSightPackState(); }
    default int getSecondSightsPackState() { return getExtSightPackState(); }
    default int getThirdSightsPackState() { return getMystSightPackState(); }

    /** The store as the ss mode panel (SightHolder) reads it: ScreenManager.profile, over billing. */
    class SsModeView {
        public final StoreBridge billing;
        public SsModeView(StoreBridge billing) { this.billing = billing; }
        public int getMode() { return billing.getSsGameModeState(); }
        /** The discounted price. */
        public String getWorldDiscount() { return billing.getDiscSsGameModePrice(); }
        /** The full price (struck through beside the discounted one). */
        public String getDiscountName() { return billing.getSsGameModePrice(); }
        public long getDiscountTime() { return billing.getDiscSsGameModeEnd(); }
        public String getDiscountEnd() { return billing.getDiscSsGameModeEndDate(); }
        public int getDiscountPercent() { return billing.getDiscSsGameModeDiscount(); }
        public int getDefaultPackState() { return billing.getDefSightPackState(); }
        public String getDefaultPackName() { return billing.getDefSightPackPrice(); }
        public int getExtPackState() { return billing.getExtSightPackState(); }
        public String getExtPackName() { return billing.getExtSightPackPrice(); }
        public int getMysteryPackState() { return billing.getMystSightPackState(); }
        public String getMysteryPackName() { return billing.getMystSightPackPrice(); }
    }

    /** The store as the ext mode panel (GameStatsPanel) reads it: ScreenManager.store, over billing. */
    class ExtModeView {
        public final StoreBridge billing;
        public ExtModeView(StoreBridge billing) { this.billing = billing; }
        public int getState() { return billing.getExtGameModeState(); }
        /** The discounted price. */
        public String getDiscountCode() { return billing.getDiscExtGameModePrice(); }
        /** The full price (struck through beside the discounted one). */
        public String getDiscountName() { return billing.getExtGameModePrice(); }
        public long getDiscountUntilMillis() { return billing.getDiscExtGameModeEnd(); }
        public String getDiscountUntilText() { return billing.getDiscExtGameModeEndDate(); }
        public int getDiscountPercent() { return billing.getDiscExtGameModeDiscount(); }
    }
}
