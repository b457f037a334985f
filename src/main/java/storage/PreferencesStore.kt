/*
 * Reads and writes strings in one private preferences file named "default". Its SharedPreferences
 * is fetched with the first context passed and cached for all later calls.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

object PreferencesStore {
    private var prefs: SharedPreferences? = null

    private fun getPrefs(context: Context): SharedPreferences {
        if (prefs == null)
            prefs = context.getSharedPreferences(
                "default",
                Context.MODE_PRIVATE
            )
        return prefs!!
    }

    fun readString(key:String, context: Context) : String?
    {
        return if (key.isNotBlank())
                getPrefs(context).getString(key, null)
            else
                null
    }

    fun saveString(key : String, value: String?, context: Context)
    {
        // A null or blank value is skipped, so this cannot clear a key; commit writes
        // synchronously.
        if (!value.isNullOrBlank()) {
            val editor = getPrefs(context).edit()
            editor.putString(key, value)
            editor.commit()
        }
    }
}
