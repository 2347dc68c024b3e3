package player.ui.controller.component;

import android.content.Context;

import androidx.annotation.NonNull;

/** DKPlayer's end-of-video view with its replay button. */
public class CompleteView extends xyz.doikki.videocontroller.component.CompleteView {
    public CompleteView(@NonNull Context context) {
        super(context);
    }
}
