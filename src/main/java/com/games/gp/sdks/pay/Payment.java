/*
 * Routes payment requests that arrive as JSON strings to a registered PayBase and answers a named
 * Unity object through UnityHelper.UnitySendMessage with "OnSuccess" or "OnFail". InitPay must run
 * first, because it is the only place that fills the logic map, and only under the key "gp". Until
 * then every lookup returns null and each entry point reports failure or an empty result. Goods
 * are parsed into BuyInfo, and the first item's type picks the logic for the whole request.
 * Completed purchases are verified on the thread pool through PayChecker, and each step is logged
 * to PayLogManager, Firebase and AppLog.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.games.gp.sdks.Action;
import com.games.gp.sdks.Action2;
import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.PayLogManager;
import com.games.gp.sdks.ThreadPool;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.applog.AppLog;
import com.games.gp.sdks.share.FacebookShareManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payment {
    /**
     * Static map shared by every call, keyed by pay type; InitPay is the only writer, and it only
     * writes "gp".
     */
    private static HashMap<String, PayBase> payLogics = new HashMap<>();

    /**
     * Passes index -1 with the charge id to the "gp" logic; returns "" when that logic is not
     * registered or yields no detail, otherwise the JSON text.
     */
    public static String getChargeDetailImmediate(String cId) {
        PayBase pay = getPayLogic("gp");
        JSONObject json = pay == null ? null : pay.getChargeDetailImmediate(-1, cId);
        if (json == null) {
            return "";
        }
        return json.toString();
    }

    /**
     * Null means the type has no logic, and every caller turns that into a failure or empty
     * answer.
     */
    private static PayBase getPayLogic(String type) {
        if (payLogics.containsKey(type)) {
            return payLogics.get(type);
        }
        return null;
    }

    /**
     * Reads forcePayCheck once and hands it to GooglePay. The MissOrderChecker given here runs
     * PayChecker.doCheck on the thread pool, passes the result to the caller's callback, then
     * reports "_MissOrderCheck".
     */
    public static void InitPay(Activity activity) {
        boolean forcePayCheck = GlobalHelper.getUserImpl().forcePayCheck();
        String base64EncodedPublicKey = DataCenter.GetStringFromConfig("googlePayId", "");
        if (!TextUtils.isEmpty(base64EncodedPublicKey)) {
            try {
                PayBase gpPay = new GooglePay();
                gpPay.InitPay(activity, forcePayCheck, new MissOrderChecker() {
                    @Override
                    public void check(final JSONObject param, final Action2<Boolean, String> callback) {
                        // The server check runs on a pool thread, so the callback is invoked off
                        // the calling thread.
                        ThreadPool.getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                PayChecker.doCheck(param, new Action2<Boolean, String>() {
                                    @Override
                                    public void onResult(Boolean value, String value2) {
                                        if (callback != null) {
                                            callback.onResult(value, value2);
                                        }
                                        // Builds a copy of param from its text so that adding
                                        // "result" and "server_msg" leaves the caller's object
                                        // unchanged.
                                        JSONObject json = null;
                                        try {
                                            json = new JSONObject(param.toString());
                                        } catch (Exception e) {
                                        }
                                        try {
                                            json.put("result", value);
                                            if (!TextUtils.isEmpty(value2)) {
                                                json.put("server_msg", value2);
                                            }
                                        } catch (Exception e) {

                                        }
                                        AppLog.reportSDKEvents("_MissOrderCheck", json.toString());
                                    }
                                });
                            }
                        });
                    }
                });
                // Reached only if construction and InitPay finish without throwing; any Throwable
                // leaves "gp" unregistered, so later calls behave as if no logic exists.
                payLogics.put("gp", gpPay);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // Logs an error naming the googlePayId config key that must be set; nothing is
            // registered.
            Logger.e("你需要在cha.chg中配置谷歌计费的ID----googlePayId");
        }
    }

    /**
     * Takes one goods JSON object and forces isMonth to true whatever its "month" field says; if
     * parsing fails, the list stays empty and Unity gets OnFail.
     */
    public static void CheckMonthValidate(String goodsInfo, String callbackName) {
        List<BuyInfo> infos = new ArrayList<>();
        BuyInfo b = parse(goodsInfo);
        if (b != null) {
            b.isMonth = true;
            infos.add(b);
        }
        CheckMonthsValidate(infos, callbackName);
    }

    /**
     * Expects a JSON array of goods objects. Items that fail to parse are skipped. An invalid
     * array gives an empty list, and a non-object element stops the loop but keeps the items
     * already added.
     */
    public static void CheckMulMonthValidate(String goodsInfos, String callbackName) {
        List<BuyInfo> infos = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(goodsInfos);
            for (int i = 0; i < array.length(); i++) {
                BuyInfo b = parse(array.getJSONObject(i).toString());
                if (b != null) {
                    b.isMonth = true;
                    infos.add(b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CheckMonthsValidate(infos, callbackName);
    }

    /**
     * Missing fields fall back to type "gp", code "", name "", price "0", cId -1 and month 0. For
     * example {"code":"vip","price":"4.99","month":1} gives payType "gp", chargeId "vip",
     * chargeIndex -1, isMonth true. Returns null only when the text is not a JSON object.
     */
    private static BuyInfo parse(String info) {
        BuyInfo p = null;
        try {
            JSONObject json = new JSONObject(info);
            p = new BuyInfo();
            p.payType = json.optString("type", "gp");
            p.chargeId = json.optString("code", "");
            p.chargeName = json.optString("name", "");
            p.chargePrice = json.optString("price", "0");
            p.chargeIndex = json.optInt("cId", -1);
            p.isMonth = json.optInt("month", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * The logic reports the validity result as a string; an empty string means failure and is sent
     * as OnFail with an empty message.
     */
    private static void CheckMonthsValidate(List<BuyInfo> goodsInfo, final String callbackName) {
        Logger.e("CheckMonthValidate");
        Action<String> callback = new Action<String>() {

            @Override
            public void onResult(String value) {
                Logger.d("CheckMonthValidate onResult " + value);
                if (TextUtils.isEmpty(value)) {
                    UnityHelper.UnitySendMessage(callbackName, "OnFail", "");
                } else {
                    UnityHelper.UnitySendMessage(callbackName, "OnSuccess", value);
                }
            }
        };
        // A null or empty list fails at once without touching any pay logic.
        if (goodsInfo == null || goodsInfo.size() == 0) {
            callback.onResult("");
            return;
        }
        // Only the first item's payType is consulted, so a mixed list goes entirely to that item's
        // logic.
        PayBase pay = getPayLogic(goodsInfo.get(0).payType);
        if (pay == null) {
            callback.onResult("");
            return;
        }
        pay.CheckMulMonthValidate(goodsInfo, callback);
    }

    /**
     * Unlike the month checks, this never sends OnFail: every outcome, including parse failure or
     * no logic, arrives as OnSuccess, and an empty message signals no data.
     */
    public static void GetChargesDetail(String goodsInfos, final String callbackName) {
        List<BuyInfo> infos = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(goodsInfos);
            for (int i = 0; i < array.length(); i++) {
                BuyInfo b = parse(array.getJSONObject(i).toString());
                if (b != null) {
                    infos.add(b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        _Callback callback = new _Callback() {
            @Override
            public void OnResult(Object obj) {
                String msg;
                // A null result is reported as an empty string.
                if (obj == null) {
                    msg = "";
                } else {
                    msg = obj.toString();
                }
                Logger.d("GetChargesDetail onresult " + msg);
                UnityHelper.UnitySendMessage(callbackName, "OnSuccess", msg);
            }
        };
        if (infos.size() == 0) {
            callback.OnResult(null);
            return;
        }
        PayBase pay = getPayLogic(infos.get(0).payType);
        if (pay == null) {
            callback.OnResult(null);
            return;
        }
        pay.doGetChargesDetail(infos, callback);
    }

    /**
     * Plain purchase path: isMonth is false.
     */
    public static void Buy(String goodInfo, final String callbackName) {
        Buy(goodInfo, false, callbackName);
    }

    /**
     * The productId parameter carries the goods JSON text, which is echoed back unchanged to Unity
     * on success and as "goodsId" on failure.
     */
    public static void Buy(final String productId, final boolean isMonth, final String callbackName) {
        final BuyInfo data = parse(productId);
        data.isMonth = isMonth;
        // A non-empty orderId means success; an empty one means failure with the given message.
        // The failure branch also closes the PayLogManager session.
        final Action2<String, String> wrapper = new Action2<String, String>() {
            @Override
            public void onResult(String orderId, String message) {
                if (!TextUtils.isEmpty(orderId)) {
                    Logger.d("Buy OnSuccess productId=[" + productId + "], orderId=[" + orderId + "]");
                    PayLogManager.addRetStatus(PayLogManager.PayResultCode.SUCCESS, orderId);
                    FirebaseAnalystics.Send("Payment", "sucess");
                    UnityHelper.UnitySendMessage(callbackName, "OnSuccess", productId);
                    AppLog.reportSDKEvents("_paySuccess", productId);
                } else {
                    Logger.d("Buy OnFail " + productId + "__" + message);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("goodsId", productId);
                        json.put("msg", message);
                    } catch (Exception e) {
                    }
                    PayLogManager.addRetStatus(PayLogManager.PayResultCode.OTHERS, message);
                    PayLogManager.addError(message);
                    PayLogManager.endSession();
                    FirebaseAnalystics.Send("Payment", "fail");
                    UnityHelper.UnitySendMessage(callbackName, "OnFail", json.toString());
                    AppLog.reportSDKEvents("_payFail", productId);
                }
            }
        };

        final PayCallback callback = new PayCallback() {
            @Override
            public void OnSuccess(final String productId, final String orderId, final JSONObject ext) {
                // With forced checking, the result is reported only after the server check.
                final boolean forcePayCheck = GlobalHelper.getUserImpl().forcePayCheck();
                if (!forcePayCheck) {
                    wrapper.onResult(orderId, "");
                }
                // Without forcing, Unity has already been told of success above, and the check
                // below only feeds logging and analytics.
                PayLogManager.startCheck();
                FirebaseAnalystics.Send("Payment", "check");
                ThreadPool.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        PayChecker.doCheck(ext, new Action2<Boolean, String>() {
                            @Override
                            public void onResult(Boolean value, String value2) {
                                // The check outcome is recorded before any result is forwarded to
                                // Unity.
                                PayLogManager.endCheck(value, value2);
                                // With forcing, a failed check becomes a purchase failure carrying
                                // the server message; a passed check reports the order as a
                                // success.
                                if (forcePayCheck) {
                                    if (value) {
                                        wrapper.onResult(orderId, "");
                                    } else {
                                        wrapper.onResult("", value2);
                                    }
                                }
                                if (value) {
                                    FirebaseAnalystics.Send("Payment", "check_success");
                                    if (!TextUtils.isEmpty(orderId)) {
                                        if (data.isMonth) {
                                            // The Facebook value comes from the goods "price"
                                            // string, so the default "0" logs 0.0; it is logged
                                            // only when the check passed and an orderId exists.
                                            FacebookShareManager.logSubscribeEvent(orderId, Float.parseFloat(data.chargePrice));
                                        } else {
                                            FacebookShareManager.logPurchaseEvent(Float.parseFloat(data.chargePrice));
                                        }
                                    }
                                } else {
                                    FirebaseAnalystics.Send("Payment", "check_fail");
                                }
                                // Reports a copy of ext, extended with the check result and any
                                // server message, as "_PayCheck".
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(ext.toString());
                                } catch (Exception e) {
                                }
                                try {
                                    json.put("result", value);
                                    if (!TextUtils.isEmpty(value2)) {
                                        json.put("server_msg", value2);
                                    }
                                } catch (Exception e) {

                                }
                                AppLog.reportSDKEvents("_PayCheck", json.toString());
                                PayLogManager.endSession();
                            }
                        });
                    }
                });
            }

            @Override
            public void OnFail(String productId, String failMessage) {
                // A store failure goes through the same wrapper as a failed check, so it also ends
                // the log session.
                wrapper.onResult("", failMessage);
            }
        };
        // Attached before pay.Buy so the pay logic can reach the result handler through the
        // BuyInfo.
        data.callback = callback;
        // The session starts before the logic lookup, so a missing-logic failure is also logged
        // and closed; chargeName is passed for two parameters.
        PayLogManager.startSession(GlobalHelper.getmCurrentActivity(), data.chargeIndex, data.chargeName, data.chargeName, data.payType);
        FirebaseAnalystics.Send("Payment", "start");
        PayBase pay = getPayLogic(data.payType);
        if (pay == null) {
            // For example, type "gp" with nothing registered fails with "no pay logic for gp".
            callback.OnFail(data.chargeId, "no pay logic for " + data.payType);
            return;
        }
        pay.Buy(isMonth, data);
    }

    /**
     * Both goods are treated as monthly and the new goods' type selects the logic. Unlike Buy, no
     * PayLogManager session is opened and no server check runs; Unity receives whatever productId
     * the logic returns.
     */
    public static void upgradeMonthCharge(String oldGoodsInfo, String newGoodsInfo, final String callbackName) {
        PayCallback callback = new PayCallback() {

            @Override
            public void OnSuccess(String productId, String orderId, JSONObject ext) {
                Logger.d("UpGrade OnSuccess " + productId);
                UnityHelper.UnitySendMessage(callbackName, "OnSuccess", productId);
            }

            @Override
            public void OnFail(String goodsId, String failMessage) {
                Logger.d("UpGrade OnFail " + goodsId + "__" + failMessage);
                JSONObject json = new JSONObject();
                try {
                    json.put("goodsId", goodsId);
                    json.put("msg", failMessage);
                } catch (Exception e) {
                }
                UnityHelper.UnitySendMessage(callbackName, "OnFail", json.toString());
            }
        };
        BuyInfo oldInfo = parse(oldGoodsInfo);
        oldInfo.isMonth = true;
        BuyInfo newInfo = parse(newGoodsInfo);
        newInfo.isMonth = true;
        PayBase pay = getPayLogic(newInfo.payType);
        if (pay == null) {
            callback.OnFail(newInfo.chargeId, "no pay logic for " + newInfo.payType);
            return;
        }
        pay.upgradeMonthCharge(oldInfo, newInfo, callback);
    }

    /**
     * Activity results go only to the "gp" logic; false means nothing handled them, including when
     * no logic is registered.
     */
    public static boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult(" + requestCode + "," + resultCode
                + "," + data);
        PayBase pay = getPayLogic("gp");
        if (pay != null) {
            return pay.onHandleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }


    /**
     * Stores both arrays as given into PaymentConfig's static fields, either of which may be null,
     * then logs whether each is null and its contents.
     */
    public static void setProducts(String[] normalProducts, String[] monthProducts) {
        PaymentConfig.mAllNormalProducts = normalProducts;
        PaymentConfig.mAllMonthProducts = monthProducts;
        Logger.e("mAllNormalProducts setProducts "
                + (PaymentConfig.mAllNormalProducts == null));
        Logger.e("mAllMonthProducts setProducts "
                + (PaymentConfig.mAllMonthProducts == null));
        if (PaymentConfig.mAllNormalProducts != null) {
            Logger.e(Arrays.deepToString(PaymentConfig.mAllNormalProducts));
        }
        if (PaymentConfig.mAllMonthProducts != null) {
            Logger.e(Arrays.deepToString(PaymentConfig.mAllMonthProducts));
        }
    }

}
