/*
 * Adds single-bit flag accessors over FlagOptions' hasFlag, plus a mutable map of named integers.
 * The instance initializer calls setFlag(88, true) on every new instance, and getTypeId reports
 * 125.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Flag-based options with a map of named integer values.
 */
public final class TelemetryOptions extends FlagOptions {

  public boolean isFlag16() {
    return hasFlag(16);
  }

  public boolean isFlag64() {
    return hasFlag(64);
  }

  public boolean isFlag8() {
    return hasFlag(8);
  }

  public boolean isFlag32() {
    return hasFlag(32);
  }

  public boolean isFlag1() {
    return hasFlag(1);
  }

  public boolean isFlag4() {
    return hasFlag(4);
  }

  public Map<String, Integer> getValues() {
    // A read-only view: later putValues calls show through it.
    return Collections.unmodifiableMap(values);
  }

  public TelemetryOptions putValues(Map<String, Integer> values) {
    // Existing keys are overwritten, and a null map throws NullPointerException.
    this.values.putAll(values);
    return this;
  }

  @Override
  public int getTypeId() {
    return 125;
  }
  public Map<String, Integer> values = new HashMap<>();

  {
    setFlag(88, true);
  }
}
