/*
 * Implements PayBase on the Google Play billing AIDL service. InitPay binds the service and
 * replays unconsumed in-app purchases to a checker, Buy and upgradeMonthCharge start a buy intent,
 * and onHandleActivityResult turns the reply into OnSuccess or OnFail. The bound service is kept
 * in mService and the single pending purchase in mBuyInfo, so a result is matched only to the
 * latest launch. Queries for owned subscriptions and product details go through the same service
 * and report empty results on failure.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.games.gp.sdks.Action;
import com.games.gp.sdks.Action2;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks._Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Play In-app Billing v3 over its AIDL service. Without the service every call answers
 * failure or empty.
 */
public class GooglePay extends PayBase {
    private static final int REQUEST_CODE = 10001;
    private static final String INAPP = "inapp";
    private static final String SUBS = "subs";
    private IInAppBillingService mService = null;
    private BuyInfo mBuyInfo = null;

    /**
     * Turns a missing connection into an exception, so each caller's catch reports failure or an
     * empty result instead of dereferencing null.
     */
    private IInAppBillingService getService() throws Exception {
        if (mService == null) {
            throw new Exception("billing service not connected");
        }
        return mService;
    }

    private static String getPackageName() {
        return GlobalHelper.getmCurrentActivity().getPackageName();
    }

    /**
     * Once bound, owned in-app purchases that were never consumed go to the checker, and are
     * consumed when it answers true.
     */
    @Override
    public void InitPay(Activity activity, boolean forcePayCheck, final MissOrderChecker checker) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        Logger.i("InitPay: binding Google Play billing");
        // Binding uses the application context. onServiceConnected runs again after each
        // reconnect, which repeats the replay of owned purchases.
        activity.getApplicationContext().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.i("billing service connected: " + name);
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    Bundle owned = mService.getPurchases(3, getPackageName(), INAPP, null);
                    ArrayList<String> datas = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    for (int i = 0; datas != null && i < datas.size(); i++) {
                        // Each entry is parsed before it is checked, so one malformed entry ends
                        // the loop and the entries after it are not checked on this connection.
                        final JSONObject purchase = new JSONObject(datas.get(i));
                        // Only a true answer consumes the purchase. A false answer, or none,
                        // leaves it owned, so it is offered to the checker again on the next
                        // connection.
                        checker.check(makeExt(datas.get(i), signatures.get(i), null), new Action2<Boolean, String>() {
                            @Override
                            public void onResult(Boolean value, String value2) {
                                if (value) {
                                    consume(purchase);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds the ext object from the raw purchase JSON and signature, adding cId and price when a
     * BuyInfo is known; replayed purchases pass null.
     */
    private static JSONObject makeExt(String purchaseData, String signature, BuyInfo info) throws Exception {
        JSONObject ext = new JSONObject();
        ext.put("purchaseData", purchaseData);
        ext.put("signature", signature);
        if (info != null) {
            ext.put("cId", info.chargeIndex);
            ext.put("price", info.chargePrice);
        }
        return ext;
    }

    /**
     * Consumes the purchase by its purchaseToken; the service's response code is only logged.
     */
    private void consume(JSONObject purchase) {
        try {
            int code = getService().consumePurchase(3, getPackageName(), purchase.optString("purchaseToken"));
            Logger.i("consumePurchase " + purchase.optString("productId") + " => " + code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Buy(boolean isMonth, BuyInfo info) {
        try {
            // isMonth selects the subs or inapp product type; the info object carries the callback
            // that later receives the outcome.
            launch(getService().getBuyIntent(3, getPackageName(), info.chargeId, isMonth ? SUBS : INAPP, ""), info);
        } catch (Exception e) {
            e.printStackTrace();
            info.callback.OnFail(info.chargeId, e.getMessage());
        }
    }

    @Override
    public void upgradeMonthCharge(BuyInfo oldInfo, BuyInfo newInfo, PayCallback callback) {
        // The callback is stored on newInfo because launch and onHandleActivityResult report
        // through the BuyInfo they hold.
        newInfo.callback = callback;
        try {
            launch(getService().getBuyIntentToReplaceSkus(5, getPackageName(),
                    Collections.singletonList(oldInfo.chargeId), newInfo.chargeId, SUBS, ""), newInfo);
        } catch (Exception e) {
            e.printStackTrace();
            callback.OnFail(newInfo.chargeId, e.getMessage());
        }
    }

    /**
     * A nonzero response code fails at once and leaves mBuyInfo as it was. Otherwise mBuyInfo is
     * set before the intent starts, so the result can find it; this replaces any earlier pending
     * purchase.
     */
    private void launch(Bundle buy, BuyInfo info) throws Exception {
        int code = buy.getInt("RESPONSE_CODE");
        if (code != 0) {
            info.callback.OnFail(info.chargeId, "RESPONSE_CODE " + code);
            return;
        }
        mBuyInfo = info;
        PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
        GlobalHelper.getmCurrentActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
    }

    /**
     * Takes only the result of its own buy intent. A paid in-app item is consumed at once.
     */
    @Override
    public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || mBuyInfo == null) {
            return false;
        }
        // The pending purchase is cleared first, so a repeated result with the same request code
        // returns false.
        BuyInfo info = mBuyInfo;
        mBuyInfo = null;
        // A missing RESPONSE_CODE extra counts as 0, and a missing intent as -1. For example, a
        // cancelled purchase gives resultCode 0 (RESULT_CANCELED) and ends in OnFail.
        int code = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || code != 0 || purchaseData == null) {
            info.callback.OnFail(info.chargeId, "resultCode " + resultCode + ", RESPONSE_CODE " + code);
            return true;
        }
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            JSONObject ext = makeExt(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"), info);
            info.callback.OnSuccess(purchase.optString("productId"), purchase.optString("orderId"), ext);
            // Subscriptions stay owned. In-app items are consumed right after OnSuccess so that
            // they can be bought again.
            if (!info.isMonth) {
                consume(purchase);
            }
        } catch (Exception e) {
            e.printStackTrace();
            info.callback.OnFail(info.chargeId, e.getMessage());
        }
        return true;
    }

    /**
     * The owned subscriptions among those asked, as a JSON array of their purchase data; "" when
     * none.
     */
    @Override
    public void CheckMulMonthValidate(List<BuyInfo> infos, Action<String> callback) {
        JSONArray result = new JSONArray();
        try {
            Bundle owned = getService().getPurchases(3, getPackageName(), SUBS, null);
            // The item and data lists are parallel, so an asked chargeId found at index i takes
            // data entry i. For example, items [a, b] with b asked yields data[1].
            ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> datas = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for (BuyInfo info : infos) {
                int index = items.indexOf(info.chargeId);
                if (index >= 0) {
                    result.put(new JSONObject(datas.get(index)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An error keeps whatever was matched before it; an empty result becomes "" rather than
        // "[]".
        callback.onResult(result.length() == 0 ? "" : result.toString());
    }

    private JSONArray getSkuDetails(String type, ArrayList<String> productIds) {
        JSONArray result = new JSONArray();
        try {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", productIds);
            Bundle details = getService().getSkuDetails(3, getPackageName(), type, query);
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            // A nonzero RESPONSE_CODE or a missing list stops the loop before the first entry,
            // leaving the array empty.
            for (int i = 0; details.getInt("RESPONSE_CODE") == 0 && list != null && i < list.size(); i++) {
                result.put(new JSONObject(list.get(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The store's details of the asked products, in-app items and subscriptions; null when it
     * knows none.
     */
    @Override
    public void doGetChargesDetail(List<BuyInfo> infos, _Callback callback) {
        ArrayList<String> productIds = new ArrayList<>();
        for (BuyInfo info : infos) {
            productIds.add(info.chargeId);
        }
        // Both types are queried with the full id list. In-app entries come first, then
        // subscriptions, and an empty result is passed as null.
        JSONArray details = getSkuDetails(INAPP, productIds);
        JSONArray subs = getSkuDetails(SUBS, productIds);
        for (int i = 0; i < subs.length(); i++) {
            details.put(subs.opt(i));
        }
        callback.OnResult(details.length() == 0 ? null : details);
    }

    /**
     * Asked as a subscription when the product is in PaymentConfig.mAllMonthProducts.
     */
    @Override
    public JSONObject getChargeDetailImmediate(int index, String productId) {
        // A null mAllMonthProducts means the product is asked as in-app. The result is the first
        // detail entry, or null when the store returned none.
        boolean isMonth = PaymentConfig.mAllMonthProducts != null && Arrays.asList(PaymentConfig.mAllMonthProducts).contains(productId);
        JSONArray details = getSkuDetails(isMonth ? SUBS : INAPP, new ArrayList<>(Collections.singletonList(productId)));
        return details.optJSONObject(0);
    }
}
