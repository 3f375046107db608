/*
 * Turns a Play Billing subscription SkuDetails into display values: the price, an undiscounted
 * reference price, a period label, savings text and a month count. The init block picks one case
 * by the ISO 8601 period string (P1M, P3M, P6M or P1Y). It multiplies the supplied per-month price
 * in micros by that month count to get the reference price. It then derives the discount by
 * comparing the reference price with the SKU's own price. Any other period throws
 * IllegalArgumentException during construction.
 */
package app.timer.model

import android.content.Context
import app.util.ExceptionReporter
import com.AT.PomodoroTimer.timer.R
import com.android.billingclient.api.SkuDetails

/**
 *
 * [skuDetails] 商品详情
 * [productId] id, see [SubscriptionProduct]
 * [originalPrice] 原价, eg: $1.99
 * [price] 价格, eg: $0.99
 * [period] 时间段, eg：每年/三个月/六个月
 * [discountInfo] 折扣信息, eg: 40% OFF
 */
class SubscriptionDetails(
    context: Context,

    val skuDetails: SkuDetails, pricePerMonthMicros: Long) {

    val productId: String = skuDetails.sku
    val price: String = skuDetails.price
    val originalPrice: String
    val period: String
    val discountInfo: String
    val months: Int

    /**
     * Returns the characters of price that come before the first character that parses as an
     * integer, so "$0.99" gives "$". If no character parses, the whole price string is returned.
     */
    private fun getCurrencyPrefix(): String {
        var i = 0
        for (c in price) {
            try {
                c.toString().toInt()
                break
            } catch (e: Exception) {
            }
            i++
        }
        return price.substring(0, i)
    }

    /**
     * Gives the percent saved against originalPrice, truncated by integer division. For example, a
     * reference of 23_880_000 micros against a price of 11_940_000 gives 11_940_000 × 100 /
     * 23_880_000 = 50%. A zero reference is reported and yields an empty string.
     */
    private fun calculateDiscount(originalPrice: Long): String {
        return if (originalPrice == 0L) {
            val ex = IllegalArgumentException("originalPrice is zero")
            ExceptionReporter.recordException(ex)
            ""
        } else {
            "${(originalPrice - skuDetails.priceAmountMicros) * 100 / originalPrice}%"
        }
    }

    /**
     * Runs after the property initializers above, so price is already set when getCurrencyPrefix
     * reads it.
     */
    init {
        //货币前缀: -，￥， $等
        val currencyPrefix = getCurrencyPrefix()
        val subscriptionInfo = when (skuDetails.subscriptionPeriod) {
            // 月产品
            "P1M" -> {
                // A monthly product has nothing to compare against, so its reference price is
                // empty and it gets the no-discount text.
                val period = "1 ${context.resources.getQuantityString(R.plurals.month, 1, 1)}"
                SubscriptionInfo("", period, context.getString(R.string.no_discount), 1)
            }

            // 年产品
            "P1Y" -> {
                // Twelve months at the per-month rate, for example 990_000 × 12 = 11_880_000
                // micros, shown as "11.88" after dividing by one million; String.format uses the
                // default locale's decimal separator.
                val originalPrice = pricePerMonthMicros * 12

                val discount = calculateDiscount(originalPrice)
                val formattedOriginalPrice = String.format("%.2f", originalPrice / 1_000_000f)
                SubscriptionInfo(
                    "${currencyPrefix}${formattedOriginalPrice}",
                    context.getString(R.string.year, 1),
                    context.getString(R.string.save, discount),
                    12
                )

            }

            // 季产品
            "P3M" -> {
                val originalPrice = pricePerMonthMicros * 3
                val formattedOriginalPrice = String.format("%.2f", originalPrice / 1_000_000f)
                val discount = calculateDiscount(originalPrice)
                val period = "3 ${context.resources.getQuantityString(R.plurals.month, 3, 3)}"
                SubscriptionInfo(
                    "${currencyPrefix}${formattedOriginalPrice}",
                    period,
                    context.getString(R.string.save, discount),
                    3
                )
            }

            // 半年产品
            "P6M" -> {
                val originalPrice = pricePerMonthMicros * 6
                val formattedOriginalPrice = String.format("%.2f", originalPrice / 1_000_000f)
                val discount = calculateDiscount(originalPrice)

                val period = "6 ${context.resources.getQuantityString(R.plurals.month, 6, 6)}"
                SubscriptionInfo(
                    "${currencyPrefix}${formattedOriginalPrice}",
                    period,
                    context.getString(R.string.save, discount),
                    6
                )
            }

            else -> throw IllegalArgumentException("Unknown subscription product id: $productId")
        }
        // Each val above must be assigned exactly once, so the chosen case is copied in here.
        originalPrice = subscriptionInfo.originalPrice
        period = subscriptionInfo.period
        discountInfo = subscriptionInfo.discountInfo
        months = subscriptionInfo.months

    }


    private data class SubscriptionInfo(
        val originalPrice: String,
        val period: String,
        val discountInfo: String,
        val months: Int,
    )
}
