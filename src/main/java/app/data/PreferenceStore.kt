/*
 * Wraps the default SharedPreferences in small typed getters and setters. Every write goes through
 * edit() and apply(), so a value is readable at once and reaches disk later.
 */
package app.data

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's default SharedPreferences, the same store that WhatsAppSourceDialog writes through
 * PreferenceManager. A missing boolean reads as false.
 */
class PreferenceStore(context: Context?) {

    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * A key stored with another type makes the platform getter throw ClassCastException.
     */
    fun getBoolean(key: String) = preferences.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getString(key: String, defaultValue: String) = preferences.getString(key, defaultValue)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun remove(key: String) = preferences.edit().remove(key).apply()
}
