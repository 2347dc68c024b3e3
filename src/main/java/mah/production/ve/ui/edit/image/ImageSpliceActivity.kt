/*
 * Lets the user stack a list of images vertically with an adjustable overlap, then asks the view
 * model to splice them at that overlap and opens the result. doOnCreate reads the paths and view
 * model. initView loads the first image to size a starting gap, adds one ImageView per path, and
 * wires four buttons that rewrite every child's top margin from the shared spacing field. A
 * global-layout listener replaces the bitmap-based gap with one based on the laid-out view height.
 * exportVideo converts the on-screen gap back to bitmap pixels, and initObserver handles each path
 * the view model publishes, then closes the screen.
 */
package mah.production.ve.ui.edit.image

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.children
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_image_splice.*

import mah.production.ve.R
import mah.production.ve.repository.db.ProDatabase
import mah.production.ve.repository.db.Production
import mah.production.ve.ui.common.BaseVideoActivity
import mah.production.ve.ui.common.BaseVideoEditModel
import mah.production.ve.ui.common.BigImageViewActivity

class ImageSpliceActivity : BaseVideoActivity() {
    override fun doOnCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_image_splice)
        initActionBar(R.string.splice_image)
        // The extra key must match the one written by start in the companion object.
        imagePaths = intent.getStringArrayListExtra("image_path")
        viewModel = ViewModelProviders.of(this).get(BaseVideoEditModel::class.java)
    }

    override fun initObserver() {
        // Each published path is registered with the media scanner if the file exists, stored as a
        // Production and shown full screen; finish then removes this editor from the back stack.
        viewModel.path.observe(this@ImageSpliceActivity) {
            // Let the media scanner pick up the spliced image
            if (File(it).exists()) {
                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                scanIntent.data = Uri.fromFile(File(it))
                baseContext.sendBroadcast(scanIntent)
            }
            ProDatabase.insertPro(Production(path = it, type = 2))
            BigImageViewActivity.start(this@ImageSpliceActivity, it)
            finish()
        }
    }

    /**
     * Because images are added in reverse, the last child holds image 0, and its measured size
     * drives the gap. While its height is still zero the listener does nothing and stays
     * registered, so the overlay reset runs on the first layout that yields a real height.
     */
    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (imageWrapper.childCount > 0) {
                childWidth = imageWrapper.getChildAt(imageWrapper.childCount - 1).width
                childHeight = imageWrapper.getChildAt(imageWrapper.childCount - 1).height
                if (childHeight != 0) {
                    baseSpacing = childHeight * 0.25
                    overlay.performClick()
                    if (imageWrapper.childCount > 0) {
                        imageWrapper.getChildAt(0).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        }
    }
    private lateinit var imagePaths: ArrayList<String>
    private lateinit var viewModel: BaseVideoEditModel
    /**
     * Pixels added to or removed from each gap per press of add or less.
     */
    private val stepSize = 10

    private var baseSpacing = 100.0

    /**
     * Current gap in view pixels between the tops of consecutive images; image i sits at i *
     * spacing.
     */
    private var spacing = 0

    private var childWidth = 0
    private var childHeight = 0
    override fun initView() {
        Glide.with(this)
            .load(imagePaths[0])
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    val firstFrameHeight = resource.toBitmap().height
                    // The starting overlap is a quarter of the first image's height: of its bitmap
                    // until it is laid out, then of its view.
                    baseSpacing = firstFrameHeight * 0.25
                    spacing = baseSpacing.toInt()
                    // Add the last image first so the first image ends up drawn on top
                    for (index in imagePaths.size - 1 downTo 0) {
                        val imgPath = imagePaths[index]
                        val lp = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        // The image index sets the offset: with spacing 100, images 0, 1 and 2 get
                        // top margins 0, 100 and 200.
                        lp.setMargins(0, index * spacing,0,0)
                        val img = ImageView(this@ImageSpliceActivity)
                        img.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        imageWrapper.addView(img, lp)
                        Glide.with(this@ImageSpliceActivity)
                            .load(imgPath)
                            .into(img)
                        if (index == 0) {
                            img.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                        }
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        // Child c holds image size - 1 - c, so each margin moves by that image's index times
        // stepSize and the gaps stay even: with three images at 0, 100 and 200, one press gives 0,
        // 90 and 180.
        less.setOnClickListener {
            imageWrapper.children.forEachIndexed { index, view ->
                val lp = view.layoutParams as FrameLayout.LayoutParams
                lp.setMargins(0, lp.topMargin - (imagePaths.size - index - 1) * stepSize,0,0)
                view.layoutParams = lp
            }
            spacing -= stepSize
        }
        // Mirror of less: margins grow in proportion to each image's index, so every gap widens by
        // stepSize.
        add.setOnClickListener {
            imageWrapper.children.forEachIndexed { index, view ->
                val lp = view.layoutParams as FrameLayout.LayoutParams
                lp.setMargins(0, (imagePaths.size - index - 1) * stepSize + lp.topMargin,0,0)
                view.layoutParams = lp
            }
            spacing += stepSize
        }
        // Resets the gap to baseSpacing and recomputes every margin from scratch rather than
        // adjusting the current ones; the layout listener triggers this once the view height is
        // known.
        overlay.setOnClickListener {
            spacing = baseSpacing.toInt()
            imageWrapper.children.forEachIndexed { index, view ->
                val lp = view.layoutParams as FrameLayout.LayoutParams
                lp.setMargins(0, (imagePaths.size - index - 1) * spacing,0,0)
                view.layoutParams = lp
            }
        }
        // Sets the gap to the displayed height of image 0, so the images sit end to end; before
        // layout has measured it, childHeight is 0 and all images stack at the top.
        tile.setOnClickListener {
            spacing = childHeight
            imageWrapper.children.forEachIndexed { index, view ->
                val lp = view.layoutParams as FrameLayout.LayoutParams
                lp.setMargins(0, (imagePaths.size - index - 1) * spacing,0,0)
                view.layoutParams = lp
            }
        }
    }

    override fun exportVideo() {
        Glide.with(this)
            .load(imagePaths[0])
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    val firstFrameHeight = resource.toBitmap().height
                    // The gap is in on-screen pixels, so it is divided by the displayed height (or
                    // the bitmap height before layout) and rescaled to the bitmap. A 2000 px
                    // bitmap shown 500 px tall with spacing 125 gives a scale of 0.25 and a splice
                    // height of 500.
                    val scale = spacing.toFloat() / (if (childHeight > 0) childHeight else firstFrameHeight)
                    val spliceHeight = firstFrameHeight * scale
                    viewModel.spliceImage(imagePaths, spliceHeight.toInt())
                }
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    companion object {
        /**
         * The list is copied into an ArrayList because putStringArrayListExtra takes that type.
         */
        fun start(context: Context,
                  imagePaths: List<String>) {
            context.startActivity(Intent(context, ImageSpliceActivity::class.java)
                .putStringArrayListExtra("image_path", ArrayList(imagePaths))
            )
        }
    }
}
