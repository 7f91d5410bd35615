/*
 * Wraps a font request callback so that a loaded typeface is first applied to a given TextPaint
 * through the style handler and then passed on; failures are forwarded unchanged.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;

public final class TypefaceCallbackWrapper extends FontRequestCallback {
    public final FontRequestCallback delegate;
    public final TextPaint paint;
    public final FontStyleHandler styleHandler;

    public TypefaceCallbackWrapper(FontStyleHandler fontStyleHandler, TextPaint textPaint, FontRequestCallback fontRequestCallback) {
        this.styleHandler = fontStyleHandler;
        this.paint = textPaint;
        this.delegate = fontRequestCallback;
    }

    @Override // unnamed.FontRequestCallback
    public final void onFontFailed(int i) {
        this.delegate.onFontFailed(i);
    }

    @Override // unnamed.FontRequestCallback
    public final void onFontLoaded(Typeface typeface, boolean z) {
        // Because the paint is updated before forwarding, the delegate already sees the paint
        // using the new typeface.
        this.styleHandler.updateTextPaint(this.paint, typeface);
        this.delegate.onFontLoaded(typeface, z);
    }
}
