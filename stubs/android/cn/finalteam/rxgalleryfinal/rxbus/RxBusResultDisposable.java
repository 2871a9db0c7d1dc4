// Stand-in for the RxGalleryFinal picker's result subscriber, written for this project from its callers.
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

/**
 * Receives the picker's result in onEvent.
 */
public abstract class RxBusResultDisposable<T> {

    protected abstract void onEvent(T event) throws Exception;

    /** Hands event to onEvent on the calling thread; an exception thrown there is logged. */
    public final void onNext(T event) {
        try {
            onEvent(event);
        } catch (Exception e) {
            Log.e("RxBusResultDisposable", "onEvent failed", e);
        }
    }
}
