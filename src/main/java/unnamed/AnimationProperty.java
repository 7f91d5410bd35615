/*
 * Lists animation settings and the play option as constants, in declaration order.
 */
package unnamed;

public enum AnimationProperty {
    SET_ANIMATION,
    SET_PROGRESS,
    SET_REPEAT_MODE,
    SET_REPEAT_COUNT,
    SET_IMAGE_ASSETS,
    PLAY_OPTION
}
