package unnamed;

import com.badlogic.gdx.utils.PooledLinkedList.Item;

/**
 * Holds the removed item as given; a null item prints as "Removed[null]".
 */
public final class RemovedItem {
  public final Item item;

  public RemovedItem(Item item) {
    this.item = item;
  }

  @Override
  public String toString() {
    return "Removed[" + item + "]";
  }
}
