/*
 * An emoji-capable text view for headlines: each of the three constructors applies the demibold
 * font, the headline colour and an emoji size of 28 dp. These are set after the superclass
 * constructor has read the XML attributes, so they override any typeface or text colour given in
 * layout XML. onDraw only calls the superclass.
 */
package app.chat.s2s.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.R;
import app.chat.s2s.utils.FontClass;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

public class Textview extends EmojiconTextView {

    Context context;

    public Textview(Context context) {
        super(context);
        this.context = context;
        setTypeface(FontClass.AVENIR_NEXT_DEMIBOLD(context));
        setTextColor(getResources().getColor(R.color.headline_color));
        // 28 dp is converted to pixels for this screen's density and truncated to an int, e.g. 84
        // px at a density of 3.
        setEmojiconSize((int) AllFunctions.pxFromDp(context, 28));
    }

    public Textview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTypeface(FontClass.AVENIR_NEXT_DEMIBOLD(context));
        // Same styling as the one-argument constructor, applied after the XML attributes are read.
        setTextColor(getResources().getColor(R.color.headline_color));
        setEmojiconSize((int) AllFunctions.pxFromDp(context, 28));
    }

    public Textview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setTypeface(FontClass.AVENIR_NEXT_DEMIBOLD(context));
        setTextColor(getResources().getColor(R.color.headline_color));
        setEmojiconSize((int) AllFunctions.pxFromDp(context, 28));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
