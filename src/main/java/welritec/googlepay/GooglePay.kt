/*
 * Wraps a Play Billing client for subscription purchases and reports outcomes to a caller-supplied
 * listener. Each public operation first calls connectToPlayBillingService, which retries
 * connectOnce, before it talks to billingClient. launchPayFlow only opens the purchase screen; its
 * outcome arrives later in purchasesUpdatedListener. On success, that listener runs
 * processPurchases (state filter, signature check, acknowledgement) and then re-queries
 * subscriptions on a coroutine in scope, which dispose cancels. querySubscriptionProducts maps
 * SkuDetails into the caller's type T through convertSkuDetails.
 */
package welritec.googlepay

import android.app.Activity
import android.content.Context
import app.timer.model.SubscriptionDetails
import app.util.AppLogger
import app.util.EventLogger
import app.util.ExceptionReporter
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Caller-supplied check; processPurchases keeps a PURCHASED purchase only when this returns true.
 */
typealias VerifySignature = (purchase: Purchase) -> Boolean

/**
 * T is whatever product model convertSkuDetails builds; GooglePay never inspects it and only
 * collects it in querySubscriptionProducts.
 */
class GooglePay<T>(
    context: Context,
    private val convertSkuDetails: (skuDetails: SkuDetails) -> T,
    private val verifySignature: VerifySignature,
    private val payResultListener: PayResultListener,
) {
    /**
     * Outcomes delivered to PayResultListener, each chosen from a billing response code in
     * purchasesUpdatedListener.
     */
    sealed class PayResult {
        object Disconnected: PayResult()
        object Cancelled: PayResult()
        object AlreadyOwned: PayResult()
        object Failed: PayResult()
        object Purchased: PayResult()
    }

    interface PayResultListener {
        fun onPayResult(payResult: PayResult)
    }

    private val appContext = context.applicationContext

    /**
     * MainScope runs its coroutines on the main dispatcher, so onPayResult from the OK branch is
     * called on the main thread; dispose cancels any that are still running.
     */
    private val scope = MainScope() + CoroutineName("GooglePay")
    /**
     * The billing client calls this for every purchase update, including the result of a flow
     * started by launchPayFlow.
     */
    private val purchasesUpdatedListener = object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
            AppLogger.logDebug(LOG_TAG, "PurchasesUpdatedListener -> responseCode:${billingResult.responseCode}")
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                    payResultListener.onPayResult(PayResult.Disconnected)
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    payResultListener.onPayResult(PayResult.AlreadyOwned)
                }
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    payResultListener.onPayResult(PayResult.Cancelled)
                }
                BillingClient.BillingResponseCode.OK -> {
                    // When the response is OK but purchases is null, no PayResult is delivered at
                    // all.
                    purchases?.let {
                        scope.launch {
                            // The list from processPurchases is discarded; the call is made for
                            // its signature checks and acknowledgements. Purchased is then decided
                            // by whether the full subscription query returns any verified,
                            // acknowledged purchase.
                            val isValidPurchase = withContext(Dispatchers.IO) {
                                processPurchases(it)
                                queryAcknowledgedSubscriptionPurchases()
                            }.isNotEmpty()
                            if (isValidPurchase) {
                                payResultListener.onPayResult(PayResult.Purchased)
                            } else {
                                payResultListener.onPayResult(PayResult.Failed)
                            }
                        }
                    }
                }
                else -> {
                    AppLogger.logDebug(LOG_TAG, billingResult.debugMessage)
                    payResultListener.onPayResult(PayResult.Failed)
                }
            }
            // This runs right after the when block, usually before the launched coroutine has
            // finished.
            AppLogger.logDebug(LOG_TAG, "${billingResult.responseCode} ${billingResult.debugMessage}")
        }
    }

    /**
     * setListener routes every purchase update from this client to purchasesUpdatedListener.
     */
    private val billingClient = BillingClient.newBuilder(appContext)
        .enablePendingPurchases()
        .setListener(purchasesUpdatedListener)
        .build()

    /**
     * Returns the purchases that end up acknowledged: already acknowledged ones are kept, others
     * are acknowledged one at a time, and any that fail are dropped. Example: [A acknowledged, B
     * not, B's acknowledgement fails] gives [A]. More than one input is reported as an exception
     * but is still processed.
     */
    internal suspend fun acknowledgeNonConsumablePurchases(nonConsumables: List<Purchase>): List<Purchase> {
        if (nonConsumables.size > 1) {
            // Concatenates each purchase's toString so the report shows every purchase involved.
            var s = ""
            nonConsumables.forEach {
                s += it
            }
            EventLogger.logEvent("s_non_consumables_size_more_than_one")
            ExceptionReporter.recordException(IllegalStateException("nonConsumables size > 1, purchaseInfo: $s"))
        }

        return mutableListOf<Purchase>().apply {
            nonConsumables.forEach { nonConsumable ->
                if (!nonConsumable.isAcknowledged) {
                    val acknowledgedPurchase = acknowledgePurchase(nonConsumable)
                    if (acknowledgedPurchase != null) {
                        add(acknowledgedPurchase)
                    }
                } else {
                    add(nonConsumable)
                }
            }
        }
    }

    /**
     * Suspends until the acknowledgement callback fires. It resumes with the same purchase on OK
     * and with null on any other response code.
     */
    internal suspend fun acknowledgePurchase(purchase: Purchase) = suspendCancellableCoroutine<Purchase?>  { cont ->
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams,
            object : AcknowledgePurchaseResponseListener {
                override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        AppLogger.logError(
                            LOG_TAG,
                            "acknowledgeNonConsumablePurchasesAsync response is ${billingResult.debugMessage}"
                        )
                        cont.resume(null)
                    } else {
                        AppLogger.logDebug(LOG_TAG, "Succeed to acknowledge purchase:$purchase")
                        cont.resume(purchase)
                    }
                }
            })
    }

    /**
     * try to connect 3 times
     * @return true if connected successfully, otherwise false
     */
    internal suspend fun connectToPlayBillingService(): Boolean {
        AppLogger.logDebug(LOG_TAG, "connectToPlayBillingService")
        // Trace: 3 becomes 2 and the first attempt fails, wait (3-2)*500 = 500 ms; 2 becomes 1 and
        // the second fails, wait 1000 ms; 1 becomes 0 and the loop exits. That gives three
        // attempts in all.
        var reConnectCount = 3
        while (--reConnectCount >= 1) {
            if (connectOnce()) {
                return true
            } else {
                delay((3 - reConnectCount) * 500L)
                AppLogger.logDebug(LOG_TAG, "Retry to connect, retryCount: $reConnectCount")
                continue
            }
        }
        // With reConnectCount now 0, this waits 1500 ms before the third and final attempt, whose
        // result is returned directly.
        delay((3 - reConnectCount) * 500L)
        return connectOnce()
    }

    /**
     * After this, scope can start no new coroutines, so purchase updates that arrive with OK no
     * longer produce a PayResult.
     */
    fun dispose() {
        billingClient.endConnection()
        scope.cancel()
    }

    /**
     * A single attempt. A client that is already ready resumes true without calling
     * startConnection; otherwise the first of the setup callback or the disconnect callback
     * decides the result.
     */
    internal suspend fun connectOnce(): Boolean {
        return suspendCancellableCoroutine { cont ->
            AppLogger.logDebug(LOG_TAG, "connectToPlayBillingService")
            if (billingClient.isReady) {
                AppLogger.logDebug(LOG_TAG, "billing client is ready")
                cont.resume(true)
            } else {
                AppLogger.logDebug(LOG_TAG, "billing client startConnection")
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        AppLogger.logDebug(LOG_TAG, "onBillingSetupFinished")
                        when (billingResult.responseCode) {
                            BillingClient.BillingResponseCode.OK -> {
                                cont.resume(true)
                            }
                            // Both non-OK branches return false, so connectToPlayBillingService
                            // also retries when billing is unavailable.
                            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                                AppLogger.logError(LOG_TAG, "Failed to start connection, because BILLING_UNAVAILABLE")
                                cont.resume(false)
                            }
                            else -> {
                                AppLogger.logError(LOG_TAG, "Failed to start connection, billingResult.responseCode: ${billingResult.responseCode}")
                                cont.resume(false)
                            }
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        AppLogger.logDebug(LOG_TAG, "onBillingServiceDisconnected")
                        // a disconnect may arrive after the setup result was already delivered
                        if (cont.isActive) {
                            cont.resume((false))
                        }
                    }
                })
            }
        }
    }

    /**
     * Returns nothing either way. A connection failure is only logged, and the purchase outcome
     * reaches the caller through PayResultListener rather than through this call. The
     * BillingResult from launchBillingFlow is not examined.
     */
    suspend fun launchPayFlow(activity: Activity, productItem: SubscriptionDetails) {
        if (connectToPlayBillingService()) {
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(productItem.skuDetails)
                .build()
            billingClient.launchBillingFlow(activity, flowParams)
        } else {
            AppLogger.logError(LOG_TAG, "launchPayFlow -> Failed to connectToPlayBillingService")
        }
        return
    }

    /**
     * Keeps only PURCHASED purchases that pass verifySignature. PENDING ones are only logged, and
     * any other state is skipped silently.
     */
    internal suspend fun processPurchases(purchasesList: List<Purchase>): List<Purchase> {
        val validPurchases = mutableListOf<Purchase>()
        purchasesList.forEach { purchase ->
            AppLogger.logDebug(LOG_TAG, "purchase: $purchase, purchaseState: ${purchase.purchaseState}")
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> if (verifySignature(purchase)) {
                    validPurchases.add(purchase)
                }
                Purchase.PurchaseState.PENDING -> {
                    AppLogger.logDebug(LOG_TAG, "Received a pending purchase of SKU: ${purchase.skus}")
                }
            }
        }

        // With nothing valid, no acknowledgement is attempted and an empty list is returned.
        if (validPurchases.isEmpty()) {
            AppLogger.logDebug(LOG_TAG, "No valid purchases")
            return listOf()
        }

        return acknowledgeNonConsumablePurchases(validPurchases)
    }

    /**
     * Returns an empty list when the connection fails or when the store reports no subscriptions.
     * Because every returned purchase goes through processPurchases, this call also acknowledges
     * any verified subscription that is not yet acknowledged.
     */
    suspend fun queryAcknowledgedSubscriptionPurchases(): List<Purchase> {
        val acknowledgedPurchases = mutableListOf<Purchase>()
        if (connectToPlayBillingService()) {
            withContext(Dispatchers.IO) {
                // queryPurchasesAsync here is the billing ktx suspending extension, so the result
                // is available inline without a callback.
                val purchasesResult = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
                val purchasesList = purchasesResult.purchasesList
                if (purchasesList.isNullOrEmpty()) {
                    AppLogger.logDebug(LOG_TAG, "No purchased purchases")
                } else {
                    val valid = processPurchases(purchasesList)
                    acknowledgedPurchases.addAll(valid)
                }
            }
        } else {
            AppLogger.logError(LOG_TAG, "queryAcknowledgedSubscriptionPurchases(): connectToPlayBillingService failed.")
        }
        return acknowledgedPurchases
    }

    /**
     * An empty id list throws IllegalArgumentException before any connection is attempted. A
     * connection failure or a non-OK response returns an empty list instead of throwing.
     */
    suspend fun querySubscriptionProducts(subscriptionProductIds: List<String>): List<T> {
        if (subscriptionProductIds.isEmpty()) {
            throw IllegalArgumentException("subscriptionProductIds is empty")
        }

        return withContext(Dispatchers.IO) {
            mutableListOf<T>().apply {
                if (!connectToPlayBillingService()) {
                    AppLogger.logError(LOG_TAG, "Failed to connect to play billing service")
                    return@apply
                }

                val params = SkuDetailsParams.newBuilder()
                    .setSkusList(subscriptionProductIds)
                    .setType(BillingClient.SkuType.SUBS)
                    .build()

                val skuDetailsResult = billingClient.querySkuDetails(params)
                // isActive belongs to the withContext coroutine; if it was cancelled during the
                // query, the results are discarded and the list stays empty.
                if (isActive) {
                    if (skuDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        mutableListOf<T>().apply {
                            // A null skuDetailsList adds nothing, so an OK response can still
                            // yield an empty list.
                            skuDetailsResult.skuDetailsList?.forEach { skuDetails ->
                                add(convertSkuDetails(skuDetails))
                            }
                        }.let { skuItems ->
                            addAll(skuItems)
                        }
                    } else {
                        AppLogger.logError(LOG_TAG, "Failed to query subscription products, subscriptionProductIds: $subscriptionProductIds")
                    }
                }
            }
        }
    }

    companion object {
        private const val LOG_TAG = "GooglePay"
    }
}
