/*
 * concatMapSingle reads one clip at a time, so the result keeps the given order even though the
 * work runs on the io scheduler. toList emits once, after every clip succeeds. A single failing
 * clip fails the whole list, which is logged and leaves videoInfos unchanged.
 */
package mah.production.ve.ui.edit

import android.util.Log
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import mah.production.ve.core.VideoHelper
import mah.production.ve.core.VideoInfo
import mah.production.ve.framework.rxjava.RxSchedulers
import mah.production.ve.ui.common.BaseVideoEditModel

/** Reads every picked clip, each with one frame; videoInfos gets them in the picked order. */
class VideoSpliceModel : BaseVideoEditModel() {
    val videoInfos = MutableLiveData<List<VideoInfo>>()

    fun getVideoInfos(paths: List<String>) {
        disposables.add(
            Observable.fromIterable(paths)
                .concatMapSingle { VideoHelper.getVideoInfo(it, 1, VideoHelper.ThumbnailSize.SMALL) }
                .toList()
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.ui())
                .subscribe({ videoInfos.value = it }, { Log.e("VideoSpliceModel", "can't read $paths", it) })
        )
    }
}
