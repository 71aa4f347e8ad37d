/*
 * Watches a lifecycle and, when it is destroyed, cancels the held deferred job if it has been set
 * and has not completed yet.
 */
package club.brivoza.app.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.Deferred

class CoroutineLifecycleListener : LifecycleObserver {
    private lateinit var job: Deferred<*>

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cancelCoroutine() {
        if (::job.isInitialized && !job.isCompleted) {
            job.cancel()
        }
    }
}
