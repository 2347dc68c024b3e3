/*
 * A list screen. It loads the picked paths through VideoSpliceModel, shows them in a drag-sortable
 * RecyclerView, and on export builds one ffmpeg command per clip plus a final concat command. The
 * adapter's list is the only order source: drags change it, and export copies it. The intermediate
 * .ts files and the concat list live in the cache and are deleted only after a successful export.
 */
package mah.production.ve.ui.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import kotlinx.android.synthetic.main.activity_video_splice.*
import mah.production.ve.R
import mah.production.ve.core.VideoInfo
import mah.production.ve.repository.db.Production
import mah.production.ve.ui.common.BaseVideoActivity
import mah.production.ve.utils.FilesUtils
import java.io.File

/** Joins the picked clips into one video in the list's order; long press and drag to move a clip. */
class VideoSpliceActivity : BaseVideoActivity() {
    private lateinit var viewModel: VideoSpliceModel
    private val dragDropManager = RecyclerViewDragDropManager()
    val adapter = VideoSpliceAdapter()
    /**
     * Files of the latest export; each new export clears the list before refilling it.
     */
    private val cacheFiles = ArrayList<File>()

    override fun doOnCreate(savedInstanceState: Bundle?) {
        super.doOnCreate(savedInstanceState)
        setContentView(R.layout.activity_video_splice)
        viewModel = ViewModelProviders.of(this).get(VideoSpliceModel::class.java)
    }

    override fun initView() {
        initActionBar(R.string.title_video_splice)
        // A drag begins only on a long press; a plain move scrolls the list.
        dragDropManager.setInitiateOnLongPress(true)
        dragDropManager.setInitiateOnMove(false)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The RecyclerView gets the manager's wrapper around the adapter, which is how drag moves
        // reach onMoveItem.
        recyclerView.adapter = dragDropManager.createWrappedAdapter(adapter)
        dragDropManager.attachRecyclerView(recyclerView)
    }

    override fun initObserver() {
        viewModel.videoInfos.observe(this, Observer {
            // Each delivery replaces the whole list and rebinds every row.
            adapter.run { videos.clear(); videos.addAll(it); notifyDataSetChanged() }
            progressBar.visibility = View.GONE
        })
    }

    override fun initLoad() {
        viewModel.getVideoInfos(intent.getStringArrayListExtra(KEY_VIDEO_PATHS).orEmpty())
    }

    /** Each clip becomes a .ts of the first clip's size (fitted, black bars around); the .ts files are joined. */
    override fun exportVideo() {
        val videos = ArrayList(adapter.videos)
        if (videos.isEmpty()) return
        // The first clip's size, made even, is every clip's target; for example, 1281x721 becomes
        // 1280x720.
        val w = videos[0].width / 2 * 2
        val h = videos[0].height / 2 * 2
        // Scales each clip to fit inside w by h with its shape kept, pads it centered to exactly w
        // by h, and sets square pixels, so every part matches.
        val fit = "scale=$w:$h:force_original_aspect_ratio=decrease,pad=$w:$h:(ow-iw)/2:(oh-ih)/2,setsar=1"
        // Names made in the same millisecond are equal, so each .ts gets its index too.
        val tsPaths = videos.indices.map { FilesUtils.genOutVideoCacheTsPath(this).replace(".ts", "-$it.ts") }
        val filesTxt = FilesUtils.genOutVideoCacheFilesTxt(this)
        // Uses the concat demuxer's list format, one file line per clip. A quote in a path is
        // closed, escaped and reopened; for example, a'b becomes 'a'\''b'.
        filesTxt.writeText(tsPaths.joinToString("\n") { "file '${it.replace("'", "'\\''")}'" })
        cacheFiles.clear()
        cacheFiles += tsPaths.map { File(it) } + filesTxt
        val outVideoPath = FilesUtils.genOutVideoFilePath()
        // Every clip is re-encoded to the same codec, pixel format, sample rate and channel count,
        // because the final step copies streams. -safe 0 lets the list hold absolute paths, and
        // aac_adtstoasc converts the MPEG-TS audio headers for the output.
        val commands = videos.mapIndexed { i, video ->
            listOf("ffmpeg", "-y", "-i", video.videoPath, "-vf", fit, "-pix_fmt", "yuv420p", "-c:v", "libx264",
                "-preset", "ultrafast", "-c:a", "aac", "-ar", "44100", "-ac", "2", "-f", "mpegts", tsPaths[i])
        } + listOf(listOf("ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", filesTxt.absolutePath,
            "-c", "copy", "-bsf:a", "aac_adtstoasc", outVideoPath))
        // The expected length is the sum of the clip durations; the first clip's info goes with
        // it.
        exportWithFFmpeg(commands, outVideoPath, videos.sumOf { it.duration }, videos[0])
    }

    override fun exportSuccess(production: Production) {
        // Only success deletes them, so a failed run leaves them in the cache.
        cacheFiles.forEach { it.delete() }
        super.exportSuccess(production)
    }

    override fun onPause() {
        // Ends a drag in progress before the screen loses focus.
        dragDropManager.cancelDrag()
        super.onPause()
    }

    override fun onDestroy() {
        // Frees the manager's hold on the RecyclerView.
        dragDropManager.release()
        super.onDestroy()
    }

    class VideoSpliceAdapter : RecyclerView.Adapter<VideoHolder>(), DraggableItemAdapter<VideoHolder> {
        val videos = ArrayList<VideoInfo>()

        init {
            // Stable ids let the drag manager follow a row while it moves.
            setHasStableIds(true)
        }

        override fun getItemCount() = videos.size

        /**
         * Ids come from object identity, so the same path picked twice still gives two rows.
         */
        override fun getItemId(position: Int) = System.identityHashCode(videos[position]).toLong()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video_splice, parent, false))

        override fun onBindViewHolder(holder: VideoHolder, position: Int) = holder.render(videos[position], position)

        override fun onCheckCanStartDrag(holder: VideoHolder, position: Int, x: Int, y: Int) = true

        /**
         * Null lets a clip be dropped anywhere in the list.
         */
        override fun onGetItemDraggableRange(holder: VideoHolder, position: Int): ItemDraggableRange? = null

        override fun onMoveItem(fromPosition: Int, toPosition: Int) {
            if (fromPosition == toPosition) return
            // Removes, then inserts at the target index; for example, moving 0 to 2 in [a,b,c]
            // gives [b,c,a].
            videos.add(toPosition, videos.removeAt(fromPosition))
        }

        override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int) = true

        override fun onItemDragStarted(position: Int) = notifyDataSetChanged()

        // The labels are positions, so every row is bound again after a move.
        override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) = notifyDataSetChanged()
    }

    companion object {
        private const val KEY_VIDEO_PATHS = "video_paths"

        /**
         * The paths travel as a string array list extra, which initLoad reads back.
         */
        fun startActivity(context: Context, videoPaths: ArrayList<String>) =
            context.startActivity(Intent(context, VideoSpliceActivity::class.java).putStringArrayListExtra(KEY_VIDEO_PATHS, videoPaths))
    }
}
