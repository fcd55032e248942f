/*
 * Covers sign-in outcomes, plus the raw bytes of a save read back from the cloud.
 */
package services;

/**
 * Told of Play Games sign-in changes and of a save read from the cloud.
 */
public interface GameServicesListener {
    void onSignIn();

    void onSignInFailed();

    void onSignOut();

    void onOnlineSaveLoaded(byte[] data);
}
