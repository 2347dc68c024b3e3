/*
 * Acts as a screen with no layout that routes between pickers. It reads an action code and an
 * optional target class from its starting intent, checks that storage read and write permissions
 * are granted, and then opens the Matisse picker set up for that action. The pick comes back in
 * onActivityResult. There it either starts the next screen with the chosen path or paths or, for
 * audio, sets a result that carries a file Uri, and then the activity finishes. Callers enter
 * through the companion startActivity, which packs the extras this class reads.
 */
package mah.production.ve.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import mah.production.ve.R
import mah.production.ve.framework.BaseActivity
import mah.production.ve.ui.edit.VideoSpliceActivity
import mah.production.ve.utils.GlideEngine
import java.io.File

/**
 * 视频选择 & 路由中转
 */
class RouteActivity : BaseActivity() {

    /**
     * Holds one of the ACTION_ constants. A value of -1 means the intent had no action extra, and
     * handleAction rejects it.
     */
    private var action: Int = -1
    /**
     * This is the screen opened after a single video is chosen for editing. It is null when the
     * extra is absent or is not a Class.
     */
    private var targetClass: Class<out Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        action = intent.getIntExtra(KEY_ACTION, -1)
        @Suppress("UNCHECKED_CAST")
        targetClass = intent.getSerializableExtra(KEY_TARGET_CLASS) as? Class<out Any>

        //check storage write permission and read permission
        if (isPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
            isPermissionGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            // Both permissions are already held, so the picker opens at once. Otherwise
            // handleAction waits for onRequestPermissionsResult.
            handleAction()
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE
                ), PERMISSIONS_REQUEST_WRITE_READ_STORAGE
            )
        }
    }

    private fun handleAction(){
        // Each branch passes its own request code to forResult so onActivityResult can tell which
        // picker returned. One video uses 1, up to 10 videos use 2, and one audio file uses 3.
        when(action) {
            ACTION_VIDEO_EDIT ->{
                Matisse.from(this).apply {
                    choose(MimeType.ofVideo()).countable(true).maxSelectable(1).restrictOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    ).imageEngine(GlideEngine())
                        .theme(R.style.Matisse_Dracula)
                        .showSingleMediaType(true)
                        .forResult(REQUEST_CODE_SELECT_VIDEO)
                }
            }
            ACTION_VIDEO_SPLICE ->{
                Matisse.from(this).apply {
                    choose(MimeType.ofVideo()).countable(true).maxSelectable(10).restrictOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    ).imageEngine(GlideEngine())
                        .theme(R.style.Matisse_Dracula)
                        .showSingleMediaType(true)
                        .forResult(REQUEST_CODE_SELECT_MULTIPLE_VIDEO)
                }
            }
            ACTION_AUDIO_PICK -> Matisse.from(this).choose(MimeType.ofAudio()).maxSelectable(1).imageEngine(GlideEngine())
                .theme(R.style.Matisse_Dracula).forResult(REQUEST_CODE_SELECT_AUDIO)
            else ->{
                throw RuntimeException("not support action")
            }
        }

    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any entry that is not PERMISSION_GRANTED closes the screen. An empty grantResults array
        // leaves permissionDenied false, so the picker still opens. Results for any other request
        // code also finish the activity.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_READ_STORAGE) {
            var permissionDenied = false
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true
                    break
                }
            }
            if (permissionDenied) {
                finish()
            } else {
                handleAction()
            }
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick closes the router without starting anything or setting a
        // result.
        if (resultCode != RESULT_OK) {
            finish()
            return
        }

        when (requestCode) {
            REQUEST_CODE_SELECT_VIDEO -> {
                // Only the first path is read, since this picker allows one selection.
                val selectVideoPath = Matisse.obtainPathResult(data)[0]
                if (selectVideoPath.isNotEmpty()) {
                    when (action) {
                        ACTION_VIDEO_EDIT -> {
                            // The activity's own starting intent is reused with its class changed.
                            // The action, the target class and any bundle extras from the
                            // companion startActivity therefore travel on to the target, along
                            // with video_path.
                            startActivity(intent.setClass(this, targetClass!!).putExtra("video_path", selectVideoPath))
                        }
                        else -> {
                            throw RuntimeException("not support action")
                        }
                    }
                }
            }

            REQUEST_CODE_SELECT_MULTIPLE_VIDEO -> {
                when (action) {
                    ACTION_VIDEO_SPLICE ->{
                        val selectVideoPaths =Matisse.obtainPathResult(data)
                        if (selectVideoPaths.isNotEmpty()) {
                            // All picked paths are passed to VideoSpliceActivity as an ArrayList.
                            VideoSpliceActivity.startActivity(this, ArrayList(selectVideoPaths))
                        }
                    }
                    else ->{
                        throw RuntimeException("not support action")
                    }
                }
            }
            // The caller reads the picked audio as a file Uri.
            REQUEST_CODE_SELECT_AUDIO -> setResult(RESULT_OK, Intent().putExtra(KEY_RESULT_FILE_PATH,
                Uri.fromFile(File(Matisse.obtainPathResult(data)[0])).toString()))
        }
        // Every branch that does not throw reaches this line, so the router does not stay open
        // behind the next screen or after setting the audio result.
        finish()
    }

    private fun getVideoPath(data: Intent?): String? {
        val videoUri = data?.data
        if (videoUri != null) {
            return getVideoPathFromUri(videoUri)
        }
        return null
    }

    @SuppressLint("Range")
    private fun getVideoPathFromUri(uri: Uri): String {
        var videoPath = ""
        val cursor = contentResolver.query(uri, null, null, null, null)
        cursor?.apply {
            if (moveToFirst()) {
                videoPath = getString(getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
            }
            close()
        }
        return videoPath
    }


    companion object {
        private const val PERMISSIONS_REQUEST_WRITE_READ_STORAGE = 10

        private const val REQUEST_CODE_SELECT_VIDEO = 1
        private const val REQUEST_CODE_SELECT_MULTIPLE_VIDEO = 2
        private const val REQUEST_CODE_SELECT_AUDIO = 3

        private const val KEY_ACTION = "route_type_key"
        private const val KEY_TARGET_CLASS = "target_class"
        const val ACTION_VIDEO_EDIT = 0
        const val ACTION_VIDEO_SPLICE = 1
        const val ACTION_AUDIO_PICK = 4
        const val KEY_RESULT_FILE_PATH = "result_file_path"

        /**
         * type selects the picker flow, and clazz is used only by ACTION_VIDEO_EDIT. The extras in
         * bundle are merged into the same intent and later forwarded to that class.
         */
        fun startActivity(context: Context, type: Int = ACTION_VIDEO_EDIT, clazz: Class<out Any>? = null, bundle: Bundle? = null){
            context.startActivity(
                Intent(context, RouteActivity::class.java)
                    .putExtra(KEY_ACTION, type)
                    .putExtra(KEY_TARGET_CLASS, clazz)
                    .apply { bundle?.let { putExtras(bundle) } }
            )
        }
    }

}
