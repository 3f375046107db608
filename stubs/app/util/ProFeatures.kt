// Stand-in for remote config (Firebase Remote Config, not used here): there are no remote values,
// so ProductCatalog's built-in product ids apply, and a refresh always fails.
package app.util

object ProFeatures {
    fun getProducts(): String = ""

    fun getSavedProduct(): String = ""

    fun isChristmasDiscountAvailable(): Boolean = false

    fun refreshRemoteConfig(callback: (Boolean) -> Unit) {
        callback(false)
    }
}
