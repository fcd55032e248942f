package services;

/**
 * Platform save storage handed to MainGame.
 */
public interface SaveStore {
}
