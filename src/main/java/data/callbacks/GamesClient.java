/*
 * Declares a concrete GamesConnection subclass that adds no members.
 */
package data.callbacks;

public class GamesClient extends GamesConnection {
}
