/*
 * Names the RxJava schedulers in use: computation, io for blocking work, and ui for Android's main
 * thread.
 */
package mah.production.ve.framework.rxjava

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    @JvmStatic
    fun computation(): Scheduler = Schedulers.computation()

    @JvmStatic
    fun io(): Scheduler = Schedulers.io()

    @JvmStatic
    fun ui(): Scheduler = AndroidSchedulers.mainThread()
}
