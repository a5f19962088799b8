/*
 * Immutable pair of a field name and a map from annotation type to annotation. It is built either
 * directly with of or through a Builder that collects annotations. Equality and hashing cover both
 * the name and the map.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {

  public static final class Builder {

    public final String name;

    public Map<Class<?>, Object> annotations = null;

    public Builder(String name) {
      this.name = name;
    }


    public FieldDescriptor build() {
        // Copies the collected map, so annotations added to the builder afterwards do not change a
        // descriptor already built. With no annotations added, it uses an empty map.
        return new FieldDescriptor(name, annotations == null
                    ? Collections.emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(annotations)));
    }

    public <T extends Annotation> Builder addAnnotation(T annotation) {
      if (annotations == null) {
        annotations = new HashMap<>();
      }
      // Keyed by annotation type, so adding a second annotation of the same type replaces the
      // first.
      annotations.put(annotation.annotationType(), annotation);
      return this;
    }
  }

  public static Builder builder(String name) {
    return new Builder(name);
  }

  public static FieldDescriptor of(String name) {
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  public final String name;

  public final Map<Class<?>, Object> properties;

  public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
    this.name = name;
    this.properties = properties;
  }

  public String getName() {
    return name;
  }

  public <T extends Annotation> T getAnnotation(Class<T> type) {
    // Returns null when no annotation of that type was stored.
    return (T) properties.get(type);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor other = (FieldDescriptor) o;
    return name.equals(other.name) && properties.equals(other.properties);
  }

  @Override
  public int hashCode() {
      return name.hashCode() * 31 + properties.hashCode();
  }

  @Override
  public String toString() {
    return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
  }
}
