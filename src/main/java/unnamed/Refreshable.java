package unnamed;

/**
 * A view that SightPanel (the sight image manager) refreshes when it has deleted, renamed or
 * saved a sight's image: the sight picker rebuilds its list, the sight editor reloads the photo,
 * the title editor closes back to the editor.
 */
public interface Refreshable {
    void refresh();
}
