/*
 * Declares one decode call and one encode call, each taking a string and an integer key. Fourteen
 * default methods give decode extra names, so each calling screen keeps its own name while an
 * implementation supplies only the two abstract methods.
 */
package unnamed;

/**
 * The text codec of the game's database columns (native-lib's nativeE/nativeD). AndroidLauncher
 * implements it and hands itself in as ScreenManager.sightRepository.
 */
public interface SightRepository {
    /**
     * The key is a plain int chosen by the caller; the interface itself does not check it.
     */
    String decode(String encodedStr, int decodeKey);
    String encode(String sourceStr, int encodeKey);

    // decode under the names single screens call (docs/names.tsv).
    default String translate(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    /**
     * Each default method passes both arguments to decode unchanged and returns its result.
     * Changing decode therefore changes all of them, and encode has no aliases.
     */
    default String transliterate(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    default String wrapText(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    default String fitName(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    default String format(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    default String localize(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    default String resolveTitle(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    default String G(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    default String shorten(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    default String truncate(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    default String shortName(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    default String localizedTitle(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    default String localizedName(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
    default String getTitle(String encodedStr, int decodeKey) { return decode(encodedStr, decodeKey); }
}
