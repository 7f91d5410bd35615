/*
 * Renders a tips banner into the views of a TipsViewBinding. showTips restyles every view it
 * touches, so earlier calls leave nothing behind. It then picks the description text: the given
 * message, a fixed resource string, or a kick-out text with a clickable reconnect link. Finally it
 * shows the tips container, hides the secondary layout and wires the close button to the caller's
 * onClose. getContext reads the context from the binding's root layout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.volcengine.corplink.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class TipsBannerController {
    public final TipsViewBinding binding;
    public final ZtnaRendererFactory primaryCallback;
    public final ZtnaRendererFactory secondaryCallback;

    /**
     * Only the binding is checked for null; both callbacks are stored unchecked and may be null.
     */
    public TipsBannerController(TipsViewBinding binding, ZtnaRendererFactory primaryCallback, ZtnaRendererFactory secondaryCallback) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.binding = binding;
        this.primaryCallback = primaryCallback;
        this.secondaryCallback = secondaryCallback;
    }

    public final Context getContext() {
        return binding.rootLayout.getContext();
    }

    public final void showTips(int errorCode, String message, Function0 onClose) {
        Intrinsics.checkNotNullParameter(onClose, "onClose");
        TipsViewBinding tips = this.binding;
        tips.tipsContainer.setBackgroundResource(R.drawable.bg_fff7eb_radius8);
        // 60 dp is converted to pixels for the current screen density, so the minimum height is
        // the same physical size on every device.
        int layoutHeight = DensityUtils.dp2px(getContext(), 60.0f);
        tips.tipsContainer.setMinHeight(layoutHeight);
        ViewGroup.LayoutParams layoutParams = tips.tipsContainer.getLayoutParams();
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, which lets the container grow past its
        // minimum height when the text wraps.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tips.tipsContainer.setLayoutParams(layoutParams);
        tips.statusIcon.setImageResource(R.drawable.ic_tips_device_apply);
        // These casts need a binding whose closeButton is an ImageView and whose descriptionText
        // is a TextView, as the second TipsViewBinding constructor supplies; any other binding
        // throws ClassCastException.
        ImageView closeButton = (ImageView) tips.closeButton;
        closeButton.setImageResource(R.drawable.ic_close_black);
        TextView descriptionText = (TextView) tips.descriptionText;
        descriptionText.setMovementMethod(null);
        descriptionText.setTextColor(Color.parseColor("#1D2129"));
        descriptionText.setTextSize(14.0f);
        descriptionText.setMaxLines(Integer.MAX_VALUE);
        descriptionText.setEllipsize(null);
        // A non-null message always wins. Error code 12200058 with no message falls back to a
        // fixed string, and any other code with no message shows the kick-out text.
        if (message != null || errorCode == 12200058) {
            if (message == null) {
                message = getContext().getString(R.string.vpn_tips_desc_ztna_disabled);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            }
            descriptionText.setText(message);
        } else {
            // The error code is formatted into the kick-out string, and the reconnect label
            // becomes a blue_base clickable span handled by ClickDispatcher with this controller
            // and 9.
            SpanTextBuilder builder = SpanTextBuilder.of(getContext().getString(R.string.vpn_tips_desc_ztna_kick_out, Integer.valueOf(errorCode)));
            int color = ContextCompat.getColor(getContext(), R.color.blue_base);
            ClickDispatcher reconnectClick = new ClickDispatcher(this, 9);
            String reconnectLabel = getContext().getString(R.string.ztna_notice_reconnect);
            builder.addLink(color, reconnectClick, reconnectLabel);
            builder.into(descriptionText);
        }
        tips.tipsContainer.setVisibility(View.VISIBLE);
        tips.secondaryLayout.setVisibility(View.GONE);
        // The listener is replaced on every call, so only the latest onClose runs.
        closeButton.setOnClickListener(new ClickDispatcher(onClose, 10));
    }

    /** The close action of a notice shown without its own: runs the secondary callback, if any. */
    public final Function0<kotlin.Unit> getDefaultCallback() {
        return () -> {
            if (secondaryCallback != null) {
                secondaryCallback.invoke();
            }
            return kotlin.Unit.INSTANCE;
        };
    }
}
