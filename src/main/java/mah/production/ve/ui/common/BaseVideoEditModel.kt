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

    /**
     * Writes one JPEG of the first image in full and, under it, the bottom spliceHeight rows of
     * each other image (the strips the splice screen leaves visible); path gets it.
     */
    fun spliceImage(imagePaths: List<String>, spliceHeight: Int) {
        disposables.add(
            Single.fromCallable {
                val bitmaps = imagePaths.map { BitmapFactory.decodeFile(it) ?: error("can't read $it") }
                val first = bitmaps[0]
                val strips = bitmaps.drop(1).map { it to spliceHeight.coerceIn(0, it.height) }
                val image = Bitmap.createBitmap(first.width, first.height + strips.sumOf { it.second }, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(image)
                canvas.drawBitmap(first, 0f, 0f, null)
                var top = first.height
                for ((bitmap, height) in strips) {
                    canvas.drawBitmap(bitmap, Rect(0, bitmap.height - height, bitmap.width, bitmap.height),
                        Rect(0, top, first.width, top + height), null)
                    top += height
                }
                val out = FilesUtils.genOutImageFilePath()
                FileOutputStream(out).use { image.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                out
            }
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.ui())
                .subscribe({ path.value = it }, { Log.e("BaseVideoEditModel", "can't splice $imagePaths", it) })
        )
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
