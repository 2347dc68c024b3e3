/*
 * Turns each stored Production into an Observable of its VideoInfo, fit for an RxJava mapping step
 * such as flatMap. Type 1 entries get info built from the path alone, and all others are probed
 * through VideoHelper with a big thumbnail.
 */
package mah.production.ve.ui.home

import io.reactivex.Observable
import io.reactivex.functions.Function
import mah.production.ve.core.VideoHelper
import mah.production.ve.core.VideoInfo
import mah.production.ve.repository.db.Production

object GetAllProductionFunction : Function<Production, Observable<VideoInfo>> {
  override fun apply(production: Production): Observable<VideoInfo> {
    return if (production.type == 1) {
      // Type 1 productions are not probed; their info is built from the stored path only
      Observable.fromCallable {
        VideoInfo(
            0,
            0,
            0L,
            ArrayList(),
            production.path,
            type = 1
        )
      }
    } else {
      // Converted with toObservable so both branches return the same Observable type.
      VideoHelper.getVideoInfo(production.path, 1, VideoHelper.ThumbnailSize.BIG).toObservable()
    }
  }
}
