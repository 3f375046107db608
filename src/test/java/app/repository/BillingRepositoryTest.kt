/*
 * Tests BillingRepository by reaching its private parts through reflection. One test feeds a
 * purchase straight into the billing client's update listener. The other sorts and prices
 * subscription products with the repository's private comparator.
 */
package app.repository

import app.core.FeatureGate
import app.timer.model.SubscriptionDetails
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.eventually
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BillingRepositoryTest {
    @get:Rule
    val process = FreshProcess()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads a private field by name, declared on owner's exact class; a missing field throws, and
     * a null value fails the !!.
     */
    private fun field(owner: Any, name: String): Any =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)!!

    @Test
    fun purchaseWithUnverifiedSignatureLeavesUserNotPro() {
        val events = mutableListOf<BillingRepository.BillingEvent>()
        val repository = BillingRepository(app, object : BillingRepository.PurchaseListener {
            override fun onEvent(event: BillingRepository.BillingEvent) {
                events.add(event)
            }
        })
        // This is the listener the billing library calls with purchase updates, so calling it runs
        // the purchase through the repository's own handling.
        val listener = field(field(repository, "billingClient"), "purchasesUpdatedListener")
            as PurchasesUpdatedListener
        val purchase = Purchase(
            """{"productId":"subscription_1y_1","purchaseToken":"token","purchaseState":0}""",
            "c2lnbmF0dXJl"
        )
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        listener.onPurchasesUpdated(ok, mutableListOf(purchase))
        // Waits, moving the main clock on by 500 ms each round, until the events are exactly one
        // ErrorEvent.
        eventually(listOf(BillingRepository.BillingEvent.ErrorEvent), 500) { events }
        assertFalse(FeatureGate().isFeatureEnabled(app))
    }

    @Test
    fun productsSortLongestFirstAndArePricedAgainstMonthly() {
        fun sku(id: String, period: String, price: String, micros: Long) = SkuDetails(
            """{"productId":"$id","type":"subs","price":"$price","price_amount_micros":$micros,"subscriptionPeriod":"$period"}"""
        )
        val monthly = sku("subscription_1m_1", "P1M", "$1.99", 1_990_000)
        val products = listOf(
            sku("subscription_3m_1", "P3M", "$4.99", 4_990_000), monthly,
            sku("subscription_1y_1", "P1Y", "$11.99", 11_990_000), sku("subscription_6m_1", "P6M", "$7.99", 7_990_000)
        ).map { SubscriptionDetails(app, it, monthly.priceAmountMicros) }
        // The comparator is a private Kotlin object, whose single instance sits in its static
        // INSTANCE field.
        @Suppress("UNCHECKED_CAST")
        val comparator = Class.forName("app.repository.BillingRepository\$DescendingPeriodComparator")
            .getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null) as Comparator<SubscriptionDetails>
        val sorted = products.sortedWith(comparator)
        assertEquals(listOf(12, 6, 3, 1), sorted.map { it.months })
        // The yearly product's full price is 12 × $1.99 = $23.88.
        assertEquals("$23.88", sorted[0].originalPrice)
        // The expected texts match 1 − price / (months × $1.99) with the fraction dropped: 1 −
        // 11.99/23.88 ≈ 49.8% gives 49, and for three months 1 − 4.99/5.97 ≈ 16.4% gives 16.
        assertEquals("Save 49%", sorted[0].discountInfo)
        assertEquals("Save 16%", sorted[2].discountInfo)
        assertEquals("No discount", sorted[3].discountInfo)
    }
}
