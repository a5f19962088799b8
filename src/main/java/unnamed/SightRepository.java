package unnamed;

/**
 * The text codec of the game's database columns (native-lib's nativeE/nativeD). AndroidLauncher
 * implements it and hands itself in as ScreenManager.sightRepository.
 */
public interface SightRepository {
    String decode(String encodedStr, int decodeKey);
    String encode(String sourceStr, int encodeKey);
}
