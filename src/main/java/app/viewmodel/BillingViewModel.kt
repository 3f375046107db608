/*
 * Tracks subscription state by asking BillingRepository whether the user is pro or which
 * subscription products exist, and publishes the result as SubscriptionData through purchaseState.
 * purchase() only opens the billing flow. The result comes back later through the PurchaseListener
 * given to the repository, which queries pro status again and updates both FeatureGate and the
 * LiveData. Cancel and error events are only logged as analytics events. Nothing is published
 * until startBilling runs or a purchase event arrives.
 */
package app.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.FeatureGate
import app.timer.model.BillingResult
import app.timer.model.SubscriptionData
import app.timer.model.SubscriptionDetails
import app.repository.BillingRepository
import app.util.EventLogger
import kotlinx.coroutines.launch

class BillingViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val billingRepository =
        BillingRepository(application, object : BillingRepository.PurchaseListener {
            override fun onEvent(event: BillingRepository.BillingEvent) {
                // A purchase event alone does not grant pro: the status is queried again, and the
                // gate and the state follow that answer.
                if (event == BillingRepository.BillingEvent.PurchasedEvent) {
                    viewModelScope.launch {
                        val pro = queryProStatus()
                        FeatureGate().setFeatureEnabled(pro)
                        // Both branches report OK, and only the pro flag differs, so observers
                        // must read the flag rather than the result.
                        if (pro) {
                            billingState.value = SubscriptionData(BillingResult.OK, true)
                        } else {
                            billingState.value = SubscriptionData(BillingResult.OK, false)
                        }
                    }
                } else if (event == BillingRepository.BillingEvent.CancelledEvent) {
                    EventLogger.logEvent("s_user_cancelled")
                } else if (event == BillingRepository.BillingEvent.ErrorEvent) {
                    EventLogger.logEvent("s_pay_failed")
                }

            }

        })

    /**
     * Set through value rather than postValue; this works because coroutines in viewModelScope
     * resume on the main thread.
     */
    private val billingState = MutableLiveData<SubscriptionData>()
    val purchaseState: LiveData<SubscriptionData>
        get() = billingState

    private suspend fun queryProStatus(): Boolean = billingRepository.isProUser()

    override fun onCleared() {
        billingRepository.refresh()
    }

    fun purchase(activity: Activity, subscriptionDetail: SubscriptionDetails) {
        viewModelScope.launch {
            // Only opens the flow; the outcome arrives later through the listener above.
            billingRepository.launchBillingFlow(activity, subscriptionDetail)
        }
    }

    fun startBilling() {
        viewModelScope.launch {
            // Pro users get OK with no product list. Otherwise an empty product list is reported
            // as Error, and a non-empty one as OK with the products attached.
            if (billingRepository.isProUser()) {
                billingState.value = SubscriptionData(BillingResult.OK, true)
            } else {
                val products = billingRepository.getSubscriptionProducts()
                if (products.isEmpty()) {
                    billingState.value = SubscriptionData(BillingResult.Error, false)
                } else {
                    billingState.value = SubscriptionData(BillingResult.OK, false, subscriptionDetails = products)
                }
            }
        }
    }

    fun refreshProStatus() {
        viewModelScope.launch {
            // Updates only the feature gate and leaves purchaseState unchanged.
            FeatureGate().apply { setFeatureEnabled(billingRepository.isProUser()) }
        }
    }

}
