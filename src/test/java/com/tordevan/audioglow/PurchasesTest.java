/*
 * Drives the in-app purchase path end to end on Robolectric against the billing client's test
 * store. Each test starts from an empty store and a fresh BillingRepository singleton. It then
 * works through IAPActivity cards, BillingState flags, PreferenceLoader rotation filtering, the
 * PurchasesProvider content provider, and the import of packs from a sister app's provider.
 * Asynchronous billing callbacks are waited for by idling the main looper in await. BillingState
 * and the stored preferences are read afterwards to see what a purchase unlocked.
 */
package com.tordevan.audioglow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;
import app.beat.Settings;
import app.billing.BillingRepository;
import app.visualizer.PreferenceLoader;
import app.music.apps.BillingState;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.tordevan.audioglow.settings.PurchaseItemCardView;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * SKUs of the two packs; the provider rows and the test store purchases are matched against
     * these strings.
     */
    static final String PACK_A = "com.tordevan.audioglow.strings_visualization";
    static final String PACK_B = "com.tordevan.audioglow.visualizationspackb";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Order matters here: the static INSTANCE is cleared through reflection before getInstance
     * runs. Otherwise the repository, and the purchases it already holds, would carry over from an
     * earlier test.
     */
    @Before
    public void freshStore() throws Exception {
        BillingClient.resetTestStore();
        Field instance = BillingRepository.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // Robolectric hands later tests the first test's application context: bind this test's one
        BillingRepository.Companion.getInstance(app);
    }

    /**
     * Polls at most 300 times, idling the main looper and sleeping 10 ms each time, so the wait
     * lasts about 3 seconds. The final assertTrue turns a timeout into a test failure rather than
     * a silent pass.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the price label inside the given pack card of the activity.
     */
    private static String price(IAPActivity activity, int card) {
        return ((TextView) activity.findViewById(card).findViewById(R.id.price)).getText().toString();
    }

    @Test
    public void screenListsBothPacksWithPricesAndNothingIsOwned() throws Exception {
        IAPActivity activity = Robolectric.buildActivity(IAPActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progressView);

        // The progress view turning INVISIBLE is taken as the sign that the SKU details have
        // loaded.
        await(() -> progress.getVisibility() == View.INVISIBLE);

        assertEquals("Buy for $1.99", price(activity, R.id.pack_a_card));
        assertEquals("Buy for $2.99", price(activity, R.id.pack_b_card));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pack_a_card).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pack_b_card).getVisibility());
        // assertNotEquals(true, …) accepts both false and a value that is still null, so an unset
        // LiveData does not fail the check.
        BillingState state = new BillingState(app);
        assertNotEquals(true, state.premiumState.getValue());
        assertNotEquals(true, state.ownedState.getValue());
    }

    @Test
    public void unpaidFlowUnlocksNothing() throws Exception {
        IAPActivity activity = Robolectric.buildActivity(IAPActivity.class).setup().get();
        // A non-null tag on the card is treated as the card being ready to buy.
        await(() -> activity.findViewById(R.id.pack_a_card).getTag() != null);
        // No test purchase was added, so the click must leave the card visible and premium off.
        activity.findViewById(R.id.pack_a_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.pack_a_card).getVisibility());
        assertFalse(new BillingState(app).premiumState.getValue());
    }

    @Test
    public void paidFlowIsAcknowledgedRecordedAndUnlocksItsPack() throws Exception {
        ActivityController<IAPActivity> controller = Robolectric.buildActivity(IAPActivity.class).setup();
        IAPActivity activity = controller.get();
        PurchaseItemCardView cardA = activity.findViewById(R.id.pack_a_card);
        await(() -> cardA.getTag() != null);
        // The purchase is queued in the test store before the click, so the billing flow completes
        // with PACK_A.
        BillingClient.addTestPurchase(PACK_A);

        cardA.performClick();
        // The card going GONE marks the pack as owned on screen.
        await(() -> cardA.getVisibility() == View.GONE);

        BillingState state = new BillingState(app);
        // Buying PACK_A is expected to set premiumState but not ownedState, and to switch the
        // defaultBgColorMode preference on.
        assertTrue(state.premiumState.getValue());
        assertFalse(state.ownedState.getValue());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("defaultBgColorMode", false));
        // A separate client queries the test store to confirm that the purchase was both recorded
        // and acknowledged.
        BillingClient client = BillingClient.newBuilder(app).setListener((r, p) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult result) { }
            @Override public void onBillingServiceDisconnected() { }
        });
        List<Purchase> owned = client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        assertEquals(PACK_A, owned.get(0).getSku());
        assertTrue(owned.get(0).isAcknowledged());
        // With one pack still unbought the activity stays open; buying PACK_B as well must make it
        // finish.
        assertFalse(activity.isFinishing());

        BillingClient.addTestPurchase(PACK_B);
        activity.findViewById(R.id.pack_b_card).performClick();
        await(activity::isFinishing);
    }

    @Test
    public void rotationHoldsOnlyOwnedPacks() {
        // Both shape keys and all six rotation toggles are set; commit writes them synchronously,
        // so the loader reads them on its next call.
        android.content.SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_eq_bar_shape), "bar 0").putString(app.getString(R.string.key_eq_marker_shape), "marker 0");
        for (int key : new int[]{R.string.key_eqbars_in_rotation, R.string.key_retrogeo_in_rotation, R.string.key_strings_in_rotation,
                R.string.key_aurora_in_rotation, R.string.key_phosphor_in_rotation, R.string.key_ether_in_rotation})
            prefs.putBoolean(app.getString(key), true);
        prefs.commit();
        PreferenceLoader loader = new PreferenceLoader(app);

        loader.applyPreferences();
        assertEquals("[2, 3]", Settings.enabledStyles.toString()); // EqBars, RetroGeo

        // disburseSku grants the pack directly, with no purchase flow. With PACK_A owned, Strings
        // and Aurora join the rotation while Phosphor and Ether stay out.
        BillingRepository.Companion.getInstance(app).disburseSku(PACK_A);
        loader.applyPreferences();
        assertEquals("[2, 3, 5, 4]", Settings.enabledStyles.toString()); // + Strings, Aurora
    }

    @Test
    public void providerAnswersOnePerPackWithItsState() throws Exception {
        // The provider is registered under its authority, and the looper is idled so that its
        // startup work runs before the grant.
        Robolectric.setupContentProvider(PurchasesProvider.class, "com.tordevan.audioglow.provider");
        shadowOf(Looper.getMainLooper()).idle();
        // Only PACK_B is granted, so the two rows that follow must differ in column 2.
        BillingRepository.Companion.getInstance(app).disburseSku(PACK_B);

        // One row per pack is expected, in the order PACK_A then PACK_B: column 1 holds the SKU
        // and column 2 holds 1 when the pack is owned and 0 otherwise.
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.tordevan.audioglow.provider/purchases"), null, null, null, null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(PACK_A, cursor.getString(1));
            assertEquals(0, cursor.getInt(2));
            cursor.moveToNext();
            assertEquals(PACK_B, cursor.getString(1));
            assertEquals(1, cursor.getInt(2));
        }
        // A path other than purchases must give a null cursor.
        assertEquals(null, app.getContentResolver().query(Uri.parse("content://com.tordevan.audioglow.provider/other"), null, null, null, null));
    }

    @Test
    public void packsOwnedInTheSisterAppAreImported() throws Exception {
        ShadowContentResolver.registerProviderInternal("com.tordevan.audioglowfs.provider", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_ID", "sku", "isPurchased"});
                cursor.addRow(new Object[]{1, "com.tordevan.audioglowfs.strings_visualization", 0});
                cursor.addRow(new Object[]{2, "com.tordevan.audioglowfs.visualizationspackb", 1});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues v) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });

        // Only building the activity is needed for the import. Afterwards the pack B card must be
        // hidden and ownedState set, while premiumState stays off because the strings pack row was
        // 0.
        IAPActivity activity = Robolectric.buildActivity(IAPActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.pack_b_card).getVisibility());
        BillingState state = new BillingState(app);
        assertTrue(state.ownedState.getValue());
        assertFalse(state.premiumState.getValue());
    }
}
