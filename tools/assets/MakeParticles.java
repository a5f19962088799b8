import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;
import java.io.*;

/**
 * Writes the plain particle effects of src/main/assets/particles: three emitters each, six in star_emitter_6 (the races tint its 0 to 5; the code tints
 * emitters 0 to 2), every emitter a short burst of the "particle" region of the sbs skin atlas.
 * Run: javac -cp <libGDX jar> MakeParticles.java && java -cp <libGDX jar>:. MakeParticles src/main/assets/particles
 */
public class MakeParticles {
    public static void main(String[] args) throws Exception {
        String dir = args[0];
        String[][] effects = {{"star_emitter_1", "3"}, {"star_emitter_2", "3"}, {"star_emitter_3", "3"}, {"star_emitter_6", "6"},
                {"splash", "3"}, {"skull_emitter_2", "3"}, {"smile_emitter_6", "3"}};
        for (String[] e : effects) {
            try (Writer w = new FileWriter(new File(dir, e[0] + ".pe"))) {
                int n = Integer.parseInt(e[1]);
                for (int i = 0; i < n; i++) {
                    ParticleEmitter em = new ParticleEmitter();
                    em.setName(e[0] + "_" + i);
                    em.getDuration().setLow(1000);
                    em.getEmission().setHigh(40);
                    em.getLife().setHigh(800);
                    em.getXScale().setLow(8);
                    em.getXScale().setHigh(16);
                    em.getVelocity().setActive(true);
                    em.getVelocity().setLow(30);
                    em.getVelocity().setHigh(60 + 30 * i);
                    em.getAngle().setActive(true);
                    em.getAngle().setHigh(0, 360);
                    em.getTransparency().setHigh(1);
                    em.getTransparency().setTimeline(new float[] {0, 1});
                    em.getTransparency().setScaling(new float[] {1, 0});
                    em.getTint().setColors(new float[] {1, 1 - 0.2f * i, 0.2f * i});
                    em.setContinuous(false);
                    em.setImagePaths(new Array<>(new String[] {"particle.png"}));
                    em.save(w);
                    if (i < n - 1) w.write("\n");
                }
            }
        }
    }
}
