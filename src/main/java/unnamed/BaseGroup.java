/*
 * Abstract base type that adds no members to Resource for subclasses to extend.
 */
package unnamed;

public abstract class BaseGroup implements Resource {
}
