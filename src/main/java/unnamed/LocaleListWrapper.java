/*
 * Adapts an android.os.LocaleList to the LocaleProvider interface, forwarding each call to the
 * wrapped list.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

/** Implementation of LocaleProvider.
 */
public final class LocaleListWrapper implements LocaleProvider {
    public final LocaleList localeList;

    /**
     * The argument is cast here, so anything other than a LocaleList fails at construction with
     * ClassCastException.
     */
    public LocaleListWrapper(Object localeList) {
        this.localeList = (LocaleList) localeList;
    }

	@Override
    public Object getData() {
        return localeList;
    }

    @Override
    public Locale getLocale(int index) {
        return localeList.get(index);
    }

    @Override
    public String getTag() {
        return localeList.toLanguageTags();
    }

    @Override
    public boolean equals(Object o) {
        // Compares the wrapped list with the other provider's raw data, so two wrappers over equal
        // lists are equal; the cast expects o to be a LocaleProvider.
        return localeList.equals(((LocaleProvider) o).getData());
    }

    @Override
    public int hashCode() {
        // Uses the list's own hash so that it agrees with equals.
        return localeList.hashCode();
    }

    @Override
    public boolean isEmpty() {
        return localeList.isEmpty();
    }

    @Override
    public int size() {
        return localeList.size();
    }

    @Override
    public String toString() {
        return this.localeList.toString();
    }
}
