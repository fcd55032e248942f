/*
 * Reports the exception and the model that was being loaded when the load failed.
 */
package info;

/**
 * Told when a notification's image could not be loaded; the notification is posted without it.
 */
public interface LoadErrorListener {
    void onLoadFailed(Exception exception, String model);
}
