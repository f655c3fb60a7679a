package eu.eldarix.fazilet.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** The bold title TextView of the takvim page. */
public class ArialBoldTextView extends TextView {

    public ArialBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
