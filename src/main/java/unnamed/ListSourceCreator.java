/*
 * Builds a keyframe animation over a stored keyframe list, with kind choosing the animation class
 * and its mode argument.
 */
package unnamed;

import java.util.List;

public final class ListSourceCreator extends KeyframeListValue {
    public final int kind;

    public ListSourceCreator(List list, int kind) {
        super(list, 0);
        this.kind = kind;
    }

    @Override
    public final KeyframeAnimation createAnimation() {
        // Mapping: 0 and 2 give MultiKeyframeAnimation modes 0 and 1, and 1, 3 and 4 give
        // KeyframeInterpolator modes 0, 1 and 2. Kind 5 gives SimpleKeyframeAnimation, and any
        // other value gives MultiKeyframeAnimation mode 2. Each call creates a new animation over
        // the same list.
        switch (this.kind) {
            case 0:
                return new MultiKeyframeAnimation((List) this.keyframes, 0);
            case 1:
                return new KeyframeInterpolator((List) this.keyframes, 0);
            case 2:
                return new MultiKeyframeAnimation((List) this.keyframes, 1);
            case 3:
                return new KeyframeInterpolator((List) this.keyframes, 1);
            case 4:
                return new KeyframeInterpolator((List) this.keyframes, 2);
            case 5:
                return new SimpleKeyframeAnimation((List) this.keyframes);
            default:
                return new MultiKeyframeAnimation((List) this.keyframes, 2);
        }
    }
}
