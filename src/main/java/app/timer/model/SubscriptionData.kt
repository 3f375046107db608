package app.timer.model

/**
 * 订阅数据
 *
 */
data class SubscriptionData(

    val billResult: BillingResult,
    val isProUser: Boolean = false,
    val subscriptionDetails: List<SubscriptionDetails>? = null,
    // Nothing caches billing results yet, so this stays false.
    val isFromCache: Boolean = false
)
