/*
 * Outcomes that a billing or subscription query can report back.
 */
package app.timer.model

enum class BillingResult {
    OK,
    NoNetWork,
    ServiceDisconnected,
    SubscriptionNotSupported,
    QuerySubscriptionFailed,
    NoValidPurchases,
    UserCancelled,
    Error
}
