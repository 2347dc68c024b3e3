package video.edit.app.feature.menu;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A View.OnClickListener that hands the clicked view to a Kotlin function. */
public final class ClickListenerWrapper implements View.OnClickListener {
    private final Function1<View, Unit> function;

    public ClickListenerWrapper(Function1<View, Unit> function) {
        this.function = function;
    }

    @Override
    public void onClick(View view) {
        function.invoke(view);
    }
}
