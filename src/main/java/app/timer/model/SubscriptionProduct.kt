package app.timer.model

/**
 * 订阅产品类
 */
data class SubscriptionProduct(
    val productId: String,
)
