/*
 * Exercises the gp payment path through a launched SDKMainActivity. Each test arranges
 * BillingStore (paid or not, items already bought, products with prices) and GameServer's
 * /pay/check reply, then calls Payment. It checks the last UnitySendMessage, the bodies GameServer
 * received and what the store still owns. A purchase screen is finished by feeding the
 * activity-for-result that the store started back as its result, and Host.settle follows each step
 * so background posts and main-looper callbacks are done before asserting.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.games.gp.sdks.pay.PayChecker;
import com.games.gp.sdks.pay.Payment;


import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.BillingStore;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Product JSON as Payment takes it: code is the store product id, and cId is expected to come
     * back in the /pay/check body.
     */
    private static final String GEM = "{\"code\":\"gem\",\"name\":\"Gems\",\"price\":\"0.99\",\"cId\":3}";
    private static final String VIP = "{\"code\":\"vip\",\"name\":\"VIP\",\"price\":\"4.99\",\"cId\":4}";
    /**
     * A /pay/check reply with status 1, the only status PayChecker treats as verified.
     */
    private static final String VERIFIED = "{\"status\":1,\"msg\":\"verified\"}";
    private BillingStore store;
    private SDKMainActivity activity;

    @Before
    public void setUp() throws Exception {
        store = Host.start();
    }

    private void launch() throws Exception {
        activity = Robolectric.buildActivity(SDKMainActivity.class).setup().get();
        Host.settle();
    }

    private List<String> owned(String type) {
        // Asks BillingStore directly, with API version 3 and no continuation token, for the ids
        // owned of type "inapp" or "subs", bypassing Payment.
        return store.getPurchases(3, "com.games.gp.sdks", type, null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    /** Delivers the store's buy intent back to SDKMainActivity as the purchase screen's result. */
    private void finishPurchase(int resultCode) throws Exception {
        finishPurchase(resultCode, null);
    }

    private void finishPurchase(int resultCode, Intent data) throws Exception {
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        // Without explicit data the buy intent itself is returned as the result data; passing an
        // Intent lets a test inject its own RESPONSE_CODE.
        shadowOf(activity).receiveResult(buy.intent, resultCode, data == null ? buy.intent : data);
        Host.settle();
    }

    private static String lastUnityMessage() {
        List<String> messages = Host.unityMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void unconsumedPurchasesAreCheckedAndConsumedOnceVerified() throws Exception {
        store.setPaid(true);
        // Buying on a paid store before launch leaves gem and coin owned but unconsumed, which the
        // startup check must find.
        store.getBuyIntent(3, "com.games.gp.sdks", "gem", "inapp", "");
        store.getBuyIntent(3, "com.games.gp.sdks", "coin", "inapp", "");
        GameServer.setReply("/pay/check", VERIFIED);
        launch();
        // There is one /pay/check per unconsumed item, and the VERIFIED answer gets both consumed.
        assertEquals(2, Host.requests("/pay/check").size());
        assertTrue(owned("inapp").isEmpty());
        // The _MissOrderCheck event only reaches /log once a pause triggers posting of kept
        // events.
        activity.onPause();
        Host.settle();
        assertTrue(Host.requests("/log").toString().contains("_MissOrderCheck"));
    }

    @Test
    public void unverifiedUnconsumedPurchasesStayOwned() throws Exception {
        store.setPaid(true);
        store.getBuyIntent(3, "com.games.gp.sdks", "gem", "inapp", "");
        // Without the VERIFIED reply the check does not verify, so gem stays owned.
        launch();
        assertEquals("[gem]", owned("inapp").toString());
    }

    @Test
    public void buyFailsWithAnUnpaidStoreAndKeepsThePaySession() throws Exception {
        launch();
        // An unpaid store refuses with response code 1 before any purchase screen opens, and the
        // failure JSON embeds the goods string quoted.
        Payment.Buy(GEM, "Shop");
        assertEquals("Shop.OnFail {\"goodsId\":" + JSONObject.quote(GEM) + ",\"msg\":\"RESPONSE_CODE 1\"}", lastUnityMessage());
        // A synchronous flush posts the ended pay session, which carries the product name and the
        // failure message.
        PayLogManager.flush(false);
        String session = Host.requests("/paylog").toString();
        assertTrue(session.contains("\"name\":\"Gems\"") && session.contains("\"retMsg\":\"RESPONSE_CODE 1\""));
    }

    @Test
    public void paidBuySucceedsIsCheckedAndConsumed() throws Exception {
        store.setPaid(true);
        launch();
        Payment.Buy(GEM, "Shop");
        finishPurchase(Activity.RESULT_OK);
        assertEquals("Shop.OnSuccess " + GEM, lastUnityMessage());
        JSONObject check = new JSONObject(Host.requests("/pay/check").get(0));
        assertEquals(3, check.getInt("cId"));
        assertEquals("gem", new JSONObject(check.getString("purchaseData")).getString("productId"));
        // No VERIFIED reply was set, yet gem is consumed: without a forced pay check, success and
        // consumption do not wait on /pay/check's answer.
        assertTrue(owned("inapp").isEmpty());

        // The month flag buys vip as a subscription, which stays owned rather than being consumed.
        Payment.Buy(VIP, true, "Shop");
        finishPurchase(Activity.RESULT_OK);
        assertEquals("Shop.OnSuccess " + VIP, lastUnityMessage());
        assertEquals("[vip]", owned("subs").toString());
    }

    @Test
    public void forcedPayCheckWaitsForTheServersVerdict() throws Exception {
        // The user is shared static state, so the previous one is kept here and restored in
        // finally for the other tests.
        IUser previous = GlobalHelper.getUserImpl();
        store.setPaid(true);
        launch();
        GlobalHelper.setUserImpl(new IUser() {
            @Override
            public boolean forcePayCheck() {
                return true;
            }
        });
        try {
            Payment.Buy(GEM, "Shop");
            finishPurchase(Activity.RESULT_OK);
            // With the default /pay/check reply, a forced check fails the purchase with the
            // message "unverified".
            assertEquals("Shop.OnFail {\"goodsId\":" + JSONObject.quote(GEM) + ",\"msg\":\"unverified\"}", lastUnityMessage());
            GameServer.setReply("/pay/check", VERIFIED);
            Payment.Buy(GEM, "Shop");
            finishPurchase(Activity.RESULT_OK);
            assertEquals("Shop.OnSuccess " + GEM, lastUnityMessage());
        } finally {
            GlobalHelper.setUserImpl(previous);
        }
    }

    @Test
    public void cancelledOrRefusedPurchasesFailAndOtherRequestCodesAreNotTaken() throws Exception {
        store.setPaid(true);
        launch();
        Payment.Buy(GEM, "Shop");
        // Request code 1 is not the purchase's, so the result is not taken and the purchase stays
        // pending for the real result below.
        assertFalse(Payment.HandleActivityResult(1, Activity.RESULT_OK, new Intent()));
        finishPurchase(Activity.RESULT_CANCELED);
        assertTrue(lastUnityMessage().startsWith("Shop.OnFail ") && lastUnityMessage().contains("resultCode 0"));

        Payment.Buy(GEM, "Shop");
        // RESULT_OK still fails when the data's RESPONSE_CODE is 7, and that code is reported.
        finishPurchase(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
        assertTrue(lastUnityMessage().contains("RESPONSE_CODE 7"));
    }

    @Test
    public void monthValidationAnswersTheOwnedSubscriptions() throws Exception {
        launch();
        Payment.CheckMonthValidate(VIP, "Vip");
        // Nothing is owned yet, so validation fails with an empty message.
        assertEquals("Vip.OnFail ", lastUnityMessage());
        store.setPaid(true);
        store.getBuyIntent(3, "com.games.gp.sdks", "vip", "subs", "");
        // Of gem and vip, only the owned subscription is answered, with vip's productId as the
        // first entry of the JSON array.
        Payment.CheckMulMonthValidate("[" + GEM + "," + VIP + "]", "Vip");
        assertEquals("vip", new org.json.JSONArray(lastUnityMessage().substring("Vip.OnSuccess ".length())).getJSONObject(0).getString("productId"));
        Payment.CheckMulMonthValidate("[]", "Vip");
        assertEquals("Vip.OnFail ", lastUnityMessage());
    }

    @Test
    public void chargesDetailComesFromTheStore() throws Exception {
        launch();
        Payment.GetChargesDetail("[" + GEM + "," + VIP + "]", "Shop");
        // With no products in the store, the detail call still succeeds with an empty payload, and
        // the immediate lookup is empty.
        assertEquals("Shop.OnSuccess ", lastUnityMessage());
        assertEquals("", Payment.getChargeDetailImmediate("vip"));
        store.addProduct("gem", "inapp", "$0.99");
        store.addProduct("vip", "subs", "$4.99");
        Payment.GetChargesDetail("[" + GEM + "," + VIP + "]", "Shop");
        // Details follow request order, each with productId, type and the store's price string.
        assertEquals("Shop.OnSuccess [{\"productId\":\"gem\",\"type\":\"inapp\",\"price\":\"$0.99\"},"
                + "{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\"}]", lastUnityMessage());
        // Fetched details alone are not enough for the immediate lookup: vip must also be among
        // the month products given to setProducts.
        Payment.setProducts(new String[]{"gem"}, null);
        assertEquals("", Payment.getChargeDetailImmediate("vip"));
        Payment.setProducts(new String[]{"gem"}, new String[]{"vip"});
        assertTrue(Payment.getChargeDetailImmediate("vip").contains("$4.99"));
    }

    @Test
    public void callsWithoutABillingLogicFailInsteadOfThrowing() throws Exception {
        launch();
        // Reflection empties Payment's private static map of billing backends, so every entry
        // point takes its no-backend branch.
        Field payLogics = Payment.class.getDeclaredField("payLogics");
        payLogics.setAccessible(true);
        ((Map<?, ?>) payLogics.get(null)).clear();
        // Each call still answers Unity instead of throwing: Buy and upgrade fail with "no pay
        // logic for gp", validation fails, and the detail request succeeds empty.
        Payment.Buy(GEM, "Shop");
        assertEquals("Shop.OnFail {\"goodsId\":" + JSONObject.quote(GEM) + ",\"msg\":\"no pay logic for gp\"}", lastUnityMessage());
        Payment.CheckMonthValidate(VIP, "Vip");
        assertEquals("Vip.OnFail ", lastUnityMessage());
        Payment.GetChargesDetail("[" + GEM + "]", "Shop");
        assertEquals("Shop.OnSuccess ", lastUnityMessage());
        assertEquals("", Payment.getChargeDetailImmediate("gem"));
        Payment.upgradeMonthCharge(VIP, VIP, "Vip");
        // The upgrade failure names the new product's code as goodsId, not its JSON.
        assertEquals("Vip.OnFail {\"goodsId\":\"vip\",\"msg\":\"no pay logic for gp\"}", lastUnityMessage());
    }

    @Test
    public void upgradeReplacesTheSubscription() throws Exception {
        launch();
        String vip2 = "{\"code\":\"vip2\",\"price\":\"9.99\"}";
        Payment.upgradeMonthCharge(VIP, vip2, "Vip");
        // With no vip owned, the store refuses with code 1, and the failure names vip2.
        assertEquals("Vip.OnFail {\"goodsId\":\"vip2\",\"msg\":\"RESPONSE_CODE 1\"}", lastUnityMessage());
        store.setPaid(true);
        store.getBuyIntent(3, "com.games.gp.sdks", "vip", "subs", "");
        Payment.upgradeMonthCharge(VIP, vip2, "Vip");
        finishPurchase(Activity.RESULT_OK);
        // Success reports only the new code, and afterwards vip2 is the only subscription the
        // store owns.
        assertEquals("Vip.OnSuccess vip2", lastUnityMessage());
        assertEquals("[vip2]", owned("subs").toString());
    }

    @Test
    public void unansweredChecksAndEndedSessionsArePostedAgainUntilAnswered() throws Exception {
        launch();
        // An empty reply makes the check count as unanswered: doCheck queues it and answers false
        // with an empty message.
        GameServer.setReply("/pay/check", "");
        final String[] verdict = new String[1];
        PayChecker.doCheck(new JSONObject().put("purchaseData", "late"), new Action2<Boolean, String>() {
            @Override
            public void onResult(Boolean value, String value2) {
                verdict[0] = value + "," + value2;
            }
        });
        assertEquals("false,", verdict[0]);
        GameServer.reset();
        PayChecker.flushLogs(false);
        PayChecker.flushLogs(false);
        // The first flush posts the queued check and gets an answer; the second finds nothing
        // left, so there is one request in all.
        assertEquals(1, Host.requests("/pay/check").size());

        PayLogManager.startSession(activity, 5, "Gems", "Gems", "gp");
        PayLogManager.endSession();
        // The async flush posts the ended session and settle waits for it; the synchronous flush
        // after it has nothing more to send.
        PayLogManager.flush(true);
        Host.settle();
        PayLogManager.flush(false);
        assertEquals(1, Host.requests("/paylog").size());
    }
}
