/*
 * Maps each MySpan.SpanType constant's ordinal to a fixed case number for switch statements:
 * ForegroundColor 1, RelativeSize 2, Bold 3, Clickable 4, Image 5. Any type not listed keeps the
 * default 0.
 */
package unnamed;

import com.bytedance.topgo.richtext.span.MySpan;

public abstract class SpanTypeSwitchMap {
    public static final int[] $SwitchMap$com$bytedance$topgo$richtext$span$MySpan$SpanType = new int[MySpan.SpanType.values().length];

    static {
        // Each assignment has its own NoSuchFieldError catch, so a constant missing at run time
        // leaves its slot at 0 and the other assignments still run.
        try {
            $SwitchMap$com$bytedance$topgo$richtext$span$MySpan$SpanType[MySpan.SpanType.ForegroundColor.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bytedance$topgo$richtext$span$MySpan$SpanType[MySpan.SpanType.RelativeSize.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bytedance$topgo$richtext$span$MySpan$SpanType[MySpan.SpanType.Bold.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bytedance$topgo$richtext$span$MySpan$SpanType[MySpan.SpanType.Clickable.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bytedance$topgo$richtext$span$MySpan$SpanType[MySpan.SpanType.Image.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}
