package player.ui.controller.component;

import android.content.Context;

import androidx.annotation.NonNull;

/** DKPlayer's title bar (title, time, battery, back), shown in full screen. */
public class TitleView extends xyz.doikki.videocontroller.component.TitleView {
    public TitleView(@NonNull Context context) {
        super(context);
    }
}
