package unnamed;

import java.util.List;

/**
 * Array operations
 *
 */
public class ArrayUtilsKt extends ArrayUtilsBase {
	public static final <T> List<T> asList2(T[] $this$asList) {
		ParamChecks.checkParameterNotNull($this$asList, "<this>");
		List<T> asList = ArraysJVM.asList($this$asList);
		ParamChecks.checkValueNotNull(asList, "asList(this)");
		return asList;
	}

	public static final <T> T[] copyInto(T[] $this$copyInto, T[] destination, int destinationOffset, int startIndex, int endIndex) {
		ParamChecks.checkParameterNotNull($this$copyInto, "<this>");
		ParamChecks.checkParameterNotNull(destination, "destination");
		// Copies endIndex - startIndex elements. A negative count or an out-of-range index makes
		// System.arraycopy throw.
		System.arraycopy($this$copyInto, startIndex, destination, destinationOffset, endIndex - startIndex);
		return destination;
	}

	/**
	 * The mask bits 2, 4 and 8 restore the defaults for the offset, start and end. For example,
	 * mask 12 copies the whole source to offset 0. The object argument is ignored.
	 */
	public static Object[] copyInto$default(Object[] $this$copyInto, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object object) {
		if ((mask & 2) != 0) {
			destinationOffset = 0;
		}
		if ((mask & 4) != 0) {
			startIndex = 0;
		}
		if ((mask & 8) != 0) {
			endIndex = $this$copyInto.length;
		}
		return copyInto($this$copyInto, destination, destinationOffset, startIndex, endIndex);
	}
}
