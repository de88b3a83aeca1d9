/*
 * Checks that locked cats, picked on the screen or in the notification, start the purchase flow
 * without being shown, and that a reported purchase of the unlock product records settings_bill =
 * 1 and frees them. Flows are counted by swapping the screen's BillAppManage for a subclass that
 * counts each requestBill before passing it on.
 */
package newlife.apps.catsfloating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import newlife.apps.catsfloating.cats.PinkCats;
import newlife.apps.catsfloating.cats.WhiteCats;
import newlife.apps.catsfloating.cats.YellowCats;
import newlife.apps.catsfloating.utils.BillAppManage;
import newlife.apps.catsfloating.utils.Constants;

import java.util.Collections;

import org.junit.Test;

public class PurchaseTest extends CatsAppTest {
    /**
     * Number of requestBill calls on the manager set by countPurchaseFlows; JUnit makes a new
     * instance per test, so it starts at 0 each time.
     */
    private int purchaseFlows;

    /** Counts the purchase flows that the screen starts; each still runs through the stand-in. */
    private void countPurchaseFlows(SettingsActivity screen) {
        screen.mBillAppManage = new BillAppManage(screen) {
            @Override
            public void requestBill(Activity activity) {
                purchaseFlows++;
                super.requestBill(activity);
            }
        };
    }

    /**
     * Sends an action straight to the service as a notification click would, with start id 2 after
     * switchOn's 1, then waits 1000 ms.
     */
    private void notificationAction(String action) {
        serviceController.withIntent(new Intent(app, FloatingViewService.class).setAction(action))
                .startCommand(0, 2);
        idleFor(1000);
    }

    @Test
    public void aLockedCatOnTheScreenStartsThePurchaseFlowAndStaysLocked() {
        switchOn();
        countPurchaseFlows(activity);

        activity.mIvCatPink.performClick();
        idleFor(1000);

        // One flow starts, nothing is recorded, the pink icon stays unselected and the yellow cat
        // stays.
        assertEquals(1, purchaseFlows);
        assertEquals(0, prefs.getInt("settings_bill", 0));
        assertEquals(R.drawable.ic_cat_pink, resId(activity.mIvCatPink.getDrawable()));
        assertTrue(cat() instanceof YellowCats);
    }

    @Test
    public void aLockedCatInTheNotificationOpensTheScreenWhosePurchaseFlowStartsLater() {
        switchOn();
        notificationAction(Constants.ACTION.CAT_WHITE);
        // The locked white cat is not shown; instead the service starts the screen with
        // ADD_BILL_ACTION.
        assertTrue(cat() instanceof YellowCats);

        Intent bill = shadowOf(app).getNextStartedActivity();
        assertEquals(Constants.ACTION.ADD_BILL_ACTION, bill.getAction());
        SettingsActivity screen = open(bill);
        // The counting manager goes in after setup, which still counts because the screen starts
        // the flow from a later task.
        countPurchaseFlows(screen);
        idleFor(400);
        // The flow starts between 400 and 500 ms after the screen opened.
        assertEquals(0, purchaseFlows);
        idleFor(100);
        assertEquals(1, purchaseFlows);
        assertEquals(0, prefs.getInt("settings_bill", 0));
    }

    @Test
    public void aReportedPurchaseIsRecordedAndUnlocksTheCatsOnTheScreenAndInTheNotification()
            throws Exception {
        switchOn();
        BillAppManage bill = activity.mBillAppManage;
        // A purchase of another product leaves settings_bill at 0; only the unlock product's id
        // records it.
        bill.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(
                new Purchase("{\"productId\":\"another_product\"}", "signature")));
        assertEquals(0, prefs.getInt("settings_bill", 0));

        bill.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(
                new Purchase("{\"productId\":\"" + BillAppManage.SKU_UNLOCK_CATS + "\"}", "signature")));
        assertEquals(1, prefs.getInt("settings_bill", 0));

        // With the purchase recorded, pink is picked at once on the screen and white from the
        // notification.
        activity.mIvCatPink.performClick();
        idleFor(1000);
        assertTrue(cat() instanceof PinkCats);
        assertEquals(R.drawable.ic_cat_select_pink, resId(activity.mIvCatPink.getDrawable()));

        notificationAction(Constants.ACTION.CAT_WHITE);
        assertTrue(cat() instanceof WhiteCats);
    }
}
