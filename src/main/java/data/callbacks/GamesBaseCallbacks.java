/*
 * Declares an empty abstract subclass that inherits everything from CallbackBase.
 */
package data.callbacks;

import base.CallbackBase;

public abstract class GamesBaseCallbacks extends CallbackBase { }
