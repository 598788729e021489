// Stand-in for androidx.datastore:datastore-rxjava3's RxDataStore (that artifact is not served):
// the members the app calls, each handed on to the real coroutine DataStore.
package androidx.datastore.rxjava3

import androidx.datastore.core.DataStore
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RxDataStore<T : Any> private constructor(
    private val delegateDs: DataStore<T>,
    private val scope: CoroutineScope
) {
    /** The stored data, then every change of it. */
    fun data(): Flowable<T> = Flowable.create({ emitter ->
        val job = scope.launch {
            try {
                delegateDs.data.collect { emitter.onNext(it) }
                emitter.onComplete()
            } catch (e: CancellationException) {
                // unsubscribed
            } catch (e: Throwable) {
                emitter.tryOnError(e)
            }
        }
        emitter.setCancellable { job.cancel() }
    }, BackpressureStrategy.LATEST)

    /** Writes what transform gives for the current data; emits the data written. */
    fun updateDataAsync(transform: Function<T, Single<T>>): Single<T> = Single.create { emitter ->
        val job = scope.launch {
            try {
                emitter.onSuccess(delegateDs.updateData { transform.apply(it).blockingGet() })
            } catch (e: CancellationException) {
                // disposed
            } catch (e: Throwable) {
                emitter.tryOnError(e)
            }
        }
        emitter.setCancellable { job.cancel() }
    }

    companion object {
        @JvmStatic
        fun <T : Any> create(dataStore: DataStore<T>, scope: CoroutineScope): RxDataStore<T> =
            RxDataStore(dataStore, scope)
    }
}
