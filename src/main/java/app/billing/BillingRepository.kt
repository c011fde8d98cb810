/*
 * Wraps a Play Billing client in a process-wide singleton that connects, reads the owned in-app
 * purchases and SKU details, acknowledges completed purchases and unlocks features by setting
 * boolean preferences. Construction builds the client and launches prepareRepository in the
 * repository's own main-dispatcher scope. Both onPurchasesUpdated and queryPurchases feed
 * processPurchases. It raises a toast for pending items and passes purchased ones to
 * acknowledgeNonConsumablePurchases, which ends in disburseSku. Ownership lives in two
 * preference-backed LiveData objects that colorMediator merges into colorModeSet. Blocking client
 * calls run on Dispatchers.IO, while LiveData writes stay on Main.
 */
package app.billing

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import com.tordevan.audioglow.R

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A singleton wrapper for [BillingClient] that coordinates business logic, exposes immutable results of
 * business logic (such as which SKUs the user owns) to the UI, and provides the user interface with
 * helper functions.
 */
class BillingRepository private constructor(private val context: Context) : PurchasesUpdatedListener, CoroutineScope {

    /**
     * Order matters here: disburseSku maps index 0 to the background preference and index 1 to the
     * foreground preference.
     */
    object SkuIds {
        val skus = listOf(
            "com.tordevan.audioglow.strings_visualization",
            "com.tordevan.audioglow.visualizationspackb"
        )
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and the Main dispatcher
     * lets coroutines assign LiveData values directly.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() +
            Dispatchers.Main +
            CoroutineName("Billing Repo")

    /**
     * prepareRepository reads fields declared further down, so it relies on launch posting the
     * work to Main instead of running it inline during construction.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener(this)
        .build()
        .apply { launch { prepareRepository() } }

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    // Private mutable live data
    private val mutableSkuDetails = MutableLiveData<List<SkuDetails>>()
    // State of available SKUs.
    val skuDetails: LiveData<List<SkuDetails>> get() = mutableSkuDetails

    /**
     * Set only in processPurchases, with the pending-purchase message from resources.
     */
    private val mutableToast = MutableLiveData<String>()
    val toast: LiveData<String> get() = mutableToast

    // State of ownership.
    private val bgColorModePreference = BooleanPreferenceLiveData(preferences, "defaultBgColorMode")
    /**
     * Becomes true once disburseSku grants the first SKU; nothing in this class sets it back to
     * false.
     */
    val bgColorMode: LiveData<Boolean> get() = bgColorModePreference

    private val fgColorModePreference = BooleanPreferenceLiveData(preferences, "defaultFgColorMode")
    val fgColorMode: LiveData<Boolean> get() = fgColorModePreference

    /**
     * Used only to register both preferences as sources of colorMediator.
     */
    private val colorModePrefs = arrayOf(bgColorModePreference, fgColorModePreference)

    private val colorMediator = MediatorLiveData<Boolean>()
    val colorModeSet: LiveData<Boolean> get() = colorMediator

    init {
        // The handler is invoked once with false before any source is added, then again with each
        // value either preference emits.
        val subscriptionStateHandler = SubscriptionStateHandler(colorMediator, this).apply { invoke(false) }
        for (pref in colorModePrefs) {
            colorMediator.addSource(pref, Observer<Boolean> { subscriptionStateHandler(it) })
        }
    }

    /**
     * Listener for the BillingFlow.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Routes on the response code; cancellations and other errors fall through to the log
        // branch and change no state.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // An OK result with a null list processes nothing.
                if (purchases != null) {
                    processPurchases(purchases.toSet())
                }
            }
            // A disconnect runs the full prepareRepository again, which reconnects only if the
            // client isn't ready.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> reconnect()
            // The store already holds this item, so a full re-query lets it be acknowledged and
            // disbursed like any other owned purchase.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                timber.log.Timber.d("Item reported as already owned. Querying all purchases. Message: ${billingResult.debugMessage}")
                launch { queryPurchases() }
            }
            else -> timber.log.Timber.d("Unknown purchases result: ${billingResult.debugMessage}")
        }
    }


    /**
     * Connects the billing client if it isn't ready, then queries purchases and SKU details.
     */
    suspend fun prepareRepository() {
        // If the connection fails, the method returns before either query, so skuDetails keeps its
        // previous value or stays unset.
        if (!billingClient.isReady) {
            val response = connectClient(billingClient)
            if (response.responseCode != BillingClient.BillingResponseCode.OK) {
                timber.log.Timber.d("Billing is unavailable.")
                return
            }
        }

        // Purchases are processed before SKU details are fetched, so ownership can update even if
        // the details query later fails.
        queryPurchases()

        val skuDetailsResult = withContext(context = Dispatchers.IO) {
            val skuList = SkuIds.skus.toMutableList()
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP).build()

            billingClient.querySkuDetails(params)
        }

        // An OK result with a null list also leaves the previous details in place.
        if (skuDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val skuDetailsList = skuDetailsResult.skuDetailsList
            if (skuDetailsList != null) {
                mutableSkuDetails.value = skuDetailsList
            }
        } else {
            timber.log.Timber.d("Failed to get SKU Details: ${skuDetailsResult.billingResult.debugMessage}.")
        }
    }

    /**
     * Takes action for the given purchases, in the order given.
     */
    private fun processPurchases(purchasesResult: Set<Purchase>) {
        // Only PENDING and PURCHASED groups are read; any other state is ignored. For example, two
        // PURCHASED and one PENDING give one toast and one coroutine acknowledging two purchases.
        val purchaseStates = purchasesResult.groupBy { it.purchaseState }

        val pendingPurchases = purchaseStates[Purchase.PurchaseState.PENDING]
        if (!pendingPurchases.isNullOrEmpty()) {
            mutableToast.value = context.resources.getString(R.string.billing_response_toast_pending)
        }

        // Holds every PURCHASED entry, acknowledged or not; acknowledgeNonConsumablePurchases does
        // the filtering.
        val incompletePurchases = purchaseStates[Purchase.PurchaseState.PURCHASED]
        if (!incompletePurchases.isNullOrEmpty()) {
            launch {
                acknowledgeNonConsumablePurchases(incompletePurchases)
            }
        }
    }

    /**
     * Acknowledges the purchases that aren't acknowledged yet and grants the SKUs of those that are.
     */
    private suspend fun acknowledgeNonConsumablePurchases(purchases: List<Purchase>) {
        // Purchases are handled one after another. An already acknowledged purchase goes straight
        // to disburseSku.
        for (purchase in purchases) {
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                val result = withContext(context = Dispatchers.IO) {
                    billingClient.acknowledgePurchase(params)
                }
                // ITEM_ALREADY_OWNED counts as success. On any other failure the SKU isn't granted
                // now, and it is retried the next time queryPurchases sees it.
                if (result.responseCode != BillingClient.BillingResponseCode.OK &&
                    result.responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    timber.log.Timber.d("Failed to acknowledge purchase $purchase: ${result.debugMessage}")
                    continue
                }
            }
            disburseSku(purchase.sku)
        }
    }

    /**
     * Delegates so that the listener paths and public callers share one restart path.
     */
    private fun reconnect() {
        retryConnection()
    }

    /**
     * Retries the billing service connection.
     */
    fun retryConnection() {
        // Starts a fresh prepareRepository in the repository scope; the caller isn't suspended.
        launch { prepareRepository() }
    }

    fun disburseSku(sku: String) {
        timber.log.Timber.d("Disbursing SKU: $sku")
        // An unknown SKU returns early without touching either preference.
        val colorPref = when (sku) {
            SkuIds.skus[0] -> bgColorModePreference
            SkuIds.skus[1] -> fgColorModePreference
            else -> return
        }
        colorPref.value = true
    }

    /**
     * Queries the owned in-app purchases and processes them.
     */
    suspend fun queryPurchases() {
        // The client's synchronous purchase query is moved onto IO so the Main thread isn't held.
        val purchasesResult = withContext(context = Dispatchers.IO, block = {
            billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        })

        val purchases = purchasesResult.purchasesList
        // A null list leaves ownership unchanged.
        if (purchases != null) {
            processPurchases(purchases.toSet())
        }
    }

    /**
     * Launches the purchase flow for the given SKU.
     * */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // The purchase outcome arrives later through onPurchasesUpdated, not from this call.
        billingClient.launchBillingFlow(activity, params)
    }

    /**
     * Bridges the callback-based connection into a suspend call. The resumed flag keeps the
     * continuation from being resumed twice if setup finishes more than once, because a second
     * resume would throw.
     */
    private suspend fun connectClient(client: BillingClient): BillingResult
            = suspendCoroutine { cont ->
                var resumed = false
                client.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (!resumed) cont.resume(billingResult)
                        resumed = true
                    }

                    // A disconnect doesn't resume the continuation; it starts a new
                    // prepareRepository through reconnect.
                    override fun onBillingServiceDisconnected() {
                        reconnect()
                    }
                })
            }

    /**
     * Singleton shared among independent entry points of the app.
     */
    companion object {

        /**
         * Volatile so that a thread taking the unlocked fast path sees a fully published instance.
         */
        @Volatile private var INSTANCE: BillingRepository? = null

        /**
         * Double-checked locking: a second null check inside synchronized stops two threads from
         * each building a client. The context is held for the life of the process, so an
         * application context belongs here.
         */
        fun getInstance(applicationContext: Context) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingRepository(applicationContext).also { INSTANCE = it }
            }
    }
}
