// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): pooled base object.
package com.alrorel.core;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the pooled runtime objects. borrowObject takes a cleared instance from the pool of its
 * class, or makes a new one through the public no-argument constructor; returnToPool clears it and
 * puts it back.
 */
public abstract class BaseObject {
    private static final Map<Class<?>, ArrayDeque<BaseObject>> pools = new HashMap<>();

    public static <T> T borrowObject(Class<T> type) {
        ArrayDeque<BaseObject> pool = pools.get(type);
        if (pool != null && !pool.isEmpty()) {
            return type.cast(pool.pop());
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + type.getName(), e);
        }
    }

    public void returnToPool() {
        onClear();
        ArrayDeque<BaseObject> pool = pools.get(getClass());
        if (pool == null) {
            pool = new ArrayDeque<>();
            pools.put(getClass(), pool);
        }
        if (!pool.contains(this)) {
            pool.push(this);
        }
    }

    protected abstract void onClear();
}
