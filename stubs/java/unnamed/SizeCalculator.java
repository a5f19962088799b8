// Stand-in for SizeCalculator, the interface that SizeMeasurer (a fragment of an unidentified
// library the app bundled, served by no registry) implements. Members: measure, which SizeMeasurer
// overrides, and the Size it builds.
package unnamed;

public interface SizeCalculator {
	Size measure (int widthSpec, int heightSpec);

	class Size {
		public final int width;
		public final int height;

		public Size (int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
}
