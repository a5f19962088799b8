package unnamed;

// Alias of GameScreen9, the sbs/fom asset holder (docs/names.tsv: Assets); Assets.Sounds = GameScreen9.Sounds.
public class Assets extends GameScreen9 {
    public Assets(String bundleName) {
        super(bundleName);
    }
}
