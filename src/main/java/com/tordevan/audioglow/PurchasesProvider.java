/*
 * Serves the state of two in-app purchases to other apps as a two-row cursor, and reads the same
 * kind of data back from the sibling app variant's provider. onCreate builds a BillingState from
 * the application context. query reads that store's premium and owned flags, treating a missing
 * store or a null value as not purchased, and answers only the purchases path. The nested
 * PurchaseQueries helper queries the other variant's authority, rewrites each sku into this
 * variant's form and collects the flags into a map. Writes are not supported.
 */
package com.tordevan.audioglow;

import app.music.apps.BillingState;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Exposes purchased products to other packages through a content provider.
 */
public final class PurchasesProvider extends ContentProvider {

    /**
     * Combined with the purchases path, this authority forms the only URI that query answers.
     */
    private static final String AUTHORITY = "com.tordevan.audioglow.provider";
    private static final int PURCHASES = 1;

    public static final PurchaseQueries queries = new PurchaseQueries();

    /**
     * The column order must match the row arrays built in query. queryPurchases also uses it to
     * locate sku and isPurchased in the other provider's cursor.
     */
    public static final String[] projection = new String[] { "_ID", "sku", "isPurchased"};

    public PurchasesProvider() {
    }

    /**
     * Writes are not supported: delete and update report 0 rows changed, and insert returns null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Without a context the store stays null, and query then reports both items as not
        // purchased; creation still succeeds.
        Context context = getContext();
        if (context != null) {
            context = context.getApplicationContext();
            purchaseStore = new BillingState(context);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        boolean premiumPurchased = false;
        boolean ownedPurchased = false;
        if (purchaseStore != null) {
            Boolean b = purchaseStore.premiumState.getValue();
            premiumPurchased = b == null ? false : b;
            b = purchaseStore.ownedState.getValue();
            ownedPurchased = b == null ? false : b;
        }

        // The matcher is built on every call. Any URI other than the purchases path falls through
        // and returns null below.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "purchases", PURCHASES);
        switch (matcher.match(uri)) {
            case PURCHASES:
                // Each row holds _ID, sku and 1 or 0 for the flag. The rows and the static column
                // list are fixed, so the caller's projection, selection and sort arguments are not
                // consulted.
                Object[] premiumRow = new Object[]{1, "com.tordevan.audioglow.strings_visualization", premiumPurchased ? 1 : 0};
                Object[] ownedRow = new Object[]{2, "com.tordevan.audioglow.visualizationspackb", ownedPurchased ? 1 : 0};
                MatrixCursor cursor = new MatrixCursor(PurchasesProvider.projection, 2);
                cursor.addRow(premiumRow);
                cursor.addRow(ownedRow);
                return cursor;
        }

        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static final class PurchaseQueries {

        /**
         * Returns a map from sku to purchased flag in cursor order. It is empty when the query
         * yields null, and a repeated sku keeps the last row's flag.
         */
        public Map<String, Boolean> queryPurchases(ContentResolver contentResolver) {
            Uri uri = Uri.parse("content://com.tordevan.audioglowfs.provider/purchases");

            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            Map<String, Boolean> result = new LinkedHashMap<>();
            if (cursor != null) {
                Throwable failure = null;

                try {
                    // The indices come from the local column list, so the other provider's cursor
                    // must list its columns in that same order.
                    int skuColumn = ArraysKt.indexOf(PurchasesProvider.projection, "sku");
                    int isPurchasedColumn = ArraysKt.indexOf(PurchasesProvider.projection, "isPurchased");

                    while(cursor.moveToNext()) {
                        // Example: com.tordevan.audioglowfs.visualizationspackb becomes
                        // com.tordevan.audioglow.visualizationspackb. The check includes both
                        // dots, and an .audioglowfs. sku never contains .audioglow., so each sku
                        // flips one way only.
                        String sku = cursor.getString(skuColumn);
                        // Map skus between the two app variants
                        sku = StringsKt.indexOf(sku, ".audioglow.", 0, false) >= 0 ?
                                StringsKt.replace(sku, ".audioglow.", ".audioglowfs.", false)
                                : StringsKt.replace(sku, ".audioglowfs.", ".audioglow.", false);
                        // Only an exact 1 counts as purchased: null, 0 or 2 all give false.
                        Integer isPurchased = cursor.isNull(isPurchasedColumn) ? null : cursor.getInt(isPurchasedColumn);
                        boolean isPurchasedBool = isPurchased != null && isPurchased == 1;
                        result.put(sku, isPurchasedBool);
                    }
                } catch (Throwable e) {
                    failure = e;
                    throw e;
                } finally {
                    // Closes the cursor on every path. When the loop threw, any failure in close
                    // is added as suppressed to the rethrown error.
                    CloseableKt.closeFinally(cursor, failure);
                }
            }

            return result;
        }
    }

    /**
     * Stays null until onCreate gets a context; query reads it.
     */
    public BillingState purchaseStore;
}
