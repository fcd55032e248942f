/*
 * Has one method, which opens the privacy policy outside the game.
 */
package services;

/**
 * Opens links outside the game.
 */
public interface Notifier {
    void openPrivacyPolicy();
}
