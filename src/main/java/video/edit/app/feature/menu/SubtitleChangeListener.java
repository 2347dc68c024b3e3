package video.edit.app.feature.menu;

/** The subtitle menu's edits of subtitle id; id is -1 when no subtitle is being edited. */
public interface SubtitleChangeListener {
    void onSubtitleChanged(int id, String subtitle);

    /** textColor is a colour resource. */
    void onColorChanged(int id, int textColor);

    void onFontChanged(int id, String fontPath);
}
