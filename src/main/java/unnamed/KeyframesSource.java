/*
 * The keyframes of one animated property: whether there are any, the progress window they cover,
 * whether the value changes at a progress, and the keyframe that applies when none is current.
 */
package unnamed;

public interface KeyframesSource {
    boolean isEmpty();

    boolean hasValueChanged(float progress);

    float getStartDelayProgress();

    float getEndProgress();

    AnimationKeyframe getDefaultValue();

    boolean isScaled(float progress);
}
