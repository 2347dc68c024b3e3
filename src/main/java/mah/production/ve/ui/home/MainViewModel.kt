/*
 * Backs the home screen with three jobs run on the io scheduler: loading the production list,
 * clearing the tool screens' cache files and deleting every production record. Results reach the
 * screen through two LiveData fields exposed by getters. The shared CompositeDisposable is
 * disposed when the model is cleared, which drops any work still running.
 */
package mah.production.ve.ui.home

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import mah.production.ve.core.VideoInfo
import mah.production.ve.framework.rxjava.RxSchedulers
import mah.production.ve.repository.db.ProDatabase
import java.io.File

/** The home screen's exported productions, read from ProDatabase off the main thread. */
class MainViewModel : ViewModel() {
    private val videoInfos = MutableLiveData<List<VideoInfo>>()
    private val deleteAllCache = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    fun getVideoInfos(): LiveData<List<VideoInfo>> = videoInfos

    /** Gets a value each time every production has been deleted. */
    fun getDeleteAllCache(): LiveData<Boolean> = deleteAllCache

    /** Newest first, leaving out a production whose file is gone or unreadable (a video with no frame). */
    fun getAllProduction() {
        // Records are converted one at a time, so the query's order is kept. A record whose
        // conversion fails is dropped instead of failing the list, and a type of 1 is kept even
        // with an empty bitmap. A failing query is logged and leaves the list unchanged.
        disposables.add(
            Observable.fromCallable { ProDatabase.queryAllPro() }
                .flatMapIterable { it }
                .filter { File(it.path).isFile }
                .concatMap { GetAllProductionFunction.apply(it).onErrorResumeNext(Observable.empty()) }
                .filter { it.type == 1 || it.bitmap.isNotEmpty() }
                .toList()
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.ui())
                .subscribe({ videoInfos.value = it }, { Log.e("MainViewModel", "can't read productions", it) })
        )
    }

    /** The tool screens' working files in the external cache (FilesUtils' names). */
    fun deleteCacheFile(context: Context) {
        // Without an external cache there is nothing to clean.
        val cacheDir = context.externalCacheDir ?: return
        disposables.add(
            Completable.fromAction {
                // Only plain files with the two prefixes are deleted; listFiles gives null when
                // the directory can't be read, hence the ?.
                cacheDir.listFiles { file -> file.isFile && (file.name.startsWith("SC-") || file.name.startsWith("files_")) }
                    ?.forEach { it.delete() }
            }.subscribeOn(RxSchedulers.io()).subscribe({}, { Log.e("MainViewModel", "can't clean $cacheDir", it) })
        )
    }

    /** Deletes every production's record; the list empties and getDeleteAllCache tells it. */
    fun deleteAllProduction() {
        disposables.add(
            Completable.fromAction { ProDatabase.queryAllPro().forEach { ProDatabase.deletePro(it) } }
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.ui())
                .subscribe({
                    // The list is cleared directly instead of being reloaded.
                    videoInfos.value = emptyList()
                    deleteAllCache.value = true
                }, { Log.e("MainViewModel", "can't delete productions", it) })
        )
    }

    override fun onCleared() {
        // Disposing here stops results from reaching LiveData after the screen is gone.
        disposables.dispose()
    }
}
