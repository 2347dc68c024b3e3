package mah.production.ve.ui.common

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import mah.production.ve.core.VideoHelper
import mah.production.ve.core.VideoInfo
import mah.production.ve.framework.rxjava.RxSchedulers

open class BaseVideoEditModel : ViewModel() {
    val videoInfo = MutableLiveData<VideoInfo>()
    protected val disposables = CompositeDisposable()

    /** Reads the video off the main thread; videoInfo gets it on the main thread. */
    @JvmOverloads
    fun getVideoInfo(path: String, count: Int = 10) {
        disposables.add(
            VideoHelper.getVideoInfo(path, count, VideoHelper.ThumbnailSize.SMALL)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.ui())
                .subscribe({ videoInfo.value = it }, { Log.e("BaseVideoEditModel", "can't read $path", it) })
        )
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
