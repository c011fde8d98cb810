/*
 * Shows a purchase screen for two packs, hides packs already owned and closes once both are owned.
 * onCreate refreshes the billing view model, reads its two pack flags, asks PurchasesProvider
 * about any pack not yet flagged, and calls buyStrings or buyVisualizations for packs the provider
 * reports. Both cards share one click listener that hands the card's SkuDetails tag to purchase.
 * Cards stay unclickable until SKU data arrives. Five LiveData streams feed one observer class,
 * which switches on an index from 0 to 4 to show a toast, hide a card, finish, or fill the cards
 * with prices.
 */
package com.tordevan.audioglow

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.android.billingclient.api.SkuDetails
import com.tordevan.audioglow.settings.PurchaseItemCardView
import com.tordevan.audioglow.viewmodels.BillingViewModel

class IAPActivity: AppCompatActivity() {

    /**
     * Scoped to this activity; the nested observers reach it through activity.billingViewModel.
     */
    private val billingViewModel by viewModels<BillingViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.strings_upsell_title)
        setContentView(R.layout.iap_activity)

        billingViewModel.refresh()

        // The flags are read right after refresh; if the LiveData holds no value yet, null falls
        // back to false, so the provider is consulted.
        val stringsUnlocked = billingViewModel.packALiveData.value ?: false
        val visualizationsUnlocked = billingViewModel.packBLiveData.value ?: false
        var stringsOwned = stringsUnlocked
        var visualizationsOwned = visualizationsUnlocked
        if (!stringsUnlocked || !visualizationsUnlocked) {
            // Check the purchases provider for packs not yet shown as owned.
            val ownedPurchases = PurchasesProvider.queries.queryPurchases(contentResolver)

            if (!stringsUnlocked) {
                stringsOwned = ownedPurchases["com.tordevan.audioglow.strings_visualization"] ?: false
            }

            if (!visualizationsUnlocked) {
                visualizationsOwned = ownedPurchases["com.tordevan.audioglow.visualizationspackb"] ?: false
            }
        }
        var multiplePurchasesMade = false
        // Example: strings not flagged but the provider reports true, so buyStrings runs and the
        // flag is set; one toast covers one or both imports.
        if (!stringsUnlocked && stringsOwned) {
            billingViewModel.buyStrings()
            multiplePurchasesMade = true
        }
        if (!visualizationsUnlocked && visualizationsOwned) {
            billingViewModel.buyVisualizations()
            multiplePurchasesMade = true
        }
        if (multiplePurchasesMade) {
            runOnUiThread(MessageToast(this, R.string.multiple_purchases_imported, true))
        }
        // Returning here means no listeners or observers are attached when both packs are owned.
        if (stringsOwned && visualizationsOwned) {
            finish()
            return
        }

        // The tag is set only by observer index 4; a click before that finds no SkuDetails and
        // only logs a warning.
        val purchaseListener = object: View.OnClickListener {
            override fun onClick(view: View) {
                if (view.tag is SkuDetails) {
                    billingViewModel.purchase(this@IAPActivity, view.tag as SkuDetails)
                } else {
                    timber.log.Timber.w("Tag of card is not a SkuDetails.")
                }
            }
        }

        findViewById<PurchaseItemCardView>(R.id.pack_a_card)?.apply {
            if (stringsOwned) {
                visibility = View.GONE
            } else {
                setOnClickListener(purchaseListener)
            }
            // setOnClickListener makes the view clickable, so it is switched off afterwards until
            // index 4 sets isClickable back to true.
            isClickable = false
        }

        findViewById<PurchaseItemCardView>(R.id.pack_b_card)?.apply {
            if (visualizationsOwned) {
                visibility = View.GONE
            } else {
                setOnClickListener(purchaseListener)
            }
            isClickable = false
        }

        billingViewModel.apply {
            // These indices must match the branches in ViewModelObserver.onChanged: 0 message
            // text, 1 and 2 pack flags, 3 owned flag, 4 SKU list.
            showEvent.observe(this@IAPActivity, ViewModelObserver(0, this@IAPActivity))

            packALiveData.observe(this@IAPActivity, ViewModelObserver(1, this@IAPActivity))

            packBLiveData.observe(this@IAPActivity, ViewModelObserver(2, this@IAPActivity))

            ownedData.observe(this@IAPActivity, ViewModelObserver(3, this@IAPActivity))

            skuData.observe(this@IAPActivity, ViewModelObserver(4, this@IAPActivity))
        }
    }

    private fun showToast(messageRes: Int, longDuration: Boolean) {
        runOnUiThread(MessageToast(this, messageRes, longDuration))
    }

    /**
     * A Runnable so it can be passed to runOnUiThread; it keeps a reference to the activity until
     * it runs.
     */
    internal class MessageToast(private val activity: IAPActivity, private val messageRes: Int, private val longDuration: Boolean): Runnable {
        override fun run() {
            Toast.makeText(activity, activity.getString(messageRes),
                    if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * T is not checked; each branch casts data to the type its index expects, so a mismatch throws
     * ClassCastException.
     */
    private class ViewModelObserver<T>(private val index: Int, private val activity: IAPActivity): Observer<T> {

        override fun onChanged(data: T) {
            when (index) {
                0 -> {
                    Toast.makeText(activity, data as String, Toast.LENGTH_LONG).show()
                }
                1 -> {
                    // Only true hides the card; false leaves its visibility unchanged.
                    if (data as Boolean) activity.findViewById<PurchaseItemCardView>(R.id.pack_a_card).apply {
                        visibility = View.GONE
                    }
                }
                2 -> {
                    if (data as Boolean) activity.findViewById<PurchaseItemCardView>(R.id.pack_b_card).apply {
                        visibility = View.GONE
                    }
                }
                3 -> {
                    if (data as Boolean) {
                        activity.finish()
                    }
                }
                4 -> {
                    // Because of erasure only the List type is checked here; elements are cast to
                    // SkuDetails when used.
                    data as List<SkuDetails>
                    // An empty list is treated as a failed query: a short toast appears and the
                    // progress view stays visible.
                    if (data.isNotEmpty()) {
                        activity.findViewById<FrameLayout>(R.id.progressView).apply {
                            visibility = View.INVISIBLE
                        }

                        for (skuDetails in data) {
                            val cardView = when (skuDetails.sku) {
                                "com.tordevan.audioglow.strings_visualization" ->
                                    activity.findViewById<PurchaseItemCardView>(R.id.pack_a_card)
                                "com.tordevan.audioglow.visualizationspackb" ->
                                    activity.findViewById<PurchaseItemCardView>(R.id.pack_b_card)
                                else -> null
                            }
                            cardView?.apply {
                                tag = skuDetails
                                // The localized format string receives the store price as its
                                // argument.
                                priceText = String.format(activity.getString(R.string.strings_purchase_button_with_price), skuDetails.price)
                                // Finds out which card this is by comparing it with the two
                                // findViewById results, then reads that pack's flag; null becomes
                                // false.
                                val owned = when (this) {
                                    activity.findViewById<PurchaseItemCardView>(R.id.pack_a_card) -> {
                                        activity.billingViewModel.packALiveData.value
                                    }
                                    activity.findViewById<PurchaseItemCardView>(R.id.pack_b_card) -> {
                                        activity.billingViewModel.packBLiveData.value
                                    }
                                    else -> {
                                        null
                                    }
                                } ?: false
                                // Example: if packALiveData is false, pack A becomes visible; if
                                // it is true, its earlier visibility stays in place.
                                if (!owned) visibility = View.VISIBLE
                                isClickable = true
                            }
                        }
                    } else {
                        activity.showToast(R.string.purchase_query_failed, false)
                    }
                }
            }
        }
    }

}
