/*
 * Lists four animation phases: entering, holding in front, exiting and holding behind.
 */
package br.com.fennenex.apalhetaperdida.Enums;

public enum AnimationPhase {

    ENTER_ANIMATION,
    STEADY_FRONT,
    EXIT_ANIMATION,
    STEADY_BACK
}
