package com.alvara.library.utils.operators;

import android.app.Activity;
import android.support.v4.app.Fragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Runs a request on the io thread and hands its answer to the main thread, but only while the
 * screen that asked is still there.
 */
public class AppObservable {

    public static <T> Observable<T> bindActivity(Activity activity, Observable<T> observable) {
        return bind(observable, () -> !activity.isFinishing() && !activity.isDestroyed());
    }

    public static <T> Observable<T> bindFragment(Fragment fragment, Observable<T> observable) {
        return bind(observable, () -> fragment.isAdded() && !fragment.isDetached());
    }

    /**
     * alive is checked on the main thread at delivery; once false, items and errors are dropped.
     */
    private static <T> Observable<T> bind(Observable<T> observable, Func0<Boolean> alive) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile(t -> alive.call())
                .onErrorResumeNext(e -> alive.call() ? Observable.<T>error(e) : Observable.<T>empty());
    }
}
