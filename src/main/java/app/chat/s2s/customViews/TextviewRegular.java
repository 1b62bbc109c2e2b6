/*
 * Body-text counterpart of Textview: each of the three constructors applies the medium font, the
 * normal text colour and a 28 dp emoji size. Because they run after the superclass has read the
 * XML attributes, these override any typeface or text colour given in layout XML. onDraw only
 * calls the superclass.
 */
package app.chat.s2s.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.R;
import app.chat.s2s.utils.FontClass;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

public class TextviewRegular extends EmojiconTextView {

    Context context;

    public TextviewRegular(Context context) {
        super(context);
        this.context = context;
        setTypeface(FontClass.AVENIR_NEXT_MEDIUM(context));
        setTextColor(getResources().getColor(R.color.normal_text_color));
        // The emoji size goes through the same dp-to-pixel conversion as in Textview and is
        // truncated to an int.
        setEmojiconSize((int) AllFunctions.pxFromDp(context, 28));
    }

    public TextviewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTypeface(FontClass.AVENIR_NEXT_MEDIUM(context));
        // Same styling as the one-argument constructor, applied after the XML attributes are read.
        setTextColor(getResources().getColor(R.color.normal_text_color));
        setEmojiconSize((int) AllFunctions.pxFromDp(context, 28));
    }

    public TextviewRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setTypeface(FontClass.AVENIR_NEXT_MEDIUM(context));
        setTextColor(getResources().getColor(R.color.normal_text_color));
        setEmojiconSize((int) AllFunctions.pxFromDp(context, 28));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
