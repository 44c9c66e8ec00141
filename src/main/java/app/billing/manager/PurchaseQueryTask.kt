/*
 * Collects owned in-app items and, when the client reports subscription support, owned
 * subscriptions, then sends the verified union to onPurchasesRestored. It is run through
 * executeServiceRequest, normally after setup succeeds.
 */
package app.billing.manager

import c.b.a.a.c_2
import c.b.a.a.g

class PurchaseQueryTask(private val manager: BillingManager) : Runnable {

    override fun run() {
        val purchases: MutableList<g> = mutableListOf()
        // Items from a are kept only when b is 0; otherwise this type contributes nothing.
        with(manager.billingClient.a("inapp")) {
            if (b == 0)
                purchases.addAll(a)
        }
        // Checks whether the billing client supports subscriptions
        val client = manager.billingClient as c_2
        val feature = "subscriptions"
        // -1 when not ready and -2 when unsupported both skip the subs query below.
        val subscriptionsResponse = if (client.a()) {
            when (feature) {
                "subscriptions" -> if (!client.f) -2 else 0
                else -> {
                    c.b.a.b.a.c("BillingClient", "Unsupported feature: $feature")
                    5
                }
            }
        } else -1
        if (subscriptionsResponse == 0)
            with(manager.billingClient.a("subs")) {
                if (b == 0)
                    purchases.addAll(a)
            }
        manager.billingUpdateListener.onPurchasesRestored(manager.verifyPurchases(purchases))
    }
}
