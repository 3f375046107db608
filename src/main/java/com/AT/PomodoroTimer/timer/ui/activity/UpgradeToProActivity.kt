/*
 * Shows the pro upgrade screen, driven by the purchaseState of BillingViewModel. onCreate reads
 * the optional upgrade_from extra, builds the views and observes purchaseState, and only then
 * calls startBilling, so the first result finds the views and the observer in place. Each result
 * selects one of three screen states (pro, subscription list or error message) and hides the
 * loading view. Subscribe logs analytics events and passes the adapter's selected item to the view
 * model's purchase.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.timer.model.BillingResult
import app.util.AppHelper
import app.util.AppHelper.obtainViewModel
import app.util.AppHelper.startActivitySafely
import app.util.EventLogger
import app.util.ProFeatures
import app.viewmodel.BillingViewModel
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.adapter.SubscriptionAdapter

class UpgradeToProActivity : BaseActivity() {

    private lateinit var headContainer: ViewGroup

    private lateinit var errorTextView: TextView

    private lateinit var errorMessageGroup: Group
    private lateinit var subscriptionGroup: Group

    private lateinit var proContainerView: View
    private lateinit var loadingView: View

    private lateinit var billingViewModel: BillingViewModel
    private lateinit var subscriptionAdapter: SubscriptionAdapter

    /**
     * Overwritten in onCreate with the intent extra, which is null when start was given null or
     * the extra is absent.
     */
    private var upgradeFrom: String? = ""

    private fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    private fun initViews() {
        setupActionBar()

        headContainer = findViewById(R.id.container_head)
        val promoteDescriptionTextView = findViewById<TextView>(R.id.tv_promote_description)
        // When the discount applies, the layout's default promotion text is replaced.
        if (ProFeatures.isChristmasDiscountAvailable()) {
            promoteDescriptionTextView.setText(R.string.one_year_subscription_discount_on_christmas)
        }

        loadingView = findViewById(R.id.lav_loading)
        proContainerView = findViewById(R.id.container_pro)
        errorTextView = findViewById(R.id.tv_error_message)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // Subscription options are laid out two per row.
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        subscriptionAdapter = SubscriptionAdapter()
        recyclerView.adapter = subscriptionAdapter

        errorMessageGroup = findViewById(R.id.group_error_message)
        subscriptionGroup = findViewById(R.id.group_subscription)

        findViewById<Button>(R.id.btn_subscribe).setOnClickListener {
            // With no selection the tap does nothing: no event is logged and no purchase starts.
            val selectedSubscription = subscriptionAdapter.selectedItem
            if (selectedSubscription != null) {
                val bundle = Bundle().apply {
                    putString("subscribe_type", selectedSubscription.productId)
                }
                EventLogger.logEvent("s_subscribe_type", bundle)

                // The source event is logged only when the source is neither null nor empty.
                if (!upgradeFrom.isNullOrEmpty()) {
                    val bundle = Bundle().apply {
                        putString("upgrade_from_v1", upgradeFrom)
                    }
                    EventLogger.logEvent("s_upgrade_from", bundle)
                }

                billingViewModel.purchase(this, selectedSubscription)
            }

        }
    }

    /**
     * Each of the three show methods sets all four views, so the screen is always in exactly one
     * state. The error and subscription states keep the head visible; the pro state hides it.
     */
    private fun showErrorMessage(message: String?) {
        headContainer.visibility = View.VISIBLE
        proContainerView.visibility = View.GONE
        subscriptionGroup.visibility = View.GONE
        errorMessageGroup.visibility = View.VISIBLE
        errorTextView.text = message
    }

    private fun showProContainer() {
        headContainer.visibility = View.GONE
        proContainerView.visibility = View.VISIBLE
        subscriptionGroup.visibility = View.GONE
        errorMessageGroup.visibility = View.GONE
    }

    private fun showSubscriptions() {
        headContainer.visibility = View.VISIBLE
        proContainerView.visibility = View.GONE
        subscriptionGroup.visibility = View.VISIBLE
        errorMessageGroup.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_to_pro)

        upgradeFrom = intent.getStringExtra("upgrade_from")
        initViews()

        billingViewModel = obtainViewModel(BillingViewModel::class.java)
        billingViewModel.purchaseState.observe(this) {
            when (it.billResult) {
                BillingResult.OK -> {
                    // A pro user sees only the pro container; otherwise the subscription list is
                    // shown.
                    if (it.isProUser) {
                        showProContainer()
                    }  else {
                        showSubscriptions()
                        val purchaseList = it.subscriptionDetails
                        // A null or empty list leaves the adapter's current items in place rather
                        // than clearing them.
                        if (!purchaseList.isNullOrEmpty()) {
                            subscriptionAdapter.submitList(purchaseList)
                        }
                    }
                }
                // A cancelled purchase only logs an event; the visible state stays as it was,
                // apart from the loading view being hidden below.
                BillingResult.UserCancelled -> {
                    EventLogger.logEvent("s_user_cancelled")
                }

                BillingResult.SubscriptionNotSupported -> {
                    EventLogger.logEvent("s_subscription_not_supported")
                    showErrorMessage(getString(R.string.gp_billing_unavailable))
                }
                BillingResult.NoNetWork -> {
                    showErrorMessage(getString(R.string.no_network))
                }
                else -> {
                    showErrorMessage(getString(R.string.gp_billing_unavailable))
                }
            }
            // Runs for every emission, so the loading view disappears after the first result,
            // whatever that result is.
            hideLoading()
        }

        billingViewModel.startBilling()
    }

    companion object {

        /**
         * Stores the source under the same key that onCreate reads; startActivitySafely performs
         * the launch.
         */
        fun start(context: Context, upgradeFrom: String?) {
            val intent = Intent(context, UpgradeToProActivity::class.java)
            intent.putExtra("upgrade_from", upgradeFrom)
            context.startActivitySafely(intent)
        }
    }
}
