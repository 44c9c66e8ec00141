package app.download

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

@SuppressLint("StaticFieldLeak")
class HttpPostTask(
    private val urlStr: String,
    private val postAsyncInterface: PostAsyncCallback
) : AsyncTask<Void, Void, Int>() {

    interface PostAsyncCallback {
        fun onResult(code: Int)
    }

    private val tag = "PostAsync"

    /**
     * No request method is set, so HttpURLConnection's default GET is used. Only the status code
     * is read, never the body. An unreachable address gives -1.
     */
    override fun doInBackground(vararg params: Void?): Int {
        val httpCon = URL(urlStr).openConnection() as HttpURLConnection
        val code = try {
            httpCon.responseCode
        } catch (e: IOException) {
            -1
        } finally {
            httpCon.disconnect()
        }
        Log.d(tag, "STATUS Code: $code")
        return code
    }

    override fun onPostExecute(result: Int) {
        super.onPostExecute(result)
        // Runs on the main thread, so the callback may touch UI.
        postAsyncInterface.onResult(result)
    }
}
