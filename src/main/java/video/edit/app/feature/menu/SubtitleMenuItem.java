/*
 * Builds the subtitle menu when it is inflated: an EditText, a row of colour swatches from COLORS,
 * and a sample for each font file Android can open. Every callback carries subtitleId as it stands
 * at the moment of the edit or click, so edit is the way to point the menu at another subtitle.
 * Deselecting also hides the soft keyboard, using the plugin's activity.
 */
package video.edit.app.feature.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mah.production.ve.R;
import mah.production.ve.plugin.menu.VideoEditMenuPlugin;

/** The subtitle menu: subtitleId's text, a row of colours, a row of fonts; edits go to subtitleChangeListener. */
public final class SubtitleMenuItem extends MenuItem implements TextWatcher {
    /**
     * Colour resources in swatch order; onColorChanged receives the resource id itself, not a
     * colour value.
     */
    private static final int[] COLORS = {R.color.subtitle_white, R.color.subtitle_yellow, R.color.subtitle_red,
            R.color.subtitle_green, R.color.subtitle_blue, R.color.subtitle_black};

    public SubtitleChangeListener subtitleChangeListener;
    /**
     * Stays -1 until edit is called, and callbacks are still sent with it.
     */
    public int subtitleId = -1;
    private final VideoEditMenuPlugin plugin;
    private EditText editText;

    public SubtitleMenuItem(VideoEditMenuPlugin.MenuTab tab, View tabView, ViewStub viewStub, VideoEditMenuPlugin plugin) {
        super(tab, tabView, viewStub);
        this.plugin = plugin;
    }

    /** Edits subtitle id (-1 for none), whose text is text. */
    public void edit(int id, CharSequence text) {
        // The id is set before setText, so the afterTextChanged that setText fires already reports
        // the new id.
        subtitleId = id;
        // Before the first inflation there is no EditText, so only the id is kept and the text is
        // not stored anywhere.
        if (editText != null) {
            editText.setText(text);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first, so on a first call the menu and editText already exist when the
        // keyboard check runs.
        super.setSelected(selected);
        if (!selected && editText != null && plugin.getActivity() != null) {
            InputMethodManager keyboard = (InputMethodManager) plugin.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onMenuInflated(View menuView) {
        Context context = menuView.getContext();
        // 32 dp in pixels, truncated: 64 at density 2, 84 at density 2.625. It is the swatch side,
        // and a quarter of it is used for margins and padding.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        editText = menuView.findViewById(R.id.subtitleEdit);
        editText.addTextChangedListener(this);

        ViewGroup colors = menuView.findViewById(R.id.subtitleColors);
        for (int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(ContextCompat.getColor(context, color));
            // The lambda captures this iteration's color, so each swatch reports its own resource.
            swatch.setOnClickListener(v -> {
                if (subtitleChangeListener != null) {
                    subtitleChangeListener.onColorChanged(subtitleId, color);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // A quarter of size goes between swatches, for example 16 px at density 2.
            params.setMarginEnd(size / 4);
            colors.addView(swatch, params);
        }

        ViewGroup fonts = menuView.findViewById(R.id.subtitleFonts);
        for (File file : fontFiles()) {
            String path = file.getAbsolutePath();
            Typeface typeface;
            // Opening each file both checks it and gives the sample its own face; a file that
            // fails is left out of the row.
            try {
                typeface = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                continue; // not a font Android reads
            }
            TextView font = new TextView(context);
            // Only the last extension is removed: Bold.ttf shows as Bold, and my.font.otf shows as
            // my.font.
            font.setText(file.getName().replaceFirst("\\.[^.]*$", ""));
            font.setTextColor(0xFFFFFFFF);
            font.setGravity(Gravity.CENTER_VERTICAL);
            font.setTypeface(typeface);
            font.setPadding(size / 4, 0, size / 4, 0);
            font.setOnClickListener(v -> {
                if (subtitleChangeListener != null) {
                    // The absolute path is sent rather than the Typeface.
                    subtitleChangeListener.onFontChanged(subtitleId, path);
                }
            });
            // Samples fill the row's height, and each is as wide as its text.
            fonts.addView(font, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** The user's fonts (external storage's Fonts), then the system's, each sorted by name. */
    private static List<File> fontFiles() {
        List<File> fonts = new ArrayList<>();
        // User fonts are listed before system fonts, so they take the first places in the fonts
        // row.
        for (File dir : new File[]{new File(Environment.getExternalStorageDirectory(), "Fonts"),
                new File(Environment.getRootDirectory(), "fonts")}) {
            // The suffix match is case-sensitive, so only lower-case .ttf and .otf names are
            // listed.
            File[] files = dir.listFiles((parent, name) -> name.endsWith(".ttf") || name.endsWith(".otf"));
            // listFiles returns null for a missing or unreadable directory; that directory then
            // adds nothing.
            if (files != null) {
                // File compares by path, so within one directory this sorts by name.
                Arrays.sort(files);
                fonts.addAll(Arrays.asList(files));
            }
        }
        return fonts;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Sent after every change, including the setText in edit, so the listener also hears the
        // text that was loaded.
        if (subtitleChangeListener != null) {
            subtitleChangeListener.onSubtitleChanged(subtitleId, s.toString());
        }
    }
}
