/*
 * Supplies DataStore preference updates as an RxJava Function and resets a button together with an
 * activity's capture callback. apply either writes one value into a copy of the given Preferences
 * under a key taken from target, or hands the write to Storage, choosing by kind.
 * keepCheckedAndClear picks the activity type by kind the same way.
 */
package app.dispatch

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import top.ralravex.script.MainActivity
import top.ralravex.script.ScriptActivity
import top.ralravex.script.js.Storage
import android.widget.CompoundButton

/**
 * One class serves several callbacks. The required types of target and payload depend on kind and
 * on which interface method runs, and a mismatched pairing fails with ClassCastException. The
 * library roles of this class are set aside in TaskDispatcherLibrary.kt.
 */
class TaskDispatcher(
    private val kind: Int,
    private val target: Any?,
    private val payload: Any?
) : Function<Preferences, Single<Preferences>> {

    /**
     * kind CLEAR_AUTO needs payload to be a ScriptActivity, and every other kind needs a
     * MainActivity. Both paths leave the button checked and set captureCallback to null.
     */
    fun keepCheckedAndClear() {
        when (kind) {
            CLEAR_AUTO -> {
                val button = target as CompoundButton
                button.setChecked(true)
                val activity = payload as ScriptActivity
                activity.captureCallback = null
            }

            else -> {
                val button = target as CompoundButton
                button.setChecked(true)
                val activity = payload as MainActivity
                activity.captureCallback = null
            }
        }
    }

    /**
     * The input Preferences is not changed. Kinds 7 and 8 return a mutable copy with the one key
     * set, wrapped in Single.just.
     */
    override fun apply(editorState: Preferences): Single<Preferences> {
        return when (kind) {
            WRITE_STRING -> {
                val mutablePreferences = editorState.toMutablePreferences()
                val preferencesKey = stringPreferencesKey(target as String)
                // payload is stored through toString, so an Int 42 is saved as "42"; a null
                // payload throws NullPointerException.
                mutablePreferences.set(preferencesKey, payload!!.toString())
                Single.just(mutablePreferences)
            }

            WRITE_STRING_SET -> {
                val mutablePreferences = editorState.toMutablePreferences()
                val preferencesKeysString = target as String
                val preferencesKey = stringSetPreferencesKey(preferencesKeysString)
                mutablePreferences.set(preferencesKey, payload as Set<String>)
                Single.just(mutablePreferences)
            }

            FLUSH_INT_BUFFER -> {
                val value = payload as Int?
                Storage.setInteger(target as String, value!!, editorState)
            }

            else -> {
                // Every kind other than 7, 8 and 9 reaches here, including 0, so payload must then
                // be a LinkedHashSet of strings.
                val values = payload as LinkedHashSet<String>?
                Storage.setArray(target as String, values!!, editorState)
            }
        }
    }

    /**
     * These values fix what each kind number means. Kinds 1 to 6 are not named here and fall to
     * the else branches.
     */
    private companion object {
        const val CLEAR_AUTO = 0
        const val WRITE_STRING = 7
        const val WRITE_STRING_SET = 8
        const val FLUSH_INT_BUFFER = 9
    }
}
