/*
 * Holds a lock-free linked-list node and prints it as Removed[...] around the node's own text.
 */
package unnamed;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

public final class RemovedItem {
  public final LockFreeLinkedListNode item;

  public RemovedItem(LockFreeLinkedListNode item) {
    this.item = item;
  }

  @Override
  public String toString() {
    return "Removed[" + item + "]";
  }
}
