/*
 * Opens a URL in a Custom Tab of one given browser package. startSession binds to that browser's
 * Custom Tabs service, and the tab is launched only later, inside the connection callback, which
 * stores the client and session, builds the styled intent and calls launchUrl. Because of that
 * order, intent is assigned only after the service connects, and a disconnect clears just the
 * client.
 */
package velvenia.velvenia.tools

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import velvenia.velvenia.R

class CustomTabsInstance(private val context: Context, private val browserPackage: String){
    /**
     * Replaced by a new connection object on every startSession call.
     */
    private lateinit var connection: CustomTabsServiceConnection
    private lateinit var intent: CustomTabsIntent
    private var session: CustomTabsSession? = null
    private var client: CustomTabsClient? = null
    private var isOpen: Boolean = false

    /**
     * The url is captured by the connection object, so the page opens only once the bind succeeds
     * and the service reports it is connected.
     */
    fun startSession(url: String){
        connection = createServiceConnection(url, browserPackage)
        CustomTabsClient.bindCustomTabsService(context, browserPackage, connection)
    }

    private fun createServiceConnection(url: String, browserPackage: String): CustomTabsServiceConnection {
        return object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(componentName: ComponentName, customTabsClient: CustomTabsClient) {
                Log.d("ADYEN", "There's connection to CustomTabsService..")
                client = customTabsClient
                // A null callback means this session receives no navigation events.
                session = customTabsClient.newSession(null)
                intent = CustomTabsIntent.Builder(session)
                    .setDefaultColorSchemeParams(
                        CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(context.resources.getColor(R.color.VelveniaBlue))
                            .build()
                    )
                    .setUrlBarHidingEnabled(true)
                    .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                    .setShowTitle(false)
                    .setInstantAppsEnabled(false)
                    .build()

                intent.intent.setPackage(browserPackage)
                // setFlags overwrites the intent's existing flags, so it must run before addFlags
                // or CLEAR_TOP would be lost.
                intent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                isOpen = true
                Log.d("ADYEN", Uri.parse(url).toString())
                intent.launchUrl(context, Uri.parse(url))
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
                // Only the client is cleared; session and intent keep their last values.
                client = null
            }
        }
    }
}
