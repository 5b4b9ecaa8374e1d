/*
 * Opens a resource's link in a full-screen in-app browser dialog. loadItens must run before the
 * dialog is shown. It sets the window and layout, wires a back button that steps through WebView
 * history and a close button, then configures the WebView and loads the link. As each resource
 * loads, the WebViewClient shows the back button only when there is history and copies the page
 * title into the header. Downloads are handed to any app that can view their URL.
 */
package prideno.com.flapprototipo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.bean.Recurso;

public class RecursoDialog extends Dialog {

    Activity activity;

    /**
     * The header and the back button are fields because the WebViewClient callback updates them
     * long after loadItens returns.
     */
    private TextView tvTitle;
    private ImageButton webButton;

    public RecursoDialog(Context context) {
        super(context);
    }

    public RecursoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RecursoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * recurso and its link must be non-null, since startsWith is called on the link directly.
     */
    public void loadItens(final Recurso recurso, Activity activity) {

        this.activity = activity;

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The title feature has to be removed before setContentView, or Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_webcomprar);


        // The back key still closes the dialog, but an outside touch does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        getWindow().setWindowAnimations(R.style.PauseDialogAnimation);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        tvTitle = (TextView) findViewById(R.id.comprar_tvTitle);
        final WebView wvView = (WebView) findViewById(R.id.comprar_webView);
        webButton = (ImageButton) findViewById(R.id.comprar_web_butoon);
        ImageButton closeButton = (ImageButton) findViewById(R.id.comprar_fechar);

        webButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While history exists, the button goes back one page. On the first page it closes
                // the dialog instead.
                if(wvView.canGoBack()) {
                    wvView.goBack();
                } else {
                    dismiss();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        wvView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if(wvView.canGoBack()) {
                    webButton.setVisibility(View.VISIBLE);
                } else {
                    webButton.setVisibility(View.GONE);
                }
                tvTitle.setText(wvView.getTitle());
            }
        });

        // Downloads become ACTION_VIEW intents. If no app can handle one, the exception is
        // swallowed and nothing happens.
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

        // A plain WebChromeClient lets the page show JavaScript alerts and similar browser UI
        // through default handling.
        wvView.setWebChromeClient(new WebChromeClient());

        System.out.println("Abrindo Link: " + recurso.getLINK());

        String link = recurso.getLINK();

        // Links without a scheme are opened as http
        if (!link.startsWith("http"))
            link = "http://" + link;

        wvView.getSettings().setJavaScriptEnabled(true);
        wvView.getSettings().setAllowContentAccess(true);
        wvView.getSettings().setAllowFileAccess(false);
        wvView.getSettings().setDatabaseEnabled(true);
        wvView.getSettings().setDomStorageEnabled(true);
        wvView.getSettings().setAppCacheEnabled(true);

        // These settings exist only from API 16, so older devices skip them to avoid a
        // missing-method error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            wvView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            wvView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        // This setting exists from API 17. It stops media from playing until the user interacts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wvView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        }

        wvView.getSettings().setGeolocationEnabled(true);
        wvView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        wvView.getSettings().setLoadsImagesAutomatically(true);
        // Wide viewport plus overview mode zooms the page out to fit the screen width.
        wvView.getSettings().setUseWideViewPort(true);
        wvView.getSettings().setLoadWithOverviewMode(true);

        // The load comes last, so every setting and listener is in place before the first request.
        wvView.loadUrl(link);

    }


}
