package unnamed;

// Alias of com.badlogic.gdx.Screen (MAPPING.tsv: Screen2).
public interface Screen2 extends com.badlogic.gdx.Screen {
}
