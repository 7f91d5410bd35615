/*
 * One keyframe of an animated property: its start value and the progress at which it starts.
 */
package unnamed;

public class AnimationKeyframe {
    public Object startValue;
    public float startProgress;
}
