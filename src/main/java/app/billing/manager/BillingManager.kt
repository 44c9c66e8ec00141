/*
 * Connects to the Play Store billing service, starts purchase flows and passes on only purchases
 * whose signatures check out against an embedded RSA public key. Construction queues a
 * PurchaseQueryTask through executeServiceRequest. That method runs a task at once when the client
 * is ready; otherwise it binds the service and leaves the task with a SetupListener, which runs it
 * only on response code 0. Updates arriving at a(Int, MutableList) and restored purchases both go
 * through verifyPurchases before reaching the UpdateListener. endConnection puts the client in
 * state 3, after which executeServiceRequest never starts setup again.
 */
package app.billing.manager

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Parcelable
import android.os.RemoteException
import android.util.Base64
import android.util.Log

import c.b.a.a.c_2
import c.b.a.a.e
import c.b.a.a.f
import c.b.a.a.g
import c.b.a.a.h

import com.android.billingclient.api.ProxyBillingActivity

import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

class BillingManager(
        val activity: Activity,
        val billingUpdateListener: UpdateListener
) : h {

    /**
     * Product ids passed to launchPurchaseFlow by callers; they are not referenced anywhere else
     * here.
     */
    companion object {
        private val tag = "BillingManager"
        val buyAppSku = "buy_app"
        val donateSku = "donate"
        val monthlyVipSku = "monthly_vip_new"
    }

    /**
     * Both callbacks receive only purchases that passed verifyPurchases, never the raw list.
     */
    interface UpdateListener {
        fun onPurchasesVerified(purchases: MutableList<g>)
        fun onPurchasesRestored(purchases: MutableList<g>)
    }

    private val signatureAlgorithm = "SHA1withRSA"
    private val keyAlgorithm = "RSA"

    /**
     * Properties initialise in declaration order, so this client exists before the init block
     * below queues the purchase query.
     */
    val billingClient: c.b.a.a.b = c_2(activity, this)

    /**
     * Any response code other than 0 drops the runnable without running it or telling the caller,
     * and a disconnect is only logged, with no reconnect.
     */
    private class SetupListener(private val runnable: Runnable?) : c.b.a.a.d {
        override fun a(responseCode: Int) {
            if (responseCode == 0)
                runnable?.run()
        }
        override fun a() {
            Log.d(tag, "BillingServiceDisconnected")
        }
    }

    init {
        executeServiceRequest(PurchaseQueryTask(this))
    }

    /**
     * Updates with a non-zero code or a null list are only logged and never reach the listener.
     */
    override fun a(responseCode: Int, purchases: MutableList<g>?) {
        Log.d(tag, "onPurchasesUpdated : responseCode = $responseCode, found ${purchases?.size} unverified products")
        if (responseCode == 0 && purchases != null) {
            billingUpdateListener.onPurchasesVerified(verifyPurchases(purchases))
        }
    }

    /**
     * Runs the runnable now if the client is ready; otherwise starts a connection and lets the
     * SetupListener decide later whether it runs.
     */
    fun executeServiceRequest(runnable: Runnable?) {
        if (billingClient.a())
            runnable?.run()
        else {
            // Connects the billing client to the Play Store billing service
            val client = billingClient as c_2
            val setupListener = SetupListener(runnable)
            // A client that became ready meanwhile gets code 0, so the runnable runs straight
            // away.
            if (client.a()) {
                c.b.a.b.a.b("BillingClient", "Service connection is valid. No need to re-initialize.")
                setupListener.a(0)
            } else when (client.a_4) {
                // A second request during connecting is not queued: code 5 makes SetupListener
                // discard it.
                1 -> {
                    c.b.a.b.a.c("BillingClient", "Client is already in the process of connecting to billing service.")
                    setupListener.a(5)
                }
                3 -> {
                    c.b.a.b.a.c("BillingClient",
                            "Client was already closed and can't be reused. Please create another instance.")
                    setupListener.a(5)
                }
                else -> {
                    // State 1 is set before any binding so that overlapping calls take the
                    // connecting branch instead of binding twice.
                    client.a_4 = 1
                    val broadcastManager = client.b
                    broadcastManager.a_4.registerReceiver(broadcastManager.b,
                            IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"))
                    f.a(client.c_4).a(client.j, IntentFilter("proxy_activity_response_intent_action"))
                    c.b.a.b.a.b("BillingClient", "Starting in-app billing setup.")
                    // The connection built around setupListener is kept in client.e, the same
                    // object that bindService uses below and that endConnection later unbinds.
                    client.e = client.b(setupListener, null)
                    val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                    serviceIntent.setPackage("com.android.vending")
                    // Only the first resolved service is tried, and only when it belongs to
                    // com.android.vending and has a class name.
                    val services = client.c_4.packageManager.queryIntentServices(serviceIntent, 0)
                    if (services != null && !services.isEmpty()) {
                        val info: ResolveInfo = services[0]
                        val serviceInfo: ServiceInfo? = info.serviceInfo
                        if (serviceInfo != null) {
                            val packageName = serviceInfo.packageName
                            val name = info.serviceInfo.name
                            if ("com.android.vending" == packageName && name != null) {
                                val explicitIntent = Intent(serviceIntent)
                                explicitIntent.component = ComponentName(packageName, name)
                                explicitIntent.putExtra("libraryVersion", "1.0")
                                // Flag 1 is Context.BIND_AUTO_CREATE; on success the state stays 1
                                // and the runnable waits for the connection callback.
                                if (client.c_4.bindService(explicitIntent, client.e, 1)) {
                                    c.b.a.b.a.b("BillingClient", "Service was bonded successfully.")
                                    return
                                }
                                c.b.a.b.a.c("BillingClient", "Connection to Billing service is blocked.")
                            } else {
                                c.b.a.b.a.c("BillingClient", "The device doesn't have valid Play Store.")
                            }
                        }
                    }
                    // Every failed path ends here: state returns to 0 so a later call can retry,
                    // and code 3 makes SetupListener drop this runnable.
                    client.a_4 = 0
                    c.b.a.b.a.b("BillingClient", "Billing service unavailable on device.")
                    setupListener.a(3)
                }
            }
        }
    }

    /**
     * Only a and b of the parameters are set here; every other field keeps whatever value e()
     * gives it.
     */
    fun launchPurchaseFlow(skuId: String, skuType: String) {
        val purchaseParams = e().apply {
            a = skuId
            b = skuType
        }
        executeServiceRequest(Runnable {
            // Requests a buy intent from the billing service and starts it
            val client = billingClient as c_2
            // If the connection dropped before this runs, the flow ends silently.
            if (!client.a())
                return@Runnable
            val type = purchaseParams.b
            val sku = purchaseParams.a
            val oldSkus = purchaseParams.c
            val isSubscriptionUpdate = purchaseParams.c != null
            // The first failing check logs a message and nothing is launched; the caller gets no
            // result either way.
            when {
                sku == null ->
                    c.b.a.b.a.c("BillingClient", "Please fix the input params. SKU can't be null.")
                type == null ->
                    c.b.a.b.a.c("BillingClient", "Please fix the input params. SkuType can't be null.")
                oldSkus != null && oldSkus.size < 1 ->
                    c.b.a.b.a.c("BillingClient", "Please fix the input params. OldSkus size can't be 0.")
                type == "subs" && !client.f ->
                    c.b.a.b.a.c("BillingClient", "Current client doesn't support subscriptions.")
                isSubscriptionUpdate && !client.g ->
                    c.b.a.b.a.c("BillingClient", "Current client doesn't support subscriptions update.")
                (purchaseParams.d || purchaseParams.e != null || purchaseParams.f) && !client.h ->
                    c.b.a.b.a.c("BillingClient", "Current client doesn't support extra params for buy intent.")
                else -> try {
                    c.b.a.b.a.b("BillingClient", "Constructing buy intent for $sku, item type: $type")
                    // Clients with flag h send extra parameters at API 7 or 6, subscription
                    // replacements use API 5 with the old SKUs, and everything else uses API 3.
                    val buyIntentBundle: Bundle = if (client.h) {
                        val extraParams: Bundle = client.a(purchaseParams)
                        extraParams.putString("libraryVersion", "1.0")
                        val apiVersion = if (purchaseParams.a()) 7 else 6
                        (client.d as c.b.c.a.a.a_2.a_3)
                                .a(apiVersion, client.c_4.packageName, sku, type, null, extraParams)
                    } else if (isSubscriptionUpdate) {
                        (client.d as c.b.c.a.a.a_2.a_3)
                                .a(5, client.c_4.packageName, purchaseParams.c, sku, "subs", null)
                    } else {
                        (client.d as c.b.c.a.a.a_2.a_3)
                                .a(3, client.c_4.packageName, sku, type, null)
                    }
                    // A non-zero code is only logged, so a rejected purchase produces no callback.
                    val responseCode = c.b.a.b.a.a(buyIntentBundle, "BillingClient")
                    if (responseCode != 0) {
                        c.b.a.b.a.c("BillingClient", "Unable to buy item, Error response code: $responseCode")
                    } else {
                        val intent = Intent(activity, ProxyBillingActivity::class.java)
                        // The buy intent is forwarded unchanged under the same key for
                        // ProxyBillingActivity to start.
                        intent.putExtra("BUY_INTENT", buyIntentBundle.getParcelable<Parcelable>("BUY_INTENT"))
                        activity.startActivity(intent)
                    }
                } catch (e: RemoteException) {
                    c.b.a.b.a.c("BillingClient",
                            "RemoteException while launching launching replace subscriptions flow: ; for sku: $sku; try to reconnect")
                }
            }
        })
    }

    /**
     * Tears the client down in order: receivers unregistered, state 3, service unbound, d cleared,
     * executor stopped, so neither setup nor purchases can run again.
     */
    fun endConnection() {
        val client = billingClient as c_2
        f.a(client.c_4).a(client.j)
        client.b.a()
        client.a_4 = 3
        // Clearing e after unbinding keeps a second endConnection call from unbinding the same
        // connection twice.
        if (client.e != null) {
            c.b.a.b.a.b("BillingClient", "Unbinding from service.")
            client.c_4.unbindService(client.e)
            client.e = null
        }
        client.d = null
        val executor = client.i
        if (executor != null) {
            // shutdownNow also interrupts tasks that are still running.
            executor.shutdownNow()
            client.i = null
        }
    }

    /**
     * Returns a new list holding, in input order, only the purchases whose signatures verify; an
     * empty input gives an empty list, but key errors throw and abort the whole batch.
     */
    fun verifyPurchases(purchases: List<g>): MutableList<g> {
        val verifiedPurchases = ArrayList<g>()
        // Obfuscated key: letter case is swapped and digits are exchanged with '%'..'.'
        val base64PublicKey = (
                "miibiJanbGKQHKIg.W%baqefaaocaq-amiibcGkcaqeaHIkLxxqhaKq*" +
                "-I.A.x%rcXrtg)./uzANgjxT-J(%.(r-si-av(x.(cIGuRCTfZ.AWmEh" +
                "QZOhWsDzKWu.WcxnbZTQsfahscGpj&SOVGIDdhHX.HDyWbtMCYZ.TanS" +
                "fs)feI'(L&F&c'SPOva+/vdOVzQFNYHIbbuBIMxh.-(cDHfHFIh%&WJq" +
                "HjmoQ/Pig%KgukKuTWOtK.CWxHm,c&c6Ob)RYe,jD*,wXG,/%U&')M(*" +
                "bQ+gek,c%bHmo,klgqAuBf/('AeuyUKgjKDKOAkQ-IQA&dBofasw&YsH" +
                "WdSHmj-+OVr/jm(*%sAmSV6FCRRxTv'HvMPHWNY&luCpgxL-eqidaqab").map {
                    // The digit and symbol branches are inverses over the ten characters '%' to
                    // '.', so for example '(' becomes '3' and '3' would become '('.
                    when {
                        it.isUpperCase() -> it.toLowerCase()
                        it.isLowerCase() -> it.toUpperCase()
                        it.isDigit() -> '%' + (it - '0')
                        it in '%'..'.' -> '0' + (it - '%')
                        else -> it
                    }
                }.joinToString("")

        for (purchase in purchases) {
            val signedData = purchase.a_4
            val signature = purchase.b

            // The key is decoded and parsed again for every purchase, and a bad key spec escapes
            // as IOException rather than skipping one entry.
            val key: PublicKey = try {
                val decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT)
                KeyFactory.getInstance(keyAlgorithm).generatePublic(X509EncodedKeySpec(decodedKey))
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                val msg = "key specification: $e"
                c.b.a.b.a.c(tag, msg)
                throw IOException(msg)
            }

            // A malformed signature only rejects this purchase: null makes the check below fail
            // without throwing.
            val signatureBytes = try {
                Base64.decode(signature, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                c.b.a.b.a.c(tag, "Base64 decoding failed.")
                null
            }

            // The && short-circuits, so no Signature instance is made for a null signature; the
            // signed text is hashed as UTF-8 bytes, the default of toByteArray().
            val verified = signatureBytes != null && try {
                Signature.getInstance(signatureAlgorithm).run {
                    initVerify(key)
                    update(signedData.toByteArray())
                    if (verify(signatureBytes))
                        true
                    else {
                        c.b.a.b.a.c(tag, "Signature verification failed.")
                        false
                    }
                }
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeyException) {
                c.b.a.b.a.c(tag, "Invalid key specification.")
                false
            } catch (e: SignatureException) {
                c.b.a.b.a.c(tag, "Signature exception.")
                false
            }

            // Rejected purchases are dropped without any callback; only the debug count below
            // reflects them.
            if (verified)
                verifiedPurchases.add(purchase)
        }

        Log.d(tag, "verifyPurchases : found ${verifiedPurchases.size} verified products")
        return verifiedPurchases
    }
}
