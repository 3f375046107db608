/*
 * Wraps a GooglePay billing client for subscriptions. Product ids come from the catalog, their
 * details are queried, and each is turned into SubscriptionDetails carrying the one-month
 * product's price, sorted longest period first. The client's purchase results are mapped to three
 * BillingEvent kinds and sent to the listener given at construction. Each purchase must pass a
 * signature check against a public key, and a missing key fails it. Pro status depends only on
 * whether any acknowledged subscription purchase exists.
 */
package app.repository

import android.app.Activity
import android.app.Application
import app.core.ProductCatalog
import app.timer.model.SubscriptionDetails
import app.util.SignatureVerifier
import welritec.googlepay.GooglePay
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// BillingRepository passes purchase status to its listener and builds SubscriptionDetails
class BillingRepository(
    private val application: Application,
    // Billing result listener
    private val payListener: PurchaseListener
) {

    sealed class BillingEvent {
        object ErrorEvent : BillingEvent()
        object PurchasedEvent : BillingEvent()
        object CancelledEvent : BillingEvent()
    }

    interface PurchaseListener {
        fun onEvent(event: BillingEvent)
    }

    /**
     * The client is built when the repository is constructed. Because SkuDetails passes through
     * unchanged, it is also the item type given to launchPayFlow.
     */
    private val billingClient: GooglePay<SkuDetails> =
        GooglePay(
            context = application,
            convertSkuDetails = SkuDetailsIdentity::passThrough,
            // Verify purchase
            verifySignature = PurchaseVerifier::verifyPurchase,
            // Callback for result
            payResultListener = object : GooglePay.PayResultListener {
                override fun onPayResult(result: GooglePay.PayResult) {
                    when(result) {
                        GooglePay.PayResult.Purchased -> payListener.onEvent(BillingEvent.PurchasedEvent)
                        GooglePay.PayResult.Cancelled -> payListener.onEvent(BillingEvent.CancelledEvent)
                        // AlreadyOwned, Disconnected and Failed cannot be told apart by the
                        // listener, since each arrives as ErrorEvent.
                        GooglePay.PayResult.AlreadyOwned,
                        GooglePay.PayResult.Disconnected,
                        GooglePay.PayResult.Failed -> payListener.onEvent(BillingEvent.ErrorEvent)
                    }
                }
            }
        )

    fun refresh() {
        billingClient.dispose()
    }

    suspend fun getSubscriptionProducts(): List<SubscriptionDetails> {
        val products: MutableList<SubscriptionDetails> = mutableListOf()
        val skuNames: MutableList<String> = mutableListOf()
        // Ids are read off the catalog's values on the Default dispatcher, in the order the
        // catalog returns them.
        withContext(Dispatchers.Default) {
            ProductCatalog().getProducts().forEach {
                skuNames.add(it.value.productId)
            }
        }
        val skus = billingClient.querySubscriptionProducts(skuNames)
        // Stop here if no sku details were returned
        if (skus.isEmpty()) {
            // When the query returns no details, the result is an empty list and no sorting or
            // price lookup happens.
            return products
        }
        withContext(Dispatchers.Default) {
            // first throws NoSuchElementException if no returned sku has period "P1M". Otherwise
            // every product receives that sku's price; if it is 4990000 micros, each
            // SubscriptionDetails gets pricePerMonthMicros 4990000.
            val oneMonthSku = skus.first { it.subscriptionPeriod == "P1M" }
            skus.forEach { sku ->
                products.add(
                    SubscriptionDetails(
                        context = application,
                        skuDetails = sku,
                        pricePerMonthMicros = oneMonthSku.priceAmountMicros
                    )
                )
            }
            if (products.size > 1) {
                products.sortWith(DescendingPeriodComparator)
            }
        }
        return products
    }

    suspend fun isProUser(): Boolean {
        // This is true as soon as the client returns at least one acknowledged subscription
        // purchase.
        return billingClient.queryAcknowledgedSubscriptionPurchases().isNotEmpty()
    }

    // Purchase a subscription
    suspend fun launchBillingFlow(activity: Activity, product: SubscriptionDetails) {
        billingClient.launchPayFlow(
            activity = activity,
            productItem = product
        )
    }

    private object SkuDetailsIdentity {
        fun passThrough(skuDetails: SkuDetails): SkuDetails {
            return skuDetails
        }
    }

    private object PurchaseVerifier {
        fun verifyPurchase(purchase: Purchase): Boolean {
            // A null public key makes verification return false, so the purchase is treated as
            // unverified.
            val key = SignatureVerifier.getPublicKey() ?: return false
            return SignatureVerifier.verifyPurchase(key, purchase.originalJson, purchase.signature)
        }
    }

    // Sort by period from long to short
    private object DescendingPeriodComparator : Comparator<SubscriptionDetails> {
        /**
         * Negating months reverses the ascending order. For example, 12 becomes -12 and sorts
         * before 1 (-1), so the longest period comes first.
         */
        override fun compare(a: SubscriptionDetails, b: SubscriptionDetails): Int = compareValues(-a.months, -b.months)
    }

}
