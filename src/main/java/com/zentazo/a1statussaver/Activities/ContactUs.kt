/*
 * Collects the contact form and sends it with HttpPostTask, which reports a status code back
 * through onResult. send checks the three fields in order and builds the query as it goes. The
 * first empty field stops it before any request is made. A 2xx code closes the screen; any other
 * code keeps the form open for another try.
 */
package com.zentazo.a1statussaver.Activities

import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.data.PreferenceStore
import app.download.HttpPostTask
import app.download.ViewIds
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zentazo.a1statussaver.R
import es.dmoral.toasty.Toasty

/**
 * The contact form. Name, email and message are sent as query parameters to the address held in
 * the "contact_us_url" setting (the string resource of that name unless the setting is saved).
 */
class ContactUs : AppCompatActivity(), HttpPostTask.PostAsyncCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        findViewById<Button>(ViewIds.send_btn).setOnClickListener { send() }
    }

    private fun send() {
        // The list order sets the query order: name, then email, then message.
        val fields = listOf(
            Triple("name", ViewIds.nameInputLayout, ViewIds.nameEditText),
            Triple("email", ViewIds.emailInputLayout, ViewIds.emailEditText),
            Triple("message", ViewIds.msgInputLayout, ViewIds.msgEditText)
        )
        // The address is read on every send, so a changed setting applies to the next request.
        val url = Uri.parse(PreferenceStore(this).getString("contact_us_url", getString(R.string.contact_us_url))).buildUpon()
        for ((parameter, layoutId, editTextId) in fields) {
            // Trimming makes a field holding only spaces count as empty.
            val text = findViewById<TextInputEditText>(editTextId).text.toString().trim()
            // An empty field is refused, and nothing is sent
            findViewById<TextInputLayout>(layoutId).error = if (text.isEmpty()) getString(R.string.required) else null
            if (text.isEmpty()) return
            // appendQueryParameter percent-encodes the value, so an & in the message stays inside
            // its own parameter.
            url.appendQueryParameter(parameter, text)
        }
        HttpPostTask(url.build().toString(), this).execute()
    }

    override fun onResult(code: Int) {
        if (code in 200..299) {
            Toasty.success(this, getString(R.string.message_sent), Toast.LENGTH_SHORT).show()
            finish()
        } else {
            Toasty.error(this, getString(R.string.message_not_sent), Toast.LENGTH_SHORT).show()
        }
    }
}
