/*
 * Reads results through the app's ProductHelper, for alert limits and owned records, and through
 * the rows of the screens' lists. BillingClient's test state is cleared before and after each
 * test, so purchases set with setOwnedPurchaseForTest do not carry into the next test. Inside a
 * test, each owned purchase is set before the screen that reads it is built or refreshed. The
 * alert limit starts at 3, and each alerts product adds its count to it.
 */
package com.gardevia.mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevia.mobile_app.helpers.ProductHelper;
import com.gardevia.mobile_app.helpers.RecordData;
import com.gardevia.stub.playbilling.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The purchases jobs through their screens: Extras -> Purchases -> an upgrade -> the purchase
 * screen, where the billing stand-in answers unpaid; a purchase set by the test's own call on the
 * stand-in goes through the refresh chain or the purchase screen and unlocks the archived record
 * and more alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    @Rule
    public TestUtil.ServerRule server = new TestUtil.ServerRule();

    @Before
    public void setUp() {
        BillingClient.clearForTest();
    }

    @After
    public void tearDown() {
        BillingClient.clearForTest();
    }

    /**
     * The app's ProductHelper, where purchases end up after a refresh or a purchase screen.
     */
    private static ProductHelper products() {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getProducts();
    }

    /**
     * The row view is built by the adapter and passed with the adapter's item id, so click
     * listeners receive the same arguments as for a real tap.
     */
    private static void click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asserts the class that the next started intent targets and returns the intent, so the test
     * can build that activity from it.
     */
    private static Intent nextStarted(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** An archived record of the server stand-in, found through its search: {id, name}. */
    private static String[] archivedRecord() throws Exception {
        // Queries the server's search and returns the first record flagged is_archive; if none is
        // found it throws AssertionError, so the test fails there.
        URL url = new URL("https://mobile-api.app.example/api-mobile/1/search/?last_name=Lopez");
        try (InputStream in = url.openStream()) {
            JSONArray records = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                if (records.getJSONObject(i).getBoolean("is_archive")) {
                    return new String[]{records.getJSONObject(i).getString("id"), records.getJSONObject(i).getString("name")};
                }
            }
        }
        throw new AssertionError("no archived record");
    }

    /**
     * After setup, the test waits until the progress bar is no longer visible before reading the
     * screen; the controller is returned so the caller can pause, resume or destroy it.
     */
    private static ActivityController<DetailActivity> openDetail(Intent intent) {
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        assertTrue(TestUtil.waitFor(() -> detail.get().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE));
        return detail;
    }

    @Test
    public void extrasPurchasesShowsUpgradesAndBuyingEndsUnpaid() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 4 is Extras; its menu row 1 starts the purchase history.
        main.getViewPager().setCurrentItem(4);
        TestUtil.waitFor(() -> main.findViewById(R.id.menuView) != null);
        click(main.findViewById(R.id.menuView), 1); // Purchases

        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class,
                nextStarted(main, PurchaseHistoryActivity.class)).setup().get();
        // With nothing owned, the records list is empty and noResults is shown, and upgrade row 0
        // reports the base limit of 3 with none bought.
        assertEquals(0, ((ListView) history.findViewById(R.id.resultsView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.noResults).getVisibility());
        ListView upgrades = history.findViewById(R.id.upgradesView);
        View row = upgrades.getAdapter().getView(0, null, upgrades);
        assertEquals("Extra Alerts", text(row, R.id.upgrade));
        assertEquals("Alert limit: 3 (0 purchased)", text(row, R.id.msg));

        click(upgrades, 0);
        Intent buy = nextStarted(history, MakePurchaseActivity.class);
        // The upgrade row passes its category as the NOTIFICATIONS extra, and the purchase screen
        // offers two products in it.
        assertEquals("NOTIFICATIONS", buy.getStringExtra("category_id"));
        MakePurchaseActivity purchase = Robolectric.buildActivity(MakePurchaseActivity.class, buy).setup().get();
        ListView offered = purchase.findViewById(R.id.productsView);
        assertEquals(2, offered.getAdapter().getCount());
        // With no owned purchase set, buying product 0 ends with the unpaid status text while the
        // screen stays open.
        click(offered, 0);
        String unpaid = purchase.getString(R.string.purchases_unpaid);
        assertTrue(TestUtil.waitFor(() -> unpaid.equals(text(purchase.getWindow().getDecorView(), R.id.purchaseStatus))));
        assertFalse(purchase.isFinishing());
        // The limit stays 3, so a count of 3 is not under it.
        assertFalse(products().isUnderNotificationLimit(3));
    }

    @Test
    public void refreshChainStoresTheUnlockCodeThatOpensTheArchivedRecord() throws Exception {
        String[] record = archivedRecord();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("arrest_id", record[0]);

        // without a purchase the archived record stays closed
        ActivityController<DetailActivity> closedScreen = openDetail(open);
        DetailActivity closed = closedScreen.get();
        assertEquals(View.VISIBLE, closed.findViewById(R.id.archivedView).getVisibility());
        assertTrue(closed.findViewById(R.id.detailView).getVisibility() != View.VISIBLE);
        assertFalse(products().isRecordOwned(record[0]));
        closedScreen.pause().stop().destroy();

        // the test's own call: the store holds the record and 5 alerts as paid
        BillingClient.setOwnedPurchaseForTest("record_unlock", new RecordData(record[0], record[1]).toString());
        BillingClient.setOwnedPurchaseForTest("alerts_5", null);

        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        // The refresh menu item starts the chain, and the test waits until getRefreshInProgress
        // turns false.
        shadowOf(history).clickMenuItem(R.id.refresh);
        assertTrue(TestUtil.waitFor(() -> !history.getRefreshInProgress()));

        ProductHelper.LocalPurchase bought = products().getRecordPurchase(record[0]);
        assertTrue(bought.getUnlockCode().length() > 0);
        // 8 is the base 3 plus 5 from alerts_5.
        assertEquals(8, products().getNotificationLimit());
        // the record purchase is consumed on the store; the alerts stay owned there
        assertEquals(1, new BillingClient(history).queryPurchases().size());

        // The history now lists the record by name, and the upgrade row reads 8 with 5 purchased.
        ListView records = history.findViewById(R.id.resultsView);
        assertEquals(1, records.getAdapter().getCount());
        View row = records.getAdapter().getView(0, null, records);
        assertEquals(record[1], text(row, R.id.msg));
        ListView upgrades = history.findViewById(R.id.upgradesView);
        assertEquals("Alert limit: 8 (5 purchased)", text(upgrades.getAdapter().getView(0, null, upgrades), R.id.msg));

        // Tapping the record row starts DetailActivity with its id, which now shows the full
        // details and the name.
        click(records, 0);
        Intent detailIntent = nextStarted(history, DetailActivity.class);
        assertEquals(record[0], detailIntent.getStringExtra("arrest_id"));
        DetailActivity detail = openDetail(detailIntent).get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detailView).getVisibility());
        assertEquals(record[1], text(detail.getWindow().getDecorView(), R.id.txtName));
    }

    @Test
    public void paidPurchaseReturnsTenAndFailedSyncGrantsNothing() throws Exception {
        // Owned before the screen is built, so clicking product 1 finishes the screen with result
        // code 10, and the limit becomes 3 plus 25, which is 28.
        BillingClient.setOwnedPurchaseForTest("alerts_25", null);
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), MakePurchaseActivity.class)
                .putExtra("category_id", ProductHelper.Category.NOTIFICATIONS.toString());
        MakePurchaseActivity purchase = Robolectric.buildActivity(MakePurchaseActivity.class, buy).setup().get();
        click(purchase.findViewById(R.id.productsView), 1);
        assertTrue(TestUtil.waitFor(purchase::isFinishing));
        assertEquals(10, shadowOf(purchase).getResultCode());
        assertEquals(28, products().getNotificationLimit());

        // a record bought from its closed details screen opens there once the screen is back
        String[] record = archivedRecord();
        ActivityController<DetailActivity> screen = openDetail(new Intent(RuntimeEnvironment.getApplication(),
                DetailActivity.class).putExtra("arrest_id", record[0]));
        DetailActivity detail = screen.get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.archivedView).getVisibility());
        // The purchase button starts MakePurchaseActivity for a result; the record's purchase is
        // set before that screen is built from the captured intent.
        detail.findViewById(R.id.btnPurchaseInfo).performClick();
        Intent buyRecord = shadowOf(detail).getNextStartedActivityForResult().intent;
        BillingClient.setOwnedPurchaseForTest("record_unlock", new RecordData(record[0], record[1]).toString());
        MakePurchaseActivity recordPurchase = Robolectric.buildActivity(MakePurchaseActivity.class, buyRecord).setup().get();
        click(recordPurchase.findViewById(R.id.productsView), 0);
        assertTrue(TestUtil.waitFor(recordPurchase::isFinishing));
        // The result is delivered between pause and resume, as when returning from another
        // activity; the screen must then reload and show detailView.
        screen.pause();
        shadowOf(detail).receiveResult(buyRecord, shadowOf(recordPurchase).getResultCode(), null);
        screen.resume();
        assertTrue(TestUtil.waitFor(() -> detail.findViewById(R.id.detailView).getVisibility() == View.VISIBLE));
        assertEquals(record[1], text(detail.getWindow().getDecorView(), R.id.txtName));

        // a paid record that the server cannot confirm unlocks nothing
        server.get().stop();
        BillingClient.setOwnedPurchaseForTest("record_unlock", new RecordData("/az-mcso/x/y-z-1", "Y Z").toString());
        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        shadowOf(history).clickMenuItem(R.id.refresh);
        assertTrue(TestUtil.waitFor(() -> !history.getRefreshInProgress()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error refreshing purchases."));
        assertNull(products().getRecordPurchase("/az-mcso/x/y-z-1"));
        assertEquals(1, products().getRecordsOwned().size()); // the one bought above
    }
}
