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
}
