// Part of the ad SDK stand-ins (com.qq.e, com.bytedance.sdk.openadsdk, com.kwad.sdk.api), which no
// registry serves: the placeholder every ad of theirs shows, in the colour of its SDK. A solid block with "广告" in the middle and an optional corner text
// (close mark or skip countdown); aspect is height over width, 0 takes the size the parent gives.
// It runs onShown once, on its first attach to a window (the exposure).
package adstub;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlaceholderAdView extends FrameLayout {
    public static final long LOAD_DELAY = 300;

    private final float aspect;
    private final TextView corner;
    private Runnable onShown;
    private boolean shown;

    public PlaceholderAdView(Context context, float aspect, int color) {
        super(context);
        this.aspect = aspect;
        setBackgroundColor(color);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(0xFF777777);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        corner = new TextView(context);
        corner.setTextColor(0xFF777777);
        corner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        corner.setPadding(pad, pad / 2, pad, pad / 2);
        corner.setVisibility(GONE);
        addView(corner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * Null text hides the corner; a null listener keeps the one set before.
     */
    public void setCorner(String text, OnClickListener listener) {
        corner.setText(text);
        corner.setVisibility(text == null ? GONE : VISIBLE);
        if (listener != null) {
            corner.setOnClickListener(listener);
        }
    }

    public void setOnShown(Runnable onShown) {
        this.onShown = onShown;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown && onShown != null) {
            shown = true;
            post(onShown);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspect > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // Sized for the full width, as an express ad is: it takes all the width it is offered.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (aspect > 0 && heightMode != MeasureSpec.EXACTLY) {
            int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) * aspect);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
