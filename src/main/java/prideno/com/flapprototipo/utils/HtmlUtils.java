package prideno.com.flapprototipo.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;

import org.xml.sax.XMLReader;

/**
 * Highlights the text inside &lt;span&gt; (the search matches marked by FeedFragment) in bold on a
 * yellow background. Spans are expected one after another, not nested. Other tags are ignored.
 */
public class HtmlUtils implements Html.TagHandler {

    /**
     * Output length at the last opening span. A nested opening overwrites it.
     */
    private int inicio;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!tag.equalsIgnoreCase("span")) return;

        if (opening) {
            inicio = output.length();
        } else if (inicio < output.length()) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge out of the highlight.
            output.setSpan(new StyleSpan(Typeface.BOLD), inicio, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new BackgroundColorSpan(Color.YELLOW), inicio, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
