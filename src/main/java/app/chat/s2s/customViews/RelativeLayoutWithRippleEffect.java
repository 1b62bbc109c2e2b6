/*
 * A RelativeLayout that inflates a fixed child layout into itself when it is built. Each of its
 * three constructors runs that inflation, so it is created the same way from code or from XML.
 */
package app.chat.s2s.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.chat.s2s.R;

public class RelativeLayoutWithRippleEffect extends RelativeLayout {

    LayoutInflater mInflater;
    Context context;

    public RelativeLayoutWithRippleEffect(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public RelativeLayoutWithRippleEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before the fields are set, which works because init only uses getContext().
        init();
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public RelativeLayoutWithRippleEffect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated children directly to this layout.
        inflate(getContext(), R.layout.layout_relative_with_ripple_effect, this);
    }

}
