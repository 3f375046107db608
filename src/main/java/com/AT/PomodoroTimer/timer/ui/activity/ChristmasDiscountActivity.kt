/*
 * Shows a discounted subscription offer in one of two randomly chosen layouts and starts the
 * purchase when the user taps upgrade. onCreate attaches an observer to the billing view model's
 * purchaseState, then calls startBilling. Each state the observer receives either binds a product
 * into the price views or leads to a log event or a toast, and after any of these the progress
 * spinner is hidden. The upgrade button passes selectedProduct to purchase once bindProduct has
 * set it. Close goes through finishAndOpenUpgrade, which opens the upgrade screen at most once per
 * instance.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.timer.model.BillingResult
import app.timer.model.SubscriptionDetails
import app.core.ProductCatalog
import app.prefs.AppSettings
import app.util.AppHelper
import app.util.AppHelper.obtainViewModel
import app.util.AppLogger
import app.util.EventLogger
import app.viewmodel.BillingViewModel
import com.AT.PomodoroTimer.timer.R

class ChristmasDiscountActivity : AppCompatActivity() {

    /**
     * Either 1 or 2; it picks the layout and which click event name bindProduct logs.
     */
    private var layoutVariant: Int = 1

    private lateinit var discountView: TextView
    private lateinit var priceInfoContainer: ViewGroup
    private lateinit var progressBar: ProgressBar
    private lateinit var priceView: TextView
    private lateinit var originalPriceView: TextView
    private lateinit var upgradeButton: Button
    private lateinit var closeView: View
    private lateinit var subscriptionPeriodView: TextView

    /**
     * Set once the upgrade screen has been launched, so later calls only finish.
     */
    private var upgradeStarted = false

    private lateinit var billingViewModel: BillingViewModel
    /**
     * Null until bindProduct receives a product; until then, upgrade taps do nothing.
     */
    private var selectedProduct: SubscriptionDetails? = null

    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.pev_close -> {
                finishAndOpenUpgrade()
            }

            R.id.btn_upgrade -> {
                if (selectedProduct != null) {
                    billingViewModel.purchase(this@ChristmasDiscountActivity, selectedProduct!!)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Randomly pick one of the two discount layouts
        layoutVariant = (1..2).random()
        if (layoutVariant == 1) {
            setContentView(R.layout.activity_festival_discount_one)
        } else {
            setContentView(R.layout.activity_festival_discount_two)
        }

        initViews()

        billingViewModel = obtainViewModel(BillingViewModel::class.java)
        billingViewModel.purchaseState.observe(this, Observer {
            when (it.billResult) {
                BillingResult.OK  -> {
                    // An OK state flagged isFromCache binds no prices; it finishes and hands off
                    // to the upgrade screen.
                    if (it.isFromCache) {
                        finishAndOpenUpgrade()
                    } else {
                        it.subscriptionDetails?.let { products ->
                            if (products.isNotEmpty()) {
                                // A saved product takes priority and is matched by productId;
                                // without one, the first product with a one-year period ("P1Y" in
                                // ISO 8601) is used. Either search can yield null, which
                                // bindProduct reports as billing unavailable.
                                val productInSp = ProductCatalog().getSavedProduct()
                                val selectedProduct = if (productInSp == null) {
                                    products.firstOrNull { product -> product.skuDetails.subscriptionPeriod == "P1Y" }
                                } else {
                                    products.firstOrNull { product ->
                                        product.productId == productInSp.productId
                                    }
                                }

                                bindProduct(selectedProduct)
                            } else {
                                AppLogger.logDebug(
                                    message = "Subscription products are empty",
                                    subTag = ChristmasDiscountActivity::class.java.simpleName
                                )
                            }
                        }
                    }
                }

                BillingResult.UserCancelled -> {
                    EventLogger.logEvent("s_user_cancelled")
                }

                BillingResult.SubscriptionNotSupported -> {
                    EventLogger.logEvent("s_subscription_not_supported")
                    AppHelper.showToast(this, getString(R.string.gp_billing_unavailable))
                }

                BillingResult.NoNetWork -> {
                    AppHelper.showToast(this, getString(R.string.no_network))
                }

                else -> {
                    AppHelper.showToast(this, getString(R.string.gp_billing_unavailable))
                }
            }

            // Reached for every result, including errors and an OK with null subscriptionDetails,
            // so the spinner never stays up.
            hideProgress()
        })

        billingViewModel.startBilling()
    }

    private fun initViews() {
        discountView = findViewById(R.id.tv_discount)
        priceInfoContainer = findViewById(R.id.price_info_container)
        progressBar = findViewById(R.id.progress_circular)
        priceView = findViewById(R.id.tv_price)
        originalPriceView = findViewById(R.id.tv_original_price)
        upgradeButton = findViewById(R.id.btn_upgrade)
        closeView = findViewById(R.id.pev_close)
        subscriptionPeriodView = findViewById(R.id.tv_subscription_period)

        // The period label is always one year, whichever product is bound later.
        subscriptionPeriodView.text = getString(R.string.year, 1)
        upgradeButton.setOnClickListener(clickListener)
        closeView.setOnClickListener(clickListener)
    }

    private fun finishAndOpenUpgrade() {
        if (upgradeStarted) {
            finish()
            return
        }

        // Example: close tapped twice starts the upgrade screen on the first call; the second call
        // only finishes.
        finish()
        upgradeStarted = true
        UpgradeToProActivity.start(this, "christmas_discount")
    }

    private fun bindProduct(p: SubscriptionDetails?) {
        // A missing product shows the unavailable toast and leaves the price views and
        // selectedProduct untouched.
        if (p == null) {
            val message = getString(R.string.gp_billing_unavailable)
            AppHelper.showToast(this, message)
            return
        }

        // The shown flag is set only once a real product has been bound.
        AppSettings.hasChristmasDiscountShown = true

        upgradeButton.isEnabled = true

        selectedProduct = p
        discountView.text = p.discountInfo
        priceView.text = p.price

        // setPaintFlags replaces all existing flags with strike-through, so anti-aliasing has to
        // be turned back on afterwards.
        originalPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        originalPriceView.paint.apply {
            isAntiAlias = true
        }
        originalPriceView.text = p.originalPrice

        priceInfoContainer.visibility = View.VISIBLE

        // The event name records which of the two layouts produced the bound offer.
        if (layoutVariant == 1) {
            EventLogger.logEvent("c_christmas_upgrade_one")
        } else {
            EventLogger.logEvent("c_christmas_upgrade_two")
        }
    }

    private fun hideProgress() {
        progressBar.visibility = View.GONE
    }
}
