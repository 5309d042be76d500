/*
 * Exercises the NativeBilling plugin while the static PlayStore class acts as the store. Each test
 * clears it, offers a two-phase vip plan and a one-phase professional plan, then launches the app.
 * Purchases go through post, which returns an id whose answer is read later with answers, so the
 * test can open, pay or close the PlayStore flow in between. Flows open asynchronously, so the
 * tests await flowOpen before acting on one.
 */
package com.solroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;
import com.getcapacitor.JSObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** NativeBilling over the Play Billing stand-in. */
public class BillingTest extends AppTest {
    /**
     * 64 characters long; the purchase test shows that a one-character accountId is refused with
     * the invalid-data message.
     */
    private static final String ACCOUNT = "ab".repeat(32);

    @Before
    public void offerPlans() {
        // PlayStore is driven through static methods, so offers and purchases from an earlier test
        // would remain without this clear.
        PlayStore.clear();
        // vip has a free one-week phase followed by a monthly one; products must report the
        // monthly price, which belongs to the last phase.
        PlayStore.offer("vip", "₺0,00", "P1W", "₺99,99", "P1M");
        PlayStore.offer("professional", "₺199,99", "P1M");
        launch();
    }

    /**
     * Every call names both configured product ids; the products test shows that leaving out the
     * professional key gives the not-configured error.
     */
    private static JSObject plan(String productId) {
        return new JSObject().put("vip", "vip").put("professional", "professional").put("productId", productId).put("accountId", ACCOUNT);
    }

    private static String error(JSONObject answer) throws Exception {
        return answer.getJSONObject("error").getString("message");
    }

    @Test
    public void productsListThePriceAndPeriodOfTheLastPhase() throws Exception {
        JSONArray products = call("NativeBilling", "products", plan(null)).getJSONObject("data").getJSONArray("products");
        assertEquals(2, products.length());
        assertEquals("vip", products.getJSONObject(0).getString("productId"));
        assertEquals("₺99,99", products.getJSONObject(0).getString("price"));
        assertEquals("P1M", products.getJSONObject(0).getString("period"));
        assertEquals("Ürünler yapılandırılmadı.", error(call("NativeBilling", "products", new JSObject().put("vip", "vip"))));
    }

    @Test
    public void purchaseFlowsCancelPayReplaceAndRestore() throws Exception {
        assertEquals("Satın alma bilgileri geçersiz.", error(call("NativeBilling", "purchase", plan("gold"))));
        assertEquals("Satın alma bilgileri geçersiz.", error(call("NativeBilling", "purchase", plan("vip").put("accountId", "x"))));
        String first = post("NativeBilling", "purchase", plan("vip"));
        // The test waits for the flow to open before checking that a second purchase is refused
        // while it is open.
        await(PlayStore::flowOpen);
        assertEquals("Bir satın alma zaten sürüyor.", error(call("NativeBilling", "purchase", plan("professional"))));
        PlayStore.closeFlow();
        assertTrue(answers(first, 1).get(0).getJSONObject("data").getBoolean("cancelled"));

        // Listening before the payment makes sure the purchasesChanged event it fires is captured.
        String changes = listen("NativeBilling", "purchasesChanged");
        String paid = post("NativeBilling", "purchase", plan("vip"));
        await(PlayStore::flowOpen);
        PlayStore.payFlow();
        JSONArray purchases = answers(paid, 1).get(0).getJSONObject("data").getJSONArray("purchases");
        assertEquals("purchased", purchases.getJSONObject(0).getString("state"));
        String token = purchases.getJSONObject(0).getString("purchaseToken");
        assertEquals(1, answers(changes, 1).size());
        assertEquals("Bu abonelik zaten etkin. Geri yüklemeyi kullan.", error(call("NativeBilling", "purchase", plan("vip"))));

        String upgrade = post("NativeBilling", "purchase", plan("professional"));
        await(PlayStore::flowOpen);
        // Upgrading to professional while vip is owned hands the store the vip purchase token and
        // records the replacement as vip/4.
        assertEquals(token, PlayStore.lastReplacedToken());
        assertEquals("vip/4", PlayStore.lastReplacement());
        PlayStore.payFlow();
        answers(upgrade, 1);
        // After the upgrade, restore lists only the professional purchase, under a new token.
        JSONArray owned = call("NativeBilling", "restore", new JSObject()).getJSONObject("data").getJSONArray("purchases");
        assertEquals(1, owned.length());
        assertEquals("professional", owned.getJSONObject(0).getJSONArray("products").getString(0));
        assertFalse(token.equals(owned.getJSONObject(0).getString("purchaseToken")));
    }

    @Test
    public void aSecondQuickPurchaseIsRefusedAndTheFirstStillAnswers() throws Exception {
        String first = post("NativeBilling", "purchase", plan("vip"));
        String second = post("NativeBilling", "purchase", plan("professional"));
        // Both calls have passed their queries before the main thread launches either flow.
        CountDownLatch queued = new CountDownLatch(1);
        // Queues a count-down on the bridge and waits up to 5 s for it to run before reading the
        // second call's answer.
        activity.getBridge().execute(queued::countDown);
        assertTrue(queued.await(5, TimeUnit.SECONDS));
        assertEquals("Bir satın alma zaten sürüyor.", error(answers(second, 1).get(0)));
        // Closing the flow still answers the first call, as cancelled.
        PlayStore.closeFlow();
        assertTrue(answers(first, 1).get(0).getJSONObject("data").getBoolean("cancelled"));
    }
}
