/*
 * Turns stored product JSON from ProFeatures into SubscriptionProduct objects keyed by id. Only
 * the product_id field of each entry is read. getProducts passes either the saved array or the
 * built-in array through parseProducts.
 */
package app.core

import app.timer.model.SubscriptionProduct
import app.util.ProFeatures
import org.json.JSONArray
import org.json.JSONObject

/**
 * Maps product ids to SubscriptionProduct objects, using the saved catalog JSON or a built-in fallback list.
 */
class ProductCatalog {

    /**
     * A repeated product_id keeps a single map entry, which holds the last occurrence. An entry
     * without product_id throws JSONException.
     */
    private fun parseProducts(productJson: String): Map<String, SubscriptionProduct> {
        val products = mutableMapOf<String, SubscriptionProduct>()
        val jsonArray = JSONArray(productJson)
        for (i in 0 until jsonArray.length()) {
            val purchaseObject = jsonArray.getJSONObject(i)
            val productId = purchaseObject.getString("product_id")
            products[productId] = SubscriptionProduct(productId)
        }
        return products
    }

    fun getSavedProduct(): SubscriptionProduct? {
        val savedProductJson = ProFeatures.getSavedProduct()
        // An empty saved string means no product was saved, so null is returned without parsing.
        if (savedProductJson.isEmpty()) {
            return null
        }
        val jsonObject = JSONObject(savedProductJson)
        val id = jsonObject.getString("product_id")
        return SubscriptionProduct(id)
    }

    fun getProducts(): Map<String, SubscriptionProduct> {
        var productsJson = ProFeatures.getProducts()
        // With no saved catalog, the same four ids are returned every time, kept in this insertion
        // order.
        if (productsJson.isEmpty()) {
            productsJson = """
    [
      {
        "product_id": "subscription_1y_1"
      },
      {
        "product_id": "subscription_6m_1"
      },
      {
        "product_id": "subscription_3m_1"
      },
      {
        "product_id": "subscription_1m_1"
      }
    ]
"""
        }
        return parseProducts(productsJson)
    }

}
