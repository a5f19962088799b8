package unnamed;

// Alias of GameAssets4 (CapitalGameScreen names its nested SoundHolder type through it).
public class CityBuilder extends GameAssets4 {
    public CityBuilder(String profileName) {
        super(profileName);
    }
}
