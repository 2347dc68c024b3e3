/*
 * Does slow media work on the io scheduler and posts the results to LiveData on the main thread.
 * getVideoInfo fills videoInfo, and spliceImage stacks images into one JPEG and puts its path in
 * path. A failure is only logged and leaves the LiveData unchanged.
 */
package mah.production.ve.ui.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import mah.production.ve.core.VideoHelper
import mah.production.ve.core.VideoInfo
import mah.production.ve.framework.rxjava.RxSchedulers
import mah.production.ve.utils.FilesUtils
import java.io.FileOutputStream

open class BaseVideoEditModel : ViewModel() {
    val videoInfo = MutableLiveData<VideoInfo>()
    /** The last spliced image's path. */
    val path = MutableLiveData<String>()
    protected val disposables = CompositeDisposable()

    /** videoInfo gets it on the main thread. */
    @JvmOverloads
    fun getVideoInfo(path: String, count: Int = 10) {
        VideoHelper.getVideoInfo(path, count, VideoHelper.ThumbnailSize.SMALL).into(videoInfo, "can't read $path")
    }

    /** One JPEG: the first image, then the bottom spliceHeight rows of each other image; path gets it. */
    fun spliceImage(imagePaths: List<String>, spliceHeight: Int) {
        Single.fromCallable {
            // One unreadable file fails the whole splice, and an empty list fails at bitmaps[0].
            val bitmaps = imagePaths.map { BitmapFactory.decodeFile(it) ?: error("can't read $it") }
            val first = bitmaps[0]
            // Each strip is limited to its image's height and is never negative.
            val strips = bitmaps.drop(1).map { it to spliceHeight.coerceIn(0, it.height) }
            // A 1080x1920 first image and two more at 200 rows each give 1080x2320.
            val image = Bitmap.createBitmap(first.width, first.height + strips.sumOf { it.second }, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(image)
            canvas.drawBitmap(first, 0f, 0f, null)
            var top = first.height
            for ((bitmap, height) in strips) {
                // Each strip is scaled to the first image's width and keeps its own height.
                canvas.drawBitmap(bitmap, Rect(0, bitmap.height - height, bitmap.width, bitmap.height),
                    Rect(0, top, first.width, top + height), null)
                top += height
            }
            val out = FilesUtils.genOutImageFilePath()
            FileOutputStream(out).use { image.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            out
        }.into(path, "can't splice $imagePaths")
    }

    private fun <T> Single<T>.into(data: MutableLiveData<T>, failure: String) {
        // Subscribing on io keeps decoding off the main thread, and observing on ui allows setting
        // LiveData's value.
        disposables.add(subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.ui())
            .subscribe({ data.value = it }, { Log.e("BaseVideoEditModel", failure, it) }))
    }

    override fun onCleared() {
        // Drops pending work, so no result arrives after the model is gone.
        disposables.dispose()
    }
}
