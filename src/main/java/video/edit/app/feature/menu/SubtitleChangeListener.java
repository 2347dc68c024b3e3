/*
 * The callbacks SubtitleMenuItem sends, each tagged with its current subtitleId.
 */
package video.edit.app.feature.menu;

/** The subtitle menu's edits of subtitle id, -1 for none. */
public interface SubtitleChangeListener {
    void onSubtitleChanged(int id, String subtitle);

    /** textColor is a colour resource. */
    void onColorChanged(int id, int textColor);

    void onFontChanged(int id, String fontPath);
}
