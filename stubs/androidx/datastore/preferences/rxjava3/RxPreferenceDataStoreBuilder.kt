// Stand-in for androidx.datastore:datastore-preferences-rxjava3's RxPreferenceDataStoreBuilder
// (that artifact is not served): builds the real coroutine Preferences DataStore in the same file
// (files/datastore/<name>.preferences_pb) and wraps it in the RxDataStore stand-in.
package androidx.datastore.preferences.rxjava3

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.datastore.rxjava3.RxDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class RxPreferenceDataStoreBuilder(private val context: Context, private val name: String) {
    fun build(): RxDataStore<Preferences> {
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val dataStore = PreferenceDataStoreFactory.create(scope = scope) {
            context.applicationContext.preferencesDataStoreFile(name)
        }
        return RxDataStore.create(dataStore, scope)
    }
}
