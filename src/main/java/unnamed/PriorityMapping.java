/*
 * Two-way lookup between datatransport Priority constants and integer codes. Only DEFAULT,
 * VERY_LOW and HIGHEST are mapped, to 0, 1 and 2, and toValue and fromValue throw on anything
 * else. So fromValue(1) yields VERY_LOW and fromValue(3) throws.
 */
package unnamed;

import android.util.SparseArray;
import com.google.android.datatransport.Priority;

import java.util.HashMap;

public final class PriorityMapping
{
    public static SparseArray<Priority> PRIORITY_BY_VALUE = new SparseArray<>();
    public static HashMap<Priority, Integer> VALUE_BY_PRIORITY;
    
    static
    {
        VALUE_BY_PRIORITY = new HashMap<Priority, Integer>();
        VALUE_BY_PRIORITY.put(Priority.DEFAULT, 0);
        VALUE_BY_PRIORITY.put(Priority.VERY_LOW, 1);
        VALUE_BY_PRIORITY.put(Priority.HIGHEST, 2);

        // The reverse array is derived from the forward map, so adding one put keeps both
        // directions in step; append accepts the keys in whatever order the HashMap yields them.
        for (Priority priority : VALUE_BY_PRIORITY.keySet())
        {
            PRIORITY_BY_VALUE.append(VALUE_BY_PRIORITY.get(priority), priority);
        }
    }

    public static int toValue(final Priority priority)
    {
        Integer value = VALUE_BY_PRIORITY.get(priority);
        if (value == null)
        {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }
        return value;
    }

    public static Priority fromValue(final int value)
    {
        Priority priority = PRIORITY_BY_VALUE.get(value);
        if (priority == null)
        {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return priority;
    }
}
