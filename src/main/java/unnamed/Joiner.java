/*
 * Joins character sequences with a divider between neighbours, e.g. ["a","b","c"] with ", " gives
 * "a, b, c"; empty input gives an empty string.
 */
package unnamed;

import java.util.Iterator;

public final class Joiner {
    public static String join(Iterable<? extends CharSequence> tokens, String divider) {
        int dividerLength = divider.length();
        Iterator<? extends CharSequence> firstIterator = tokens.iterator();
        // Only the first token is measured to size the builder, using its own iterator, so the
        // iterable must support being iterated twice.
        int capacity = firstIterator.hasNext() ? firstIterator.next().length() + dividerLength : 0;

        StringBuilder builder = new StringBuilder(capacity);

        Iterator<? extends CharSequence> iterator = tokens.iterator();
        if (iterator.hasNext()) {
            while (true) {
                builder.append(iterator.next());
                // Checking hasNext after each append keeps the divider off the end.
                if (!iterator.hasNext()) {
                    break;
                }
                builder.append(divider);
            }
        }

        return builder.toString();
    }

    public static <T extends CharSequence> String join(T[] tokens, String divider) {
        int dividerLength = divider.length();
        int capacity = 0;

        for (T token : tokens) {
            // Adds one divider per token, one more than is appended; a null token throws a
            // NullPointerException here.
            capacity += token.length() + dividerLength;
        }

        StringBuilder builder = new StringBuilder(capacity);
        boolean first = true;

        for (CharSequence token : tokens) {
            if (first) {
                first = false;
            } else {
                builder.append(divider);
            }

            builder.append(token);
        }

        return builder.toString();
    }
}
