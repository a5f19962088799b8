package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ScreenManager;
import unnamed.Settings;

/**
 * The store: a purchase the billing stand-in reports (this test's own call) does not verify and
 * unlocks nothing; the locked mode's buy button passes the birth-date gate (under 13 refused) and
 * the purchase ends unpaid (-1500: no product details), the mode still locked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StoreTest {

    /** The birth-date dialog's day, month and year fields, then OK. */
    static String[] birthDate(String year) {
        return new String[] {"tap 311 769", "type 01", "tap 485 769", "type 01", "tap 713 769", "type " + year, "tap OK"};
    }

    @Test
    public void aLockedModeStaysLocked() throws Exception {
        BillingClientImpl.addPurchase(new Purchase(
                "{\"productId\":\"ext_game_mode\",\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "c2lnbmF0dXJl"));
        Play play = Play.toMenu().steps("wait 250", "tap И", "wait 5");
        ScreenManager game = (ScreenManager) Gdx.app.getApplicationListener();
        assertEquals(0, game.billing.getExtGameModeState());
        assertFalse(Settings.instance.extGameModeUnlocked);

        play.steps("tap Ш", "wait 5");
        assertTrue(play.screen(), play.shows("Purchase alert"));
        play.steps(birthDate("2020"));
        assertTrue(play.screen(), play.shows("Under 13"));
        play.steps("tap Cancel", "tap Ш", "wait 5").steps(birthDate("2000")).steps("wait 30");
        assertTrue(play.screen(), play.shows("Billing error -1500"));
        assertEquals(0, game.billing.getExtGameModeState());
        assertEquals("", game.billing.getExtGameModePrice());
        assertFalse(Settings.instance.extGameModeUnlocked);
    }
}
