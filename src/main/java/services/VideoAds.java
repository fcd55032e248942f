/*
 * Provides five lifecycle hooks that prepare, refresh, release, pause and resume the platform's
 * services.
 */
package services;

/**
 * Platform hooks called at points of the game.
 */
public interface VideoAds {
    void prepareServices();

    void refreshServices();

    void releaseServices();

    void pauseServices();

    void resumeServices();
}
