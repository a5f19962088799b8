package unnamed;

// Alias of LocationView (docs/names.tsv: ScreenCallback, SightPanel's 4th parameter, which it only stores).
public interface ScreenCallback extends LocationView {
}
