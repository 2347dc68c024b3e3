/*
 * Opens a video full screen under a controller built from separate components. With ACTION_VIEW
 * the address comes from the intent data, otherwise from the "video_path" extra. The shown title
 * is the decoded text after the last slash. onCreate sets the URL, attaches a
 * StandardVideoController with back, battery, rotate, title, prepare and completion components,
 * enters full screen and starts playback. onPause, onResume and onDestroy forward pause, resume
 * and release to the same VideoView, which is found through the id cache.
 */
package mah.production.ve.ui.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videoplayer.player.VideoView;

import java.util.HashMap;

import mah.production.ve.framework.BaseActivity;
import player.ui.controller.component.BackButtonView;
import player.ui.controller.component.BatteryView;
import player.ui.controller.component.PrepareView;
import player.ui.controller.component.RotateButton;
import player.ui.controller.component.RotateClickListener;

import mah.production.ve.R;

public final class PlayerActivity extends BaseActivity {

    public String videoPath;
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uri link open with "android.intent.action.VIEW" redirect us to this Activity
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Intent viewIntent = getIntent();
            // When getData() is null, String.valueOf gives the text "null", so on this branch
            // videoPath is never a null reference.
            videoPath = String.valueOf(viewIntent != null ? viewIntent.getData() : null);
        } else {
            // Unlike the view branch, this can leave videoPath null when the extra is absent.
            videoPath = getIntent().getStringExtra("video_path");
        }
        setContentView(R.layout.activity_player);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                                         View.SYSTEM_UI_FLAG_IMMERSIVE |
                                                         View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                         View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                                         View.SYSTEM_UI_FLAG_FULLSCREEN);


        ((VideoView) findCachedViewById(R.id.videoView)).setUrl(videoPath);
        // init controller
        StandardVideoController controller = new StandardVideoController(this);
        // Percent escapes are decoded before the split, so a path ending in "my%20clip.mp4" gives
        // the title "my clip.mp4".
        String uriPath = Uri.decode(videoPath);
        int index = uriPath.lastIndexOf("/");
        String title;
        // With no slash the title is empty. For "/videos/a.mp4" the index is 7 and the title is
        // "a.mp4", while a trailing slash yields an empty title because the substring starts at
        // the end.
        if (index == -1) {
            title = "";
        } else {
            title = uriPath.substring(index + 1, uriPath.length());
        }

        // controllers   =============================================================================
        BackButtonView backButton = new BackButtonView(this); // back button
        BatteryView batteryView = new BatteryView(this); // battery info
        RotateButton rotateButton = new RotateButton(this); // rotate
        // The listener is given the button it is attached to.
        rotateButton.setOnClickListener(new RotateClickListener(rotateButton));
        TitleView titleView = new TitleView(this); // video title
        titleView.setTitle(title);
        controller.addControlComponent(backButton, batteryView, rotateButton, titleView);

        PrepareView prepareView = new PrepareView(this);
        prepareView.isPrepareView = false;
        controller.addControlComponent(prepareView);

        controller.addControlComponent(new CompleteView(this)); // completion view

        controller.setCanChangePosition(true);
        controller.setEnableOrientation(true); // 螢幕旋轉

        ((VideoView) findCachedViewById(R.id.videoView)).setVideoController(controller);
        ((VideoView) findCachedViewById(R.id.videoView)).startFullScreen();
        ((VideoView) findCachedViewById(R.id.videoView)).start();

    }

    // Looks a view up once and keeps it for later calls
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    // hand the back key on when the video view does not consume it
    @Override
    public void onBackPressed() {
        // Only when the video view reports that it did not consume the key does the fallback run;
        // super.onBackPressed is not called here, so this method never finishes the activity by
        // itself.
        if (!((VideoView) findCachedViewById(R.id.videoView)).onBackPressed()) {
            BackPressFallback.handle();
        }
    }

    @Override
    public void onPause() {
        // Playback pauses whenever the activity leaves the foreground, and onResume resumes the
        // same cached view.
        super.onPause();
        ((VideoView) findCachedViewById(R.id.videoView)).pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VideoView) findCachedViewById(R.id.videoView)).resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((VideoView) findCachedViewById(R.id.videoView)).release();
    }
}
