// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): an event listener.
package com.alrorel.event;

public interface ListenerDelegate<T> {
    void invoke(String type, T value);
}
