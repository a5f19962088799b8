/*
 * Immutable named group of LogEventDropped entries, built through Builder, which defaults to an
 * empty name and an empty list. EMPTY is one such default instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

public final class ItemGroup {
  public static final ItemGroup EMPTY = builder().build();

  public final String name;
  public final List<LogEventDropped> items;

  public ItemGroup(String name, List<LogEventDropped> items) {
    this.name = name;
    this.items = items;
  }

  public static Builder builder() {
    return new Builder();
  }

  public List<LogEventDropped> getItems() {
    return items;
  }

  public String getName() {
    return name;
  }
  
  public static final class Builder {
    public String name = "";
    public List<LogEventDropped> items = new ArrayList<>(); // List to collect items

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setItems(List<LogEventDropped> items) {
      this.items = items;
      return this;
    }

    public ItemGroup build() {
      // The list is wrapped, not copied, so later changes to a list passed to setItems show
      // through. A null list makes unmodifiableList throw.
      return new ItemGroup(name, Collections.unmodifiableList(items));
    }
  }
}
