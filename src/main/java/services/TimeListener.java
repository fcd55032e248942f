/*
 * Each tick hands the listener a deltaTime as a long.
 */
package services;

/**
 * An object that TimeManager advances on every tick.
 */
public interface TimeListener {
    void updateTime(long deltaTime);
}
