package unnamed;

/**
 * A view that SightPanel (the sight image manager) refreshes when it has deleted, renamed or
 * saved a sight's image: the sight picker rebuilds its list, the sight editor reloads the photo,
 * the title editor closes back to the editor.
 */
public interface Refreshable {
    void refresh();

    // refresh() under the names the implementers declare it by (each implements refresh() by
    // calling its own): SightPickerTable, SightEditor, SightTitleEditor2.
    default void rebuild() { refresh(); }
    default void refreshPhoto() { refresh(); }
    default void closeEditor() { refresh(); }
    default void refreshBackground() { refresh(); }
}
