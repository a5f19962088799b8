/*
 * Interleaves two strings character by character, starting with s.
 */
package unnamed;

public final class StringInterleaver {
    public static String interleave(String s, String t) {
        int differenceInLength = s.length() - t.length();
        // s must be as long as t or one longer; "abc" and "de" give "adbec".
        if (differenceInLength < 0 || differenceInLength > 1)
            throw new IllegalArgumentException("Invalid input received");

        StringBuilder sb = new StringBuilder(s.length() + t.length());
        
        for (int i = 0; i < s.length(); i++) {
            sb.append(s.charAt(i));
            if (t.length() > i) sb.append(t.charAt(i));
        }

        return sb.toString();
    }
}
