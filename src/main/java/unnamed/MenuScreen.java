package unnamed;

// Alias of AuraScreen3, the loading screen that leads to the hub (docs/names.tsv: MenuScreen).
public class MenuScreen extends AuraScreen3 {
    public MenuScreen(ScreenManager manager, String userName) {
        super(manager, userName);
    }
}
