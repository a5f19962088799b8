package unnamed;

/**
 * A shader drawing laid over a menu panel (a chart, a progress ring). The menu screen draws the
 * active one each frame while it is dirty; dialogs clear it while they cover the panel and set it
 * back afterwards.
 */
public interface PanelController {
    void draw();

    boolean isDirty();

    void clearDirty();

    void setDirty(boolean dirty);

    // The music-player names CertificateDialog calls (docs/names.tsv PanelController line).
    default boolean saveState() { return isDirty(); }
    default void pause() { clearDirty(); }
    default void restoreState(boolean dirty) { setDirty(dirty); }
    // SightHolder's names (docs/names.tsv PanelController line): isPlaying = isDirty, resume(b) = setDirty(b).
    default boolean isPlaying() { return isDirty(); }
    default void resume(boolean dirty) { setDirty(dirty); }
}
