/*
 * Shows a fixed list of languages in a RecyclerView and returns the tapped one to the caller. The
 * adapter binds each row to one entry of languages. A tap goes through choose, which puts the
 * entry's two codes in the result intent under the companion keys and finishes the activity.
 */
package com.zentazo.a1statussaver.Activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.ViewIds
import com.zentazo.a1statussaver.R

/**
 * Lists the languages; choosing one returns its language and country codes with RESULT_OK.
 */
class LangaugeActivity : AppCompatActivity() {

    companion object {
        /**
         * The caller reads the codes back from the result under these extra keys.
         */
        const val LANGUAGE_SHORT_CODE_KEY = "language.short.code.key"
        const val LANGUAGE_COUNTRY_CODE_KEY = "language.country.code.key"

        // name, language code, country code
        private val languages = listOf(
            arrayOf("English", "en", "US"),
            arrayOf("Español", "es", "ES"),
            arrayOf("Français", "fr", "FR"),
            arrayOf("Português", "pt", "BR")
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        title = getString(R.string.choose_language)
        val list = findViewById<RecyclerView>(ViewIds.lang_rv)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = LanguageAdapter()
    }

    private fun choose(language: Array<String>) {
        // The result is set before finish, so it is delivered with RESULT_OK. Tapping Español, for
        // example, returns es and ES.
        setResult(RESULT_OK, Intent()
            .putExtra(LANGUAGE_SHORT_CODE_KEY, language[1])
            .putExtra(LANGUAGE_COUNTRY_CODE_KEY, language[2]))
        finish()
    }

    private inner class LanguageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = languages.size

        /**
         * simple_list_item_1 inflates a bare TextView, which the cast in onBindViewHolder relies
         * on. The holder adds nothing, so an anonymous subclass is enough.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = languages[position][0]
            holder.itemView.setOnClickListener { choose(languages[position]) }
        }
    }
}
