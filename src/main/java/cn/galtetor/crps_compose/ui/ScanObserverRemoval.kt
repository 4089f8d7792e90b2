/*
 * Acts as a DisposableEffect result that detaches the observer from the owner's lifecycle.
 */
package cn.galtetor.crps_compose.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ScanObserverRemoval(private val lifecycleOwner: LifecycleOwner,
                                  private val observer: LifecycleEventObserver): DisposableEffectResult {
    override fun dispose() {
        // Without this removal, the owner keeps notifying the observer after disposal.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
