package mah.production.ve.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mah.production.ve.R
import mah.production.ve.core.FFmpegCommand
import mah.production.ve.di.Injection
import mah.production.ve.framework.BaseActivity
import mah.production.ve.framework.secure.ValidateSign
import mah.production.ve.ui.common.ExportProDiskCache
import mah.production.ve.ui.edit.FFmpegCommandActivity
import mah.production.ve.ui.edit.GetVoiceActivity
import mah.production.ve.ui.edit.VideoBackRunActivity
import mah.production.ve.ui.edit.VideoCommonEditActivity
import mah.production.ve.ui.edit.VideoCropActivity
import mah.production.ve.ui.edit.VideoDpiActivity
import mah.production.ve.ui.edit.VideoEditActivity
import mah.production.ve.ui.edit.VideoRotateActivity
import mah.production.ve.ui.edit.VideoSpeedActivity
import mah.production.ve.ui.setting.SettingsActivity
import mah.production.ve.utils.copyTextToClipboard
import mah.production.ve.utils.TrackUtils.trackEvent

/**
 * Home screen that routes each tool card or icon to its editing activity, logs a tracking event
 * per tap, and shows a horizontal list of exported productions fed by MainViewModel.
 */
class MainActivity : BaseActivity() {

    /**
     * Built in doOnCreate from Injection and used only to obtain the view model.
     */
    private lateinit var viewModelFactory: ViewModelFactory

    /**
     * Assigned in doOnCreate; initObserver, onResume and the clear-export click all read it, so
     * they must not run before doOnCreate sets it or the lateinit access throws.
     */
    private lateinit var viewModel: MainViewModel

    /**
     * Created in initView; initObserver replaces its productions list whenever the view model
     * publishes new data.
     */
    private lateinit var exportAdapter: ExportProductionAdapter

    /**
     * Screen label passed as the second argument to every trackEvent call in this class.
     */
    private val viewName = "main_activity"

    /**
     * ValidateSign.checkPackageName runs before the base class setup, then the layout is inflated
     * and the view model is obtained through the injected factory.
     */
    override fun doOnCreate(savedInstanceState: Bundle?) {
        ValidateSign.checkPackageName()
        super.doOnCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        viewModelFactory = Injection.provideViewModelFactory(this)
        // ViewModelProviders keeps the same MainViewModel across configuration changes, so its
        // LiveData survives rotation.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(MainViewModel::class.java)
    }

    override fun initView() {
        val toolBar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // The adapter starts empty; the export list fills only once getVideoInfos emits in
        // initObserver.
        exportAdapter = ExportProductionAdapter()
        // Horizontal, non-reversed layout, so productions scroll sideways in adapter order.
        findViewById<RecyclerView>(R.id.exportRecyclerView)
            .layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.exportRecyclerView).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL).apply {
                // getDrawable can return null; the custom divider is applied only when the
                // resource resolves, otherwise the decoration keeps its default divider.
                getDrawable(R.drawable.divider_home_pro)?.let { setDrawable(it) }
            }
        )
        findViewById<RecyclerView>(R.id.exportRecyclerView).adapter = exportAdapter
        setOnClick()
    }

    /**
     * Wires every clickable control; most taps call RouteActivity.startActivity with a target
     * class and optional bundle, then record an event tagged with viewName.
     */
    private fun setOnClick() {
        findViewById<ImageView>(R.id.settings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        findViewById<CardView>(R.id.filmEditingWrapper).setOnClickListener {
            RouteActivity.startActivity(this, clazz = VideoEditActivity::class.java)
            trackEvent(this, viewName, "edit")
        }
        findViewById<CardView>(R.id.filmCropWrapper).setOnClickListener {
            RouteActivity.startActivity(this, clazz = VideoCropActivity::class.java)
            trackEvent(this, viewName, "crop")
        }
        findViewById<CardView>(R.id.filmSpliceWrapper).setOnClickListener {
            // Unlike the other cards, this passes the value 1 positionally instead of a target
            // class.
            RouteActivity.startActivity(this, 1)
            trackEvent(this, viewName, "splice")
        }
        findViewById<CardView>(R.id.filmToGifWrapper).setOnClickListener {
            val bundle = Bundle()
            // Opens the same VideoEditActivity as the editing card; only this boolean under
            // "video_to_gift" distinguishes the GIF entry.
            bundle.putBoolean("video_to_gift", true)
            RouteActivity.startActivity(this, clazz = VideoEditActivity::class.java, bundle = bundle)
            trackEvent(this, viewName, "gif")
        }
        // Records the tap only; no screen is opened.
        findViewById<CardView>(R.id.adWrapper).setOnClickListener {
            trackEvent(this, viewName, "ad")
        }

        findViewById<TextView>(R.id.feedbackTv).setOnClickListener {
            // Copies the string resource to the clipboard; this is the only click here with no
            // tracking event.
            val flock = getString(R.string.qq_flock_number)
            copyTextToClipboard(this, flock)
        }

        // Clears the on-disk export cache and then the view model's production records; the card
        // is hidden by the getDeleteAllCache observer, not here.
        findViewById<ImageView>(R.id.clearExport).setOnClickListener {
            ExportProDiskCache.delete()
            viewModel.deleteAllProduction()
        }

        // Each tool has an image and a label sharing one listener, so tapping either does the same
        // thing.
        val getVoiceListener = View.OnClickListener {
            RouteActivity.startActivity(this, clazz = GetVoiceActivity::class.java)
            trackEvent(this, viewName, "voice")
        }
        findViewById<ImageView>(R.id.getVoiceImage).setOnClickListener(getVoiceListener)
        findViewById<TextView>(R.id.getVoiceTv).setOnClickListener(getVoiceListener)
        val videoRotateListener = View.OnClickListener {
            RouteActivity.startActivity(this, clazz = VideoRotateActivity::class.java)
            trackEvent(this, viewName, "rotate")
        }
        findViewById<ImageView>(R.id.videoRotateImage).setOnClickListener(videoRotateListener)
        findViewById<TextView>(R.id.videoRotateTv).setOnClickListener(videoRotateListener)
        val videoBackRunListener = View.OnClickListener {
            RouteActivity.startActivity(this, clazz = VideoBackRunActivity::class.java)
            trackEvent(this, viewName, "back_run")
        }
        findViewById<ImageView>(R.id.backRunImage).setOnClickListener(videoBackRunListener)
        findViewById<TextView>(R.id.backRunTv).setOnClickListener(videoBackRunListener)
        val videoSpeedListener = View.OnClickListener {
            RouteActivity.startActivity(this, clazz = VideoSpeedActivity::class.java)
            trackEvent(this, viewName, "speed")
        }
        findViewById<ImageView>(R.id.videoSpeedImage).setOnClickListener(videoSpeedListener)
        findViewById<TextView>(R.id.videoSpeedTv).setOnClickListener(videoSpeedListener)
        val videoDpiListener = View.OnClickListener {
            RouteActivity.startActivity(this, clazz = VideoDpiActivity::class.java)
            trackEvent(this, viewName, "dpi")
        }
        findViewById<ImageView>(R.id.videoDpiImage).setOnClickListener(videoDpiListener)
        findViewById<TextView>(R.id.videoDpiTv).setOnClickListener(videoDpiListener)
        val ffmpegListener = View.OnClickListener {
            // Launched with a plain Intent rather than through RouteActivity.
            startActivity(Intent(this, FFmpegCommandActivity::class.java))
            trackEvent(this, viewName, "ffmpeg")
        }
        findViewById<ImageView>(R.id.ffmpegImage).setOnClickListener(ffmpegListener)
        findViewById<TextView>(R.id.ffmpegTv).setOnClickListener(ffmpegListener)
        val extractListener = View.OnClickListener {
            val bundle = Bundle()
            // VideoCommonEditActivity receives its title resource and the FFmpeg argument list
            // through the bundle, so this entry configures a generic editor.
            bundle.putInt("title_res", R.string.video_delete_voice)
            bundle.putStringArrayList("ffmpeg_command", FFmpegCommand.deleteVoice)
            RouteActivity.startActivity(this, clazz = VideoCommonEditActivity::class.java, bundle = bundle)
            trackEvent(this, viewName, "extract_image")
        }
        findViewById<ImageView>(R.id.videoDeleteVoiceImage).setOnClickListener(extractListener)
        findViewById<TextView>(R.id.videoDeleteVoiceTv).setOnClickListener(extractListener)
    }

    /**
     * Observers are tied to this activity's lifecycle, so updates arrive only while it is at least
     * started.
     */
    override fun initObserver() {
        viewModel.getVideoInfos().observe(this, Observer {
            // The list is copied into a new mutable list; the last-generated card is shown only
            // when it holds at least one item, e.g. an empty list hides it.
            exportAdapter.productions = it.toMutableList()
            findViewById<CardView>(R.id.lastGenVideoWrapper)
                .visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
        })
        // Any emission hides the card, whatever value it carries.
        viewModel.getDeleteAllCache().observe(this, Observer {
            findViewById<CardView>(R.id.lastGenVideoWrapper).visibility = View.GONE
        })
    }

    /**
     * Reloads productions each time the screen returns to the foreground, so exports made in other
     * activities appear without a restart, then asks the view model to delete cached files.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getAllProduction()
        viewModel.deleteCacheFile(this)
    }
}
