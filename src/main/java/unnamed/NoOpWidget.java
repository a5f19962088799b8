/*
 * A final subclass of BaseWidget that adds no members.
 */
package unnamed;

public final class NoOpWidget extends BaseWidget {
}
