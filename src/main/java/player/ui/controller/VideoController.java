package player.ui.controller;

import android.content.Context;

import androidx.annotation.NonNull;

import xyz.doikki.videocontroller.StandardVideoController;

/** The player screen's controller: DKPlayer's standard one, given its components by the screen. */
public class VideoController extends StandardVideoController {
    public VideoController(@NonNull Context context) {
        super(context);
    }
}
