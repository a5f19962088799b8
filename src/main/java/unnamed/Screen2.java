package unnamed;

// Alias of com.badlogic.gdx.Screen (docs/names.tsv: Screen2).
public interface Screen2 extends com.badlogic.gdx.Screen {
}
