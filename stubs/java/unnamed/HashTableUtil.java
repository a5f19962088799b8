// Stand-in for the package-private static tableSize(int, float) of libGDX 1.12.1's
// com.badlogic.gdx.utils.ObjectSet, which the app's copy of IntSet calls: outside libGDX's
// package that helper cannot be reached. Called members only.
package unnamed;

import com.badlogic.gdx.math.MathUtils;

public class HashTableUtil {
	public static int tableSize (int capacity, float loadFactor) {
		if (capacity < 0) throw new IllegalArgumentException("capacity must be >= 0: " + capacity);
		int tableSize = MathUtils.nextPowerOfTwo(Math.max(2, (int)Math.ceil(capacity / loadFactor)));
		if (tableSize > 1 << 30) throw new IllegalArgumentException("The required capacity is too large: " + capacity);
		return tableSize;
	}
}
