/*
 * Abstract time source whose subclasses return a nanosecond reading.
 */
package unnamed;

public abstract class TimeSource
{
    public abstract long currentNanos();
}
