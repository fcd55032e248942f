// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): event source.
package com.alrorel.event;

public interface IEventDispatcher<T> {
    boolean hasEventListener(String type);

    void addEventListener(String type, ListenerDelegate<T> listener);

    void removeEventListener(String type, ListenerDelegate<T> listener);

    void dispatchEvent(String type, T value);
}
