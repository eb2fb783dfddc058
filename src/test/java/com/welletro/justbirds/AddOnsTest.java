/*
 * Robolectric tests for the regional add-on flow, from the main menu's add-on dialog through
 * PurchaseActivity. InAppBillingService's test controls (putOnSaleForTest, completePurchase,
 * cancelPurchase) decide what billing sells and what it lists as owned. Each test reads the
 * purchase screen through page, which maps the flipper's displayed child to PURCHASE, DOWNLOADING
 * or SUCCESS, and checks what was recorded through BillingUtils. startedDownloads takes the queued
 * DownloadService starts, and runDownloadService runs the single one so the guide can be checked
 * for the seeded birds.
 */
package com.welletro.justbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.vending.billing.InAppBillingService;
import com.welletro.justbirds.model.BirdAddOn;
import com.welletro.justbirds.net.DownloadService;
import com.welletro.justbirds.provider.BirdsContract;
import com.welletro.justbirds.ui.activity.MainActivity;
import com.welletro.justbirds.ui.activity.PurchaseActivity;
import com.welletro.justbirds.utils.BillingUtils;
import com.welletro.justbirds.utils.RegionsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The regional add-ons: choosing one, the purchase screen, buying it and the purchases already owned. */
@RunWith(RobolectricTestRunner.class)
public class AddOnsTest extends AppTestCase {
    /**
     * The child indexes of flipper_purchase_download, in the order its pages are laid out.
     */
    private static final int PURCHASE = 0, DOWNLOADING = 1, SUCCESS = 2;

    @Test
    public void menuPackagesListsTheAddOnsAndOpensTheChosenOne() {
        MainActivity main = launch().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_packages));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        // Row i is checked against add-on i, so the dialog must list the add-ons in exactly the
        // getAddOnsForSale order.
        List<BirdAddOn> forSale = RegionsUtils.getAddOnsForSale();
        assertEquals(forSale.size(), rows.getCount());
        int uk = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, dialog.getListView());
            BirdAddOn addOn = forSale.get(i);
            assertEquals(addOn.name, ((TextView) row.findViewById(R.id.name)).getText().toString());
            assertEquals(addOn.numSpecies + " bird species", ((TextView) row.findViewById(R.id.count)).getText().toString());
            assertTrue(sameImage(addOn.icFlag, ((ImageView) row.findViewById(R.id.flag)).getDrawable()));
            // Keeps the index of the "uk" row, which the click below opens.
            uk = "uk".equals(addOn.region) ? i : uk;
        }

        shadowOf(dialog).clickOnItem(uk);
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, next).setup().get();
        idle();
        assertEquals("Birds of the UK", purchase.getActionBar().getTitle().toString());
        assertEquals("533 species", purchase.getActionBar().getSubtitle().toString());
        assertTrue(sameImage(R.drawable.ic_flag_uk, actionBarIcon(purchase)));
        assertEquals(PURCHASE, page(purchase));
    }

    /** Opened as the download notification opens it; an owned purchase found at launch moves the open page on. */
    @Test
    public void purchaseScreenOpenedWithARegionFollowsItsFlags() throws Exception {
        // Seeded before the screen opens, so the download has birds tagged "ie" to bring into the
        // guide.
        String bird = seedRegionBirds("ie");
        PurchaseActivity purchase = openForRegion("ie");
        assertEquals("Birds of Ireland", purchase.getActionBar().getTitle().toString());
        assertEquals("424 species", purchase.getActionBar().getSubtitle().toString());
        assertTrue(sameImage(R.drawable.ic_flag_ie, actionBarIcon(purchase)));
        assertEquals(PURCHASE, page(purchase));
        assertEquals(text(R.string.purchase_birds_ie), text(purchase, R.id.purchase_text));
        assertTrue(sameImage(R.drawable.bird_purchase_ro, ((ImageView) purchase.findViewById(R.id.iv_bird)).getDrawable()));

        // Ownership appears only after the screen is already open, so the launch's billing setup
        // must record "ie", start its download and move this open screen to DOWNLOADING.
        ownWithStandIn("sku_region_ie");
        launch();
        assertTrue(BillingUtils.hasPurchasedRegion("ie"));
        assertEquals(DOWNLOADING, page(purchase));
        assertEquals("Downloading Birds of Ireland…", text(purchase, R.id.progress_text));

        runDownloadService("ie");
        // The success page arrives only after the service's work has been delivered back, so the
        // test polls for it rather than asserting at once.
        await(() -> page(purchase) == SUCCESS);
        assertEquals("Birds of Ireland downloaded.", text(purchase, R.id.success_text));
        assertTrue(inGuide(bird));
        // A newly opened screen for a region that is already downloaded goes straight to the
        // success page.
        assertEquals(SUCCESS, page(openForRegion("ie")));
    }

    @Test
    public void buyingFailsUnpaidAndSucceedsOnceTheStandInSells() throws Exception {
        String bird = seedRegionBirds("uk");
        PurchaseActivity purchase = openForRegion("uk");

        // Nothing is on sale yet, so no buy intent comes back: no billing screen starts, an error
        // alert shows, and nothing is recorded.
        purchase.findViewById(R.id.btn_purchase).performClick();
        idle();
        assertNull(shadowOf(purchase).getNextStartedActivityForResult());
        assertEquals(text(R.string.purchase_error), alertMessage());
        assertFalse(BillingUtils.hasPurchasedRegion("uk"));
        assertEquals(PURCHASE, page(purchase));

        InAppBillingService.putOnSaleForTest("sku_region_uk");
        ShadowAlertDialog.reset();
        purchase.findViewById(R.id.btn_purchase).performClick();
        idle();
        Intent buy = shadowOf(purchase).getNextStartedActivityForResult().intent;
        // completePurchase builds the result the billing screen would return, and receiveResult
        // routes it, with the matching request code, into the activity's result handling.
        shadowOf(purchase).receiveResult(buy, Activity.RESULT_OK, InAppBillingService.completePurchase(buy));
        idle();
        assertTrue(BillingUtils.hasPurchasedRegion("uk"));
        assertEquals("Thank you for buying Birds of the UK!", alertMessage());
        // A checked purchase records the region, posts PurchasedEvent for the thank-you alert and
        // starts the download, which gives DOWNLOADING.
        assertEquals(DOWNLOADING, page(purchase));

        runDownloadService("uk");
        await(() -> page(purchase) == SUCCESS);
        assertTrue(BillingUtils.hasDownloadedRegion("uk"));
        assertTrue(inGuide(bird));
    }

    @Test
    public void launchAndPurchaseScreenFindNothingOwnedFromTheStandInAsItIs() {
        // The launch runs the billing setup with nothing owned, so it must record nothing and
        // start nothing.
        launch();
        PurchaseActivity purchase = openForRegion("ro");
        for (BirdAddOn addOn : RegionsUtils.getAddOnsForSale()) {
            assertFalse(addOn.region, BillingUtils.hasPurchasedRegion(addOn.region));
        }
        assertEquals(PURCHASE, page(purchase));
        // startedDownloads empties the queue, so zero here means neither the launch nor the screen
        // started a download.
        assertEquals(0, startedDownloads().size());
    }

    /** The purchase check: a cancelled, forged or other-SKU result buys nothing. */
    @Test
    public void onlyAResultTheStandInSoldBuysTheRegion() throws Exception {
        InAppBillingService.putOnSaleForTest("sku_region_uk");
        PurchaseActivity purchase = openForRegion("uk");
        // The data names the right SKU with purchaseState 0, but billing never sold it, so the
        // owned-list check in isPurchased rejects it.
        String forged = "{\"productId\":\"sku_region_uk\",\"purchaseState\":0}";
        // The three failure cases are a cancelled purchase, forged data, and a null placeholder
        // that the loop replaces.
        Intent[] results = {InAppBillingService.cancelPurchase(),
                new Intent().putExtra(InAppBillingService.RESPONSE_CODE, 0)
                        .putExtra(InAppBillingService.INAPP_PURCHASE_DATA, forged),
                null};
        for (Intent result : results) {
            ShadowAlertDialog.reset();
            purchase.findViewById(R.id.btn_purchase).performClick();
            idle();
            Intent buy = shadowOf(purchase).getNextStartedActivityForResult().intent;
            if (result == null) {
                // bought on the stand-in, but the result names another SKU
                InAppBillingService.completePurchase(buy);
                result = new Intent().putExtra(InAppBillingService.RESPONSE_CODE, 0)
                        .putExtra(InAppBillingService.INAPP_PURCHASE_DATA, forged.replace("uk", "ie"));
            }
            shadowOf(purchase).receiveResult(buy, Activity.RESULT_OK, result);
            idle();
            // Every failed result shows the same purchase_error alert, and neither region is
            // recorded.
            assertEquals(text(R.string.purchase_error), alertMessage());
            assertFalse(BillingUtils.hasPurchasedRegion("uk"));
            assertFalse(BillingUtils.hasPurchasedRegion("ie"));
        }
        assertEquals(PURCHASE, page(purchase));
    }

    /** Buying what the stand-in already lists as owned records it and starts its download once, with an error alert. */
    @Test
    public void buyingAnAlreadyOwnedRegionRecordsItAndDownloadsOnce() {
        PurchaseActivity purchase = openForRegion("uk");
        // Owned before the click, so the buy request is refused as already owned. That path runs
        // the billing setup, which records uk and starts its download, and then shows the error
        // alert.
        ownWithStandIn("sku_region_uk");
        purchase.findViewById(R.id.btn_purchase).performClick();
        idle();
        assertNull(shadowOf(purchase).getNextStartedActivityForResult());
        assertEquals(text(R.string.purchase_error), alertMessage());
        assertTrue(BillingUtils.hasPurchasedRegion("uk"));
        assertEquals(DOWNLOADING, page(purchase));
        assertEquals(1, startedDownloads().size());
        // while it is in progress, the setup at the next launch does not start it again
        launch();
        // The earlier call already emptied the queue, so this count holds only the starts made by
        // the new launch.
        assertEquals(0, startedDownloads().size());
    }

    // helpers

    private static PurchaseActivity openForRegion(String region) {
        Intent intent = new Intent(app(), PurchaseActivity.class)
                .setAction(region).putExtra("region", region);
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        // Lets queued main-looper work, such as bus deliveries, finish before the caller reads the
        // screen.
        idle();
        return activity;
    }

    /** Makes the stand-in list the SKU as owned, as a purchase made elsewhere would. */
    private static void ownWithStandIn(String sku) {
        InAppBillingService.putOnSaleForTest(sku);
        // Buys through the returned buy intent directly, with no activity involved, so the SKU
        // lands in billing's owned list.
        Intent buy = InAppBillingService.getBuyIntent(app(), sku).getParcelable(InAppBillingService.BUY_INTENT);
        assertEquals(0, InAppBillingService.completePurchase(buy).getIntExtra(InAppBillingService.RESPONSE_CODE, -1));
    }

    /** Takes the DownloadService starts asked for so far. */
    private static List<Intent> startedDownloads() {
        List<Intent> downloads = new ArrayList<>();
        Intent started;
        // Each read removes the intent from the queue, and starts of other services are dropped,
        // so a later call sees only newer starts.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                downloads.add(started);
            }
        }
        return downloads;
    }

    private static void runDownloadService(String region) {
        List<Intent> started = startedDownloads();
        // Fails unless exactly one download, for this region, was asked for since the last time
        // the queue was emptied.
        assertEquals(1, started.size());
        assertEquals(region, started.get(0).getStringExtra("region"));
        // Builds the service with the taken intent and delivers one start command to it.
        Robolectric.buildService(DownloadService.class, started.get(0)).create().startCommand(0, 1);
    }

    private static String seedRegionBirds(String region) throws Exception {
        // Random ids keep these birds distinct from rows that other tests have seeded.
        String first = "addons-" + UUID.randomUUID();
        seedBird(first, "Parus " + first, "Tit " + first, "Pițigoi " + first, region);
        String second = "addons-" + UUID.randomUUID();
        // The second bird is tagged with the region and "ro"; only the first id is returned for
        // checking.
        seedBird(second, "Parus " + second, "Tit " + second, "Pițigoi " + second, region, "ro");
        return first;
    }

    /** The bird is in the local guide (birds, photos and names). */
    private static boolean inGuide(String avibaseId) {
        android.net.Uri uri = BirdsContract.Birds.CONTENT_URI.buildUpon().appendPath(avibaseId).build();
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            // Any row under the bird's content URI counts as being in the guide; the cursor is
            // closed by try-with-resources.
            return c.getCount() > 0;
        }
    }

    private static int page(Activity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.flipper_purchase_download)).getDisplayedChild();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String alertMessage() {
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Fails with "no alert" when no dialog has shown since the last ShadowAlertDialog.reset,
        // which the tests call before each click so that an older alert is not read.
        assertNotNull("no alert", alert);
        return shadowOf(alert).getMessage().toString();
    }

    private static Drawable actionBarIcon(Activity activity) {
        // android.R.id.home is the action bar's icon view.
        return ((ImageView) activity.getWindow().getDecorView().findViewById(android.R.id.home)).getDrawable();
    }

    private static boolean sameImage(int res, Drawable drawable) {
        Drawable expected = app().getDrawable(res);
        // Compares pixels with Bitmap.sameAs; both drawables must be BitmapDrawable, or the cast
        // throws.
        return ((BitmapDrawable) expected).getBitmap().sameAs(((BitmapDrawable) drawable).getBitmap());
    }
}
