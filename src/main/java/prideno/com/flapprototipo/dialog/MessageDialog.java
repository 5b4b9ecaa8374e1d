/*
 * Shows a message in a dialog, with its HTML body rendered in a WebView and its title in a text
 * view, and reports the view to analytics. loadItens builds the whole dialog and must run before
 * the dialog is shown, because it requests the no-title window feature and sets the content view.
 * Links tapped in the page open in the same WebView. Downloads are handed to any app that can view
 * their URL.
 */
package prideno.com.flapprototipo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.bean.Mensagem;
import prideno.com.flapprototipo.dao.AnalyticsDAO;

public class MessageDialog extends Dialog {

    Activity activity;
    private TextView tvTitulo;

    public MessageDialog(Context context) {
        super(context);
    }

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MessageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * msg must be non-null, since its description, ID and title are read without a check. Each
     * call sets the layout again and posts another analytics view.
     */
    public void loadItens(Mensagem msg, Activity activity) {

        this.activity = activity;

        // The dialog has no text input, so the soft keyboard is kept hidden.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);


        // The back key closes the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        getWindow().setWindowAnimations(R.style.PauseDialogAnimation);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        WebView wvView = (WebView) findViewById(R.id.message_webView);
        // Scrollbars are drawn over the content, so they take no width from the message.
        wvView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wvView.getSettings().setDefaultTextEncodingName("utf-8");
        // With a base URL the HTML is taken as it is, so '#' and '%' in it stay text.
        wvView.loadDataWithBaseURL(null, msg.getDESCRICAO(), "text/html", "utf-8", null);


        // The numeric ID becomes a String by concatenation with an empty string. The view is
        // recorded on every loadItens call, even if the dialog is never shown.
        new AnalyticsDAO(activity).postMessageView(msg.getID() + "", msg.getTITULO());

        wvView.getSettings().setJavaScriptEnabled(true);
        wvView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvView.getSettings().setAllowContentAccess(true);
        wvView.getSettings().setAllowFileAccess(false);
        wvView.getSettings().setDatabaseEnabled(true);
        wvView.getSettings().setDomStorageEnabled(true);
        // A download is turned into an ACTION_VIEW intent for its URL. If no app can handle it,
        // the exception is swallowed and the tap does nothing.
        wvView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    getContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // no installed app opens this download
                }
            }
        });


        // Loading the URL here and returning true keeps navigation inside this WebView instead of
        // passing it to an external browser.
        wvView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // The window title is removed, so the title is shown in the layout's own TextView.
        tvTitulo = (TextView) findViewById(R.id.message_titulo);
        tvTitulo.setText(msg.getTITULO());

    }


}
