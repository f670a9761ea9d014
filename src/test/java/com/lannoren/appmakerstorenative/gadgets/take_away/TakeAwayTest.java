/*
 * Drives the sample app's take-away catalogue, cart, ordering and PayPal payment through AppDriver
 * with a fresh StubServer per test, checking screen texts together with the requests and orders
 * the server recorded. Most tests build their cart with addMargheritaWithCheeseAndPepperoni, which
 * taps through the catalogue and then opens the cart; order then fills the address, accepts the
 * notice and taps Order. PayPal tests stop at the SDK's PaymentActivity, then either go back or
 * finish it with an approved confirmation. A proof of payment kept in the app's provider covers a
 * payment the server has not yet confirmed, and two tests check that proof or plant one.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.paypal.android.sdk.payments.PayPalConfirmations;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The take-away catalogue and item screens from the app's start, on the sample app. */
@RunWith(AppTestRunner.class)
public class TakeAwayTest {

    private StubServer server;
    private AppDriver driver;

    @Before
    public void setUp() {
        // A new server per test keeps each test's recorded requests and orders apart.
        server = AppDriver.startServer();
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Taps each text in turn and lets the looper settle after every tap, so the next screen is up
     * before the next text is looked for.
     */
    private void tap(String... texts) {
        for (String text : texts) {
            driver.tap(driver.findByText(text));
            driver.waitForIdle();
        }
    }

    @Test
    public void theCatalogueShowsCategoriesAndItemsAndAnItemGoesIntoTheCart() {
        driver.start();
        tap("Take away", "Pizza");
        // The catalogue's data comes from gadget 14.
        assertTrue(server.requests().toString().contains("/gadgets/14/take_away/datas.json"));
        List<String> texts = driver.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Baked to order.\n\n", "Margherita", "Vendor: Pizzeria Roma", "6.5 EUR")));
        // Picks the Cheese option for the Margherita and adds it; this add is what posts the cart
        // item checked below.
        tap("Margherita", "Cheese - 1.0 EUR", "Add to cart");
        texts = driver.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Pizzeria Roma", "Small", "Added to cart")));
        assertTrue(server.requests().contains("POST /native/api/v2/apps/sample-app/gadgets/14/take_away/cart/items.json"));
    }

    /** The button of the cart row that shows that text. */
    private android.view.View rowButton(String text, int id) {
        // Takes the parent of the text's view as its row and looks up id only inside it, so a
        // button with the same id in another row is not picked.
        return ((android.view.View) driver.findByText(text).getParent()).findViewById(id);
    }

    private void addMargheritaWithCheeseAndPepperoni() {
        driver.start();
        // Margherita Small at 6.5 with Cheese at 1.0, then, after going back to the list,
        // Pepperoni at 8.0: a total of 15.5.
        tap("Take away", "Pizza", "Margherita", "Cheese - 1.0 EUR", "Add to cart");
        driver.back();
        tap("Pepperoni", "Add to cart");
        driver.menu("take_away_cart");
        // the cart's activity comes up, and loads the cart
        driver.activity();
    }

    @Test
    public void theCartChangesQuantitiesAndRemovesLinesAndSubProducts() {
        addMargheritaWithCheeseAndPepperoni();
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().containsAll(Arrays.asList(
                "Margherita, Small 6.5 EUR", "+ Cheese 1.0 EUR", "Pepperoni 8.0 EUR", "Total: 15.5 EUR")));
        // Plus on Pepperoni makes it two: 15.5 + 8.0 = 23.5.
        driver.tap(rowButton("Pepperoni", R.id.take_away_plus));
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Total: 23.5 EUR"));
        // Removing the Cheese sub-product takes off its 1.0: 22.5.
        driver.tap(rowButton("+ Cheese", R.id.take_away_remove));
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Total: 22.5 EUR"));
        assertFalse(driver.visibleTexts().contains("+ Cheese 1.0 EUR"));
        // Removing the Margherita line takes off its 6.5, leaving the two Pepperoni at 16.0, and
        // the app sends a DELETE for that size.
        driver.tap(rowButton("Margherita", R.id.take_away_remove));
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Total: 16.0 EUR"));
        assertTrue(server.requests().toString().contains("DELETE /native/api/v2/apps/sample-app/gadgets/14/take_away/cart/sizes/1.json"));
    }

    private void order() {
        driver.type("Street", "Main street 1");
        driver.type("City", "Berlin");
        // Accepts the address notice before placing the order.
        tap("We use your address", "Order");
    }

    @Test
    public void anOrderIsProcessedAndInvoicedAndANewCartStarts() {
        addMargheritaWithCheeseAndPepperoni();
        // This first Order only opens the order form; Paid appears once the form is sent.
        tap("Order");
        assertFalse(driver.visibleTexts().contains("Paid"));
        order();
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Paid"));
        JsonObject invoiced = server.takeAwayOrders().get(0);
        assertEquals("invoiced", invoiced.get("state").getAsString());
        // No PayPal choice was tapped, so the order goes as cash.
        assertEquals("cash", invoiced.get("payment_solution").getAsString());
        assertEquals("Main street 1", invoiced.get("address").getAsString());
        assertEquals("15.5", invoiced.get("total_price").getAsString());
        tap("Close");
        // A completed order leaves an empty cart behind.
        driver.menu("take_away_cart");
        assertTrue(driver.visibleTexts().contains("The cart is empty"));
    }

    @Test
    public void anOrderThatCannotBeSentShowsThePaymentError() {
        addMargheritaWithCheeseAndPepperoni();
        // With the network off the order never reaches the server, and the app reports a payment
        // error instead.
        driver.setNetwork(false);
        order();
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Payment error"));
        assertTrue(server.takeAwayOrders().isEmpty());
    }

    /** Orders the two products with PayPal: the payment screen comes up. */
    private PayPalPayment orderWithPayPal() {
        addMargheritaWithCheeseAndPepperoni();
        tap("PayPal");
        order();
        assertTrue(driver.activity() instanceof PaymentActivity);
        // The payment the app handed to PayPal's activity, read back from that activity's intent.
        return driver.activity().getIntent().getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
    }

    /** PaymentActivity hands back a confirmation of the payment. */
    private void approve(PayPalPayment payment) {
        Activity paymentActivity = driver.activity();
        // The approved confirmation wraps the same payment and goes back as the activity's OK
        // result, which the app then sends to the server.
        paymentActivity.setResult(Activity.RESULT_OK, new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION,
                PayPalConfirmations.approved("PAY-1AB23456CD789012E", payment)));
        paymentActivity.finish();
        driver.waitForIdle();
    }

    @Test
    public void payPalAsksForTheCartsTotalWithItsItemsAndCanBeCanceled() throws Exception {
        PayPalPayment payment = orderWithPayPal();
        JSONObject json = payment.toJSONObject();
        assertEquals("15.5", json.getString("amount"));
        // each line and each sub-product is an item of the payment
        assertEquals(3, json.getJSONObject("item_list").getJSONArray("items").length());
        // Three items mean Margherita, its Cheese, then Pepperoni; the sub-product at index 1 is
        // named after its line.
        assertEquals("Margherita - Cheese", json.getJSONObject("item_list").getJSONArray("items").getJSONObject(1).getString("name"));
        // Going back from the payment screen cancels the payment.
        driver.back();
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Payment canceled"));
    }

    @Test
    public void aConfirmedPayPalPaymentIsPaidAndStartsANewCart() {
        approve(orderWithPayPal());
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Paid"));
        JsonObject confirmed = server.takeAwayOrders().get(0);
        // The server receives the PayPal payment id from the confirmation.
        assertEquals("PAY-1AB23456CD789012E", confirmed.get("payment_id").getAsString());
        assertEquals("15.5", confirmed.get("total_price").getAsString());
        // the proof kept while the server had not confirmed it is gone
        android.database.Cursor proofs = driver.app.getContentResolver().query(AppProvider.contentUri("take_away_item_cart"),
                null, "proof_of_payment IS NOT NULL", null, null);
        assertEquals(0, proofs.getCount());
        proofs.close();
    }

    @Test
    public void anUnconfirmedPayPalPaymentIsOfferedAgainWhenTheCatalogueOpens() {
        addMargheritaWithCheeseAndPepperoni();
        // the proof of a payment that PayPal approved and the server never confirmed, as the app keeps it
        ContentValues proof = new ContentValues();
        proof.put("proof_of_payment", "PAY-1AB23456CD789012E");
        proof.put("product_id", 14);
        // The name column holds the current session token.
        proof.put("name", DataStore.LoginUser.getSessionToken());
        driver.app.getContentResolver().insert(AppProvider.contentUri("take_away_item_cart"), proof);
        // After a restart, opening the catalogue finds the kept proof; Continue sends it, and the
        // order is paid under that payment id.
        driver.restart();
        tap("Take away", "Continue");
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Paid"));
        assertEquals("PAY-1AB23456CD789012E", server.takeAwayOrders().get(0).get("payment_id").getAsString());
    }

    @Test
    public void withoutAPayPalClientIdPayPalIsNotConfigured() {
        // An empty client id, set before the app starts, makes choosing PayPal end in the
        // not-configured message rather than the payment screen.
        server.status().addProperty("paypal_client_id", "");
        addMargheritaWithCheeseAndPepperoni();
        tap("PayPal");
        order();
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("PayPal is not configured"));
    }
}
