/*
 * Abstracts an indexed collection of locales together with associated data and a tag.
 */
package unnamed;

import java.util.Locale;

public interface LocaleProvider {
    boolean isEmpty();

    int size();

    Locale getLocale(int index);

    Object getData();

    String getTag();
}
