package app.repository

import android.app.Activity
import android.app.Application
import app.core.ProductCatalog
import app.model.SubscriptionProduct
import app.util.SignatureVerifier
import welritec.googlepay.GooglePay
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// BillingRepository passes purchase status to its listener and builds SubscriptionProducts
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

    private val billingClient: GooglePay<SkuDetails> =
        GooglePay(
            application = application,
            identitySkuDetails = SkuDetailsIdentity::passThrough,
            // Verify purchase
            verifyPurchase = PurchaseVerifier::verifyPurchase,
            // Callback for result
            resultListener = object : GooglePay.PayResultListener {
                override fun onPayResult(result: GooglePay.PayResult) {
                    when(result) {
                        // Already owned, disconnected and failed results all reach the listener as
                        // the same ErrorEvent.
                        GooglePay.PayResult.Purchased -> payListener.onEvent(BillingEvent.PurchasedEvent)
                        GooglePay.PayResult.Cancelled -> payListener.onEvent(BillingEvent.CancelledEvent)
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

    suspend fun getSubscriptionProducts(): List<SubscriptionProduct> {
        val products: MutableList<SubscriptionProduct> = mutableListOf()
        val skuNames: MutableList<String> = mutableListOf()
        withContext(Dispatchers.Default) {
            // Sku ids are gathered on a background dispatcher before the billing query.
            ProductCatalog().getProducts().forEach {
                skuNames.add(it.value.skuId)
            }
        }
        // An empty list from the query returns no products, so callers must handle an empty
        // catalog.
        val skus = billingClient.querySkuDetails(skuNames)
        // Stop here if no sku details were returned
        if (skus.isEmpty()) {
            return products
        }
        withContext(Dispatchers.Default) {
            // Every product is priced against the "P1M" sku, so a non-empty result without one
            // makes first() throw NoSuchElementException.
            val oneMonthSku = skus.first { it.e() == "P1M" }
            skus.forEach { sku ->
                products.add(
                    SubscriptionProduct(
                        applicationContext = application,
                        skuDetails = sku,
                        baseProductPrice = oneMonthSku.c()
                    )
                )
            }
            // Sorting is skipped for a single product since order can't change.
            if (products.size > 1) {
                products.sortWith(DescendingPeriodComparator)
            }
        }
        return products
    }

    suspend fun isProUser(): Boolean {
        // Any returned purchase counts as pro; the kind of subscription is not checked.
        return billingClient.queryPurchases().isNotEmpty()
    }

    // Purchase a subscription
    suspend fun launchBillingFlow(activity: Activity, product: SubscriptionProduct) {
        billingClient.launchBillingFlow(
            activity = activity,
            product = product
        )
    }

    private object SkuDetailsIdentity {
        fun passThrough(skuDetails: SkuDetails): SkuDetails {
            return skuDetails
        }
    }

    private object PurchaseVerifier {
        fun verifyPurchase(purchase: Purchase): Boolean {
            // Without a public key every purchase is treated as unverified.
            val key = SignatureVerifier.getPublicKey() ?: return false
            return SignatureVerifier.verifyPurchase(key, purchase.originalJson, purchase.signature)
        }
    }

    // Sort by period from long to short
    private object DescendingPeriodComparator : Comparator<SubscriptionProduct> {
        /**
         * Negating the periods turns the ascending compareValues into a longest-first order, for
         * example 12 sorts before 1.
         */
        override fun compare(a: SubscriptionProduct, b: SubscriptionProduct): Int = compareValues(-a.period, -b.period)
    }

}
