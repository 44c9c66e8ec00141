/*
 * Fetches an Instagram page off the main thread, takes the media URL from its Open Graph tags, and
 * builds a file name from the canonical link and the copied link. onPostExecute hands both to the
 * DownloadCallback on the main thread. fileName is written in doInBackground and read in
 * onPostExecute, so AsyncTask's ordering carries it between the two.
 */
package app.download

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.util.Log
import java.net.URLDecoder
import java.net.URLEncoder
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

@SuppressLint("StaticFieldLeak")
class DocumentParseTask(private val callback: DownloadCallback)
    : AsyncTask<String, Void, String>() {

    private val tag = "ProcessDocument"
    /**
     * Stays empty when the fetch fails, so the callback then gets two empty strings.
     */
    private var fileName = ""

    private fun log(msg: String) {
        Log.d(tag, msg)
    }
    override fun doInBackground(vararg params: String): String {
        var link = ""
        val instagramLink = params[0]

        val doc: Element
        try {
            doc = Jsoup.connect(instagramLink)
                    .ignoreContentType(false).timeout(5000).get()
        } catch (e: Exception) {
            Log.d(tag, e.toString())
            return link
        }

        // Each character is percent-encoded as its ISO-8859-1 byte, and those bytes are then
        // decoded as UTF-8, so text whose UTF-8 bytes were read as Latin-1 characters comes back
        // as the intended characters.
        val utfStr = URLEncoder.encode(doc.toString(), "iso8859-1")
        val docToParse = URLDecoder.decode(utfStr, "UTF-8")

        //Build the document again from the re-encoded page source
        val nodeDoc = Jsoup.parse(docToParse, "")

        // Jsoup's attr gives an empty string when no tag matches, so a page without og:image
        // yields an empty link.
        link = nodeDoc.select("meta[property=og:image]").attr("content")
        val fullLink = nodeDoc.select("link[rel=canonical]").attr("href")
        log("FULL IG POST Link = $fullLink")
        val segments = fullLink.split("/")
        // A page without a canonical link gives no user name, and the file is named by its code alone
        val username = segments.getOrElse(3) { "" }
        log("Username = @$username")

        val suffix: String
        // og:type is compared ignoring case, and a video page replaces the image link with
        // og:video.
        if (nodeDoc.select("meta[property=og:type]")
                    .attr("content").equals("video", true)
            )
        {
            link = nodeDoc.select("meta[property=og:video]")
                    .attr("content")
            suffix = ".mp4"
        } else {
            suffix = ".jpg"
        }

        fileName = "$username(" + (instagramLink.split("/"))[4] + ")" + suffix
        log(fileName)

        return link
    }

    override fun onPostExecute(downloadLink: String) {
        super.onPostExecute(downloadLink)
        log(downloadLink)
        callback.onLinkReady(downloadLink, fileName)
    }
}
