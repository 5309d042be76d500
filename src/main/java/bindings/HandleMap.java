/*
 * Holds Java objects under numeric handles for native code, thread-safely; an unknown handle makes
 * get throw but makes remove return null.
 */
package bindings;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps objects handed to native code under odd handles (even ones are native objects). Each
 * handle, clones included, is removed on its own.
 */
public final class HandleMap {
    private final ConcurrentHashMap<Long, Object> map = new ConcurrentHashMap<>();
    /**
     * Starts at 1 and steps by 2, so handles go 1, 3, 5 and always stay odd.
     */
    private final AtomicLong counter = new AtomicLong(1L);

    public long insert(Object value) {
        long handle = counter.getAndAdd(2L);
        map.put(handle, value);
        return handle;
    }

    public Object get(long handle) {
        Object value = map.get(handle);
        if (value == null) throw new HandleMapException("handle " + handle + " is not in the map");
        return value;
    }

    /**
     * The new handle shares the same object; each needs its own remove.
     */
    public long cloneHandle(long handle) {
        return insert(get(handle));
    }

    public Object remove(long handle) {
        return map.remove(handle);
    }
}
