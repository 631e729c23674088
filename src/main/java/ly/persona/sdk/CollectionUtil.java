/*
 * Null-tolerant emptiness checks for sparse arrays, collections and maps, where null counts as
 * empty, plus a helper that returns a list's first element or null.
 */
package ly.persona.sdk;

import android.util.SparseArray;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class CollectionUtil {

    public static <T> boolean isEmpty(SparseArray<? extends T> sparseArray)
    {
        return sparseArray == null || sparseArray.size() == 0;
    }

    public static <T> boolean isEmpty(Collection<? extends T> collection)
    {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isEmpty(Map<? extends T, ? extends T> map)
    {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isNotEmpty(SparseArray<? extends T> sparseArray)
    {
        return !isEmpty(sparseArray);
    }

    public static <T> boolean isNotEmpty(Collection<? extends T> collection)
    {
        return !isEmpty(collection);
    }

    public static <T> boolean isNotEmpty(Map<? extends T, ? extends T> map)
    {
        return !isEmpty(map);
    }

    /**
     * Returns null both for a null or empty list and when the first element itself is null, so
     * callers cannot tell these cases apart.
     */
    public static <T> T firstOrNull(List<T> list) {
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }
}
