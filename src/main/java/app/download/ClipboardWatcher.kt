/*
 * Watches the primary clipboard, and when the copied text contains an Instagram post or video path
 * it checks the network. With no connected network it shows a centred error toast. Otherwise it
 * starts a DocumentParseTask with the service itself as the DownloadCallback, so the service must
 * implement that interface.
 */
package app.download

import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.view.Gravity
import android.widget.Toast
import com.zentazo.a1statussaver.InstaSaveService
import com.zentazo.a1statussaver.R
import es.dmoral.toasty.Toasty

class ClipboardWatcher(
    private val service: InstaSaveService,
    private val clipboardManager: ClipboardManager
) :
    ClipboardManager.OnPrimaryClipChangedListener {
    override fun onPrimaryClipChanged() {
        //Just in case ClipBoardLis gets triggered when he clipboard is empty
        val clip = clipboardManager.primaryClip ?: return
        // A clip whose first item has no text, such as a URI-only clip, is ignored.
        if (clip.itemCount > 0 && clip.getItemAt(0).text == null) return
        val data = clip.getItemAt(0).text.toString()
        InstaSaveService.logString(service, "Copied Link = $data")

        // This is a plain substring test anywhere in the copied text, not a URL parse.
        if (data.contains("instagram.com/tv") || data.contains("instagram.com/p")) {
            val connMgr =
                service.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // This is null when there is no default network, so both null and disconnected lead to
            // the toast.
            val networkInfo = connMgr.activeNetworkInfo
            if (networkInfo == null || !networkInfo.isConnected) {
                val toast = Toasty.error(
                    service.applicationContext,
                    service.getString(R.string.turn_on_internet),
                    Toast.LENGTH_LONG
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            } else {
                //Fetching Download link
                DocumentParseTask(service).execute(data)
            }
        }
    }

}
