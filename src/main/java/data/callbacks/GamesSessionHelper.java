/*
 * Package-private SessionBase subclass whose constructor accepts a GamesPendingResult without
 * keeping it.
 */
package data.callbacks;

import binder.SessionBase;

final class GamesSessionHelper extends SessionBase {

    GamesSessionHelper(GamesPendingResult r) {
    }

}
