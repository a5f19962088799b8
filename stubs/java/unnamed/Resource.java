// Stand-in for Resource, the supertype of BaseGroup: BaseGroup is an unused fragment of a library the
// app bundled that is not identified and not served. BaseGroup declares and calls no member of it.
package unnamed;

public interface Resource {
}
