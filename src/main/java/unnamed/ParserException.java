/*
 * Checked IOException subtype that carries only a message for parse failures.
 */
package unnamed;

import java.io.IOException;

public final class ParserException extends IOException {
	public ParserException(String s) {
		super(s);
	}
}
