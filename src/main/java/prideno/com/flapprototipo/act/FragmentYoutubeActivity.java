package prideno.com.flapprototipo.act;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the YouTube video given by the String extra "idVideo" in a WebView on the embed page.
 */
public class FragmentYoutubeActivity extends AppCompatActivity {

    /**
     * The video comes from the "idVideo" extra. A missing extra leaves idVideo null, and the URL
     * then ends in the text "null".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String idVideo = getIntent().getStringExtra("idVideo");

        WebView webView = new WebView(this);
        // The embed page's player runs on JavaScript, so without this the video does not play.
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the player's own navigation inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        webView.loadUrl("https://www.youtube.com/embed/" + idVideo);
    }
}
