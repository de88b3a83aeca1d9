package newlife.apps.catsfloating.utils;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * The purchase of the one in-app product that unlocks the pink, white and brown cats. A purchase
 * is recorded as settings_bill = 1 in the default SharedPreferences, where the settings screen and
 * the service read it.
 */
public class BillAppManage implements PurchasesUpdatedListener {
    public static final String SKU_UNLOCK_CATS = "unlock_cats";
    private final Context mContext;
    private final BillingClient mBillingClient;

    public BillAppManage(Context context) {
        mContext = context;
        mBillingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    public void requestBill(Activity activity) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(SKU_UNLOCK_CATS)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Any other answer (cancelled, unavailable, an error) leaves the recorded state as it is.
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (SKU_UNLOCK_CATS.equals(purchase.getSku())) {
                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putInt("settings_bill", 1).commit();
            }
        }
    }

    public void destroy() {
        mBillingClient.endConnection();
    }
}
