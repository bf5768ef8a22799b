package androidx.room

import java.util.concurrent.Callable
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/**
 * Stand-in for room-ktx's CoroutinesRoom (room-ktx is not served on Maven Central): the Flow that
 * the DAO implementations return for observable queries. It runs the query once on collection and
 * again whenever one of the tables changes, on the database's query executor.
 */
class CoroutinesRoom private constructor() {
    companion object {
        @JvmStatic
        fun <R> createFlow(db: RoomDatabase, inTransaction: Boolean, tableNames: Array<String>, callable: Callable<R>): Flow<@JvmSuppressWildcards R> = flow {
            val changes = Channel<Unit>(Channel.CONFLATED)
            val observer = object : InvalidationTracker.Observer(tableNames) {
                override fun onInvalidated(tables: MutableSet<String>) {
                    changes.trySend(Unit)
                }
            }
            val queryContext = db.queryExecutor.asCoroutineDispatcher()
            changes.trySend(Unit)
            withContext(queryContext) { db.invalidationTracker.addObserver(observer) }
            try {
                for (change in changes) {
                    emit(withContext(queryContext) {
                        if (inTransaction) db.runInTransaction(callable) else callable.call()
                    })
                }
            } finally {
                db.invalidationTracker.removeObserver(observer)
            }
        }
    }
}
