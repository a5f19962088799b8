package unnamed;

import android.app.Person;

import androidx.core.graphics.drawable.IconCompat;

/**
 * A person referenced by the notification.
 */
public class NotificationPerson {

  public IconCompat icon;
  public CharSequence name;
  public String uri;
  public String key;
  public boolean isBot;
  public boolean isImportant;

  /**
   * Creates a new person with the fields set by the {@code builder}.
   */
  public NotificationPerson(Builder builder) {
    // Copies the builder's current values; later builder changes do not affect this person, though
    // the IconCompat object is shared.
    name = builder.name;
    icon = builder.icon;
    uri = builder.uri;
    key = builder.key;
    isBot = builder.isBot;
    isImportant = builder.isImportant;
  }

  /**
   * Returns the icon for this Person or null if no icon has been set.
   */
  public IconCompat getIcon() {
    return icon;
  }

  /**
   * Returns the key for this Person, or {@code null} if none is set.
   */
  public String getKey() {
    return key;
  }

  /**
   * Returns the name of this Person, or {@code null} if none is set.
   */
  public CharSequence getName() {
    return name;
  }

  /**
   * Returns the URI for this Person, or {@code null} if none is set.
   */
  public String getUri() {
    return uri;
  }

  /**
   * Returns true if this Person is marked as important.
   */
  public boolean isImportant() {
    return isImportant;
  }

  /**
   * Returns true if this Person is marked as a bot.
   */
  public boolean isBot() {
    return isBot;
  }

  /**
   * Returns the URI if set, else the name prefixed with "name:", else an empty string.
   */
  public String getUniqueKey() {
    // The URI takes precedence over the name. Example: uri null and name "Ann" gives "name:Ann".
    if (uri != null) return uri;
     if (name != null) {
       return "name:" + name;
    }
    // Every person with neither URI nor name gets this same key, so such people are not told
    // apart.
    return "";
  }

  /**
   * A converter between {@link NotificationPerson} and Android {@link Person}.
   */
  public static class PersonApi {
    public static NotificationPerson fromAndroidPerson(Person person) {
      // A null framework icon stays null rather than being converted.
      return new NotificationPerson.Builder().setName2(person.getName())
          .setIcon2(person.getIcon() != null ? IconCompat.createFromIcon(person.getIcon()) :
              null)
          .setUri2(person.getUri())
          .setKey2(person.getKey())
          .setBot2(person.isBot())
          .setImportant2(person.isImportant())
          .build2();
    }

    /**
     * android.app.Person exists only from API level 28, so callers must be on that level or
     * higher.
     */
    public static Person toAndroidPerson(NotificationPerson a) {
      return new Person.Builder().setName(a.getName())
          .setIcon(a.getIcon() != null ? a.getIcon().toIcon()
              : null)
          .setUri(a.getUri())
          .setKey(a.getKey())
          .setBot(a.isBot())
          .setImportant(a.isImportant())
          .build();
    }

  }

  /**
   * Converts this Person to the Android framework version of {@link Person}.
   */
  public Person toAndroidPerson() {
    return PersonApi.toAndroidPerson(this);
  }

  /**
   * Builder class for {@link NotificationPerson} objects.
   */
  public static class Builder {
    public IconCompat icon;
    public CharSequence name;
    public String uri;
    public String key;
    public boolean isBot;
    public boolean isImportant;


    /**
     * Sets the name for this Person.
     */
    public Builder setName2(CharSequence name) {
      this.name = name;
      return this;
    }

    /**
     * Sets the icon for this person.
     */
    public Builder setIcon2(IconCompat icon) {
      this.icon = icon;
      return this;
    }

    /**
     * Sets the URI for this Person.
     */
    public Builder setUri2(String uri) {
      this.uri = uri;
      return this;
    }

    /**
     * Sets the key for this Person.
     */
    public Builder setKey2(String key) {
      this.key = key;
      return this;
    }

    /** Sets whether this Person is a machine. */
    public Builder setBot2(boolean isBot) {
      this.isBot = isBot;
      return this;
    }

    /** Sets whether this Person is important. */
    public Builder setImportant2(boolean isImportant) {
      this.isImportant = isImportant;
      return this;
    }

    /** Creates a NotificationPerson from the items added to this builder. */
    public NotificationPerson build2() {
      // The builder can be reused afterwards; each call creates a separate NotificationPerson.
      return new NotificationPerson(this);
    }
  }
}
