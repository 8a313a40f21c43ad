// Stand-in for the Google Play store's billing service (billing is not rebuilt). It answers
// unpaid: a buy answers RESPONSE_CODE 1, it owns nothing and knows no products. Only a test's own
// call to setPaid or addProduct changes that. A paid buy intent carries the purchase result that
// the store's purchase screen would return.
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillingStore extends IInAppBillingService.Stub {
    private final Context mContext;
    private boolean mPaid = false;
    private int mOrders = 0;
    private final Map<String, String> mProducts = new HashMap<>();
    private final Map<String, JSONObject> mOwned = new HashMap<>();

    public BillingStore(Context context) {
        mContext = context;
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    public void addProduct(String productId, String type, String price) throws Exception {
        mProducts.put(productId, new JSONObject().put("productId", productId).put("type", type).put("price", price).toString());
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String detail = mProducts.get(productId);
            if (detail != null && detail.contains("\"type\":\"" + type + "\"")) {
                details.add(detail);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!mPaid) {
            result.putInt("RESPONSE_CODE", 1);
            return result;
        }
        try {
            // The purchase is counted as owned as soon as the intent is made, before any purchase
            // screen runs; in Play it exists only after the user completes the buy.
            mOrders++;
            JSONObject purchase = new JSONObject().put("orderId", "GPA.standin-" + mOrders).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", "token-" + mOrders).put("type", type);
            mOwned.put(purchase.getString("purchaseToken"), purchase);
            Intent intent = new Intent("standin.BUY").putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", "unsigned");
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, mOrders, intent, PendingIntent.FLAG_IMMUTABLE));
        } catch (Exception e) {
            result.putInt("RESPONSE_CODE", 6);
        }
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> datas = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : mOwned.values()) {
            if (purchase.optString("type").equals(type)) {
                items.add(purchase.optString("productId"));
                datas.add(purchase.toString());
                signatures.add("unsigned");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", datas);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        JSONObject purchase = mOwned.get(purchaseToken);
        if (purchase == null || !purchase.optString("type").equals("inapp")) {
            return 8;
        }
        mOwned.remove(purchaseToken);
        return 0;
    }

    @Override
    public synchronized Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                                         String type, String developerPayload) {
        Bundle result = getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
        if (result.getInt("RESPONSE_CODE") == 0) {
            // Old products leave the owned map as soon as the new intent is made, not when a
            // purchase completes.
            for (JSONObject purchase : new ArrayList<>(mOwned.values())) {
                if (oldSkus.contains(purchase.optString("productId"))) {
                    mOwned.remove(purchase.optString("purchaseToken"));
                }
            }
        }
        return result;
    }
}
