package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The game's persisted settings, one instance for the whole app, kept in libGDX Preferences.
 * load() reads every field (defaults for a fresh install), save() and flush() write them all.
 */
public class Settings {
    public static final Settings instance = new Settings();
    public static final Settings INSTANCE = instance;
    public static final Settings DEFAULT = instance;

    public static final String PREFERENCES_NAME = "geography_settings";

    /** Language code chosen on the language screen ("en", "uk" ...); null until one is chosen. */
    public String language;
    /** Name of the current user (profile); null until a profile is created or selected. */
    public String userName;
    /** 1 once a profile has been created or selected. */
    public int profileCount;
    /** 2 once the privacy consent (request 2200) has been accepted. */
    public int startupState;
    /** Which consent summary PrivacyPolicyActivity shows: 0 the general one, any other the EU one. */
    public int checkButton;

    public boolean vibrationEnabled = true;
    public boolean soundEffectsEnabled = true;
    /** Volume the sounds play at: 1 while sound effects are on, 0 while off. */
    public float volume = 1f;

    public boolean tutorialShown;
    /** Mode selected in the main menu. */
    public int currentMode;

    // Rating and offer bookkeeping of the main menu.
    public long rateTime;
    public int rateCounter;
    public int rejectCount;
    public int lastRejectCount;
    public int playDays;
    public long lastDate;
    public int lastModeId;
    public int bonusStreak;
    public long lastOfferTime;

    // Unlocks from verified purchases.
    public boolean extGameModeUnlocked;
    public boolean fomGameModeUnlocked;
    public boolean bcGameModeUnlocked;
    public boolean ssGameModeUnlocked;
    public boolean hcGameModeUnlocked;
    public boolean extSightPackUnlocked;
    public boolean defSightPackUnlocked;
    public boolean mystSightPackUnlocked;

    public Preferences preferences() {
        return Gdx.app.getPreferences(PREFERENCES_NAME);
    }

    public synchronized void load() {
        Preferences p = preferences();
        language = p.contains("language") ? p.getString("language") : null;
        userName = p.contains("userName") ? p.getString("userName") : null;
        profileCount = p.getInteger("profileCount", 0);
        startupState = p.getInteger("startupState", 0);
        checkButton = p.getInteger("checkButton", 0);
        vibrationEnabled = p.getBoolean("vibrationEnabled", true);
        soundEffectsEnabled = p.getBoolean("soundEffectsEnabled", true);
        volume = soundEffectsEnabled ? 1f : 0f;
        tutorialShown = p.getBoolean("tutorialShown", false);
        currentMode = p.getInteger("currentMode", 0);
        rateTime = p.getLong("rateTime", 0L);
        rateCounter = p.getInteger("rateCounter", 0);
        rejectCount = p.getInteger("rejectCount", 0);
        lastRejectCount = p.getInteger("lastRejectCount", 0);
        playDays = p.getInteger("playDays", 0);
        lastDate = p.getLong("lastDate", 0L);
        lastModeId = p.getInteger("lastModeId", 0);
        bonusStreak = p.getInteger("bonusStreak", 0);
        lastOfferTime = p.getLong("lastOfferTime", 0L);
        extGameModeUnlocked = p.getBoolean("extGameModeUnlocked", false);
        fomGameModeUnlocked = p.getBoolean("fomGameModeUnlocked", false);
        bcGameModeUnlocked = p.getBoolean("bcGameModeUnlocked", false);
        ssGameModeUnlocked = p.getBoolean("ssGameModeUnlocked", false);
        hcGameModeUnlocked = p.getBoolean("hcGameModeUnlocked", false);
        extSightPackUnlocked = p.getBoolean("extSightPackUnlocked", false);
        defSightPackUnlocked = p.getBoolean("defSightPackUnlocked", false);
        mystSightPackUnlocked = p.getBoolean("mystSightPackUnlocked", false);
    }

    public synchronized void save() {
        volume = soundEffectsEnabled ? 1f : 0f;
        Preferences p = preferences();
        if (language != null) p.putString("language", language); else p.remove("language");
        if (userName != null) p.putString("userName", userName); else p.remove("userName");
        p.putInteger("profileCount", profileCount);
        p.putInteger("startupState", startupState);
        p.putInteger("checkButton", checkButton);
        p.putBoolean("vibrationEnabled", vibrationEnabled);
        p.putBoolean("soundEffectsEnabled", soundEffectsEnabled);
        p.putBoolean("tutorialShown", tutorialShown);
        p.putInteger("currentMode", currentMode);
        p.putLong("rateTime", rateTime);
        p.putInteger("rateCounter", rateCounter);
        p.putInteger("rejectCount", rejectCount);
        p.putInteger("lastRejectCount", lastRejectCount);
        p.putInteger("playDays", playDays);
        p.putLong("lastDate", lastDate);
        p.putInteger("lastModeId", lastModeId);
        p.putInteger("bonusStreak", bonusStreak);
        p.putLong("lastOfferTime", lastOfferTime);
        p.putBoolean("extGameModeUnlocked", extGameModeUnlocked);
        p.putBoolean("fomGameModeUnlocked", fomGameModeUnlocked);
        p.putBoolean("bcGameModeUnlocked", bcGameModeUnlocked);
        p.putBoolean("ssGameModeUnlocked", ssGameModeUnlocked);
        p.putBoolean("hcGameModeUnlocked", hcGameModeUnlocked);
        p.putBoolean("extSightPackUnlocked", extSightPackUnlocked);
        p.putBoolean("defSightPackUnlocked", defSightPackUnlocked);
        p.putBoolean("mystSightPackUnlocked", mystSightPackUnlocked);
        p.flush();
    }

    /** Writes every field now (the launcher calls it after purchases change the unlock flags). */
    public void flush() {
        save();
    }
}
