package unnamed;

// Alias of AuraScreen3 (docs/names.tsv: MissionScreen), the screen the reward mode returns to.
public class MissionScreen extends AuraScreen3 {
    public MissionScreen(ScreenManager game, String source) {
        super(game, source);
    }

    public MissionScreen(ScreenManager game, String source, int request) {
        super(game, source, request);
    }
}
