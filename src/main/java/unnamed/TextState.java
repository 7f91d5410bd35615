/*
 * Keeps a TextPaint styled from a FontStyleHandler and caches the measured text width until the
 * appearance changes. updateAppearance applies the measure state, copies the host's drawable state
 * into the paint, applies the draw state, marks the width stale and then notifies the host.
 */
package unnamed;

import android.content.Context;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

public final class TextState {
    public final TextPaint textPaint;
    public final FontCallback UpdateTextRunnable;

    public FontStyleHandler textAppearance;
    public float textWidth;
    public boolean textWidthDirty = true;

    /**
     * Held weakly so this state never keeps its host alive. Every use checks get() for null.
     */
    public WeakReference<TextHost> stateChanged = new WeakReference<>(null);

    public TextState(TextHost UpdateTextRunnable) {
        this.textPaint = new TextPaint(1);
        this.UpdateTextRunnable = new FontCallback(this, 1);
        this.stateChanged = new WeakReference<>(UpdateTextRunnable);
    }

    public final float measureTextWidth(String text) {
        // While clean, the stored width is returned whatever text is passed. Within this class,
        // only updateAppearance marks it stale again.
        if (!textWidthDirty) {
            return this.textWidth;
        }

        // If the text is null, set the text width to 0
        float width = text == null ? 0f : textPaint.measureText((CharSequence) text, 0, text.length());

        this.textWidth = width; // Update the text width
        this.textWidthDirty = false; // Mark the text width as valid
        return width;
    }

    public final void updateAppearance(FontStyleHandler textAppearance, Context context) {
        // Handlers are compared by identity, so passing the same handler again does nothing, not
        // even a host notification.
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                TextPaint textPaint = this.textPaint;
                FontCallback UpdateTextRunnable = this.UpdateTextRunnable;
                textAppearance.applyMeasureState(context, textPaint, UpdateTextRunnable);

                TextHost owner = stateChanged.get();
                if (owner != null) {
                    textPaint.drawableState = owner.getState();
                }

                textAppearance.applyDrawState(context, textPaint, UpdateTextRunnable);
                // width 还是脏数据 要重新计算一次
                textWidthDirty = true;
            }

            // Runs even when the new appearance is null, so the host still hears about the change.
            TextHost owner = stateChanged.get();
            if (owner != null) {
                owner.onTextSizeChange();
                owner.onStateChange(owner.getState());
            }
        }
    }

}
