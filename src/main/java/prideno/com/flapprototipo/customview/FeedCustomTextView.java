/*
 * Declares a TextView subclass with no behaviour of its own. Its four constructors only pass their
 * arguments to the matching TextView constructors, and the four-argument one targets API 21.
 */
package prideno.com.flapprototipo.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class FeedCustomTextView extends TextView {

    public FeedCustomTextView(Context context) {
        super(context);
    }

    public FeedCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedCustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedCustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
