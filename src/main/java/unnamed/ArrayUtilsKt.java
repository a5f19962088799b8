/*
 * Static helpers over object arrays: a fixed-size List view of an array, and a System.arraycopy
 * wrapper whose $default variant fills omitted arguments from a bit mask before delegating.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Array operations
 *
 */
public class ArrayUtilsKt {
	public static final <T> List<T> asList2(T[] $this$asList) {
		Intrinsics.checkNotNullParameter($this$asList, "<this>");
		List<T> asList = Arrays.asList($this$asList);
		Intrinsics.checkNotNullExpressionValue(asList, "asList(this)");
		return asList;
	}

	public static final <T> T[] copyInto(T[] $this$copyInto, T[] destination, int destinationOffset, int startIndex, int endIndex) {
		Intrinsics.checkNotNullParameter($this$copyInto, "<this>");
		Intrinsics.checkNotNullParameter(destination, "destination");
		// Copies endIndex - startIndex elements, so startIndex 2 and endIndex 5 write three
		// elements starting at destinationOffset.
		System.arraycopy($this$copyInto, startIndex, destination, destinationOffset, endIndex - startIndex);
		return destination;
	}

	public static Object[] copyInto$default(Object[] $this$copyInto, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object object) {
		// Bit 2 omits destinationOffset, bit 4 startIndex and bit 8 endIndex, so mask 12 copies
		// the whole source to the given offset.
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
