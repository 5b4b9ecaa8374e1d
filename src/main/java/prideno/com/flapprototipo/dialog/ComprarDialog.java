/*
 * Shows a purchase link from a Compra in an embedded WebView, inside a dialog with a page-title
 * bar, a back icon and a close icon. loadItens must run before the dialog is shown or receives the
 * back key: it sets the window features and the layout, creates the WebView reference that
 * onBackPressed uses, wires the controls and starts the load. Both the back key and the back icon
 * step through the WebView history first, and close the dialog only from the first page. Downloads
 * started by the page are handed to other apps through an ACTION_VIEW intent.
 */
package prideno.com.flapprototipo.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.bean.Compra;

public class ComprarDialog extends Dialog {
	/**
	 * Assigned in loadItens; onBackPressed dereferences it, so loadItens must have run first.
	 */
	private WebView wvView;
	private TextView tvTitle;
	Activity activity;

	public ComprarDialog(Context context) {
		super(context);
	}

	public ComprarDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ComprarDialog(Context context, boolean cancelable,
							DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}

	/**
	 * Pops one page of history when possible; on the first page it falls back to the default
	 * handling, which cancels the dialog.
	 */
	@Override
	public void onBackPressed() {
		if (wvView.canGoBack()) {
			wvView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadItens(final Compra compra, final Activity activity) {
		this.activity = activity;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_webcomprar);
		// Touches outside do not close the dialog, while the back key and the close icon still do.
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		getWindow().setWindowAnimations(R.style.PauseDialogAnimation);
		getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

		tvTitle = (TextView) findViewById(R.id.comprar_tvTitle);
		wvView = (WebView) findViewById(R.id.comprar_webView);

		final ImageView webButton = (ImageView) findViewById(R.id.comprar_web_butoon);
		ImageView closeButton = (ImageView) findViewById(R.id.comprar_fechar);

		// The back icon mirrors the back key: it goes back a page, or closes the dialog when there
		// is no history.
		webButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wvView.canGoBack()) {
					wvView.goBack();
				} else {
					dismiss();
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		wvView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		System.out.println("Abrindo Link: "+compra.getLINK());
		String link = compra.getLINK();
		if (!link.startsWith("http")) {
			link = "http://" + link;
		}
		wvView.getSettings().setJavaScriptEnabled(true);
		wvView.getSettings().setAllowContentAccess(false);
		wvView.getSettings().setAllowFileAccess(false);
		wvView.getSettings().setDatabaseEnabled(true);
		wvView.getSettings().setDomStorageEnabled(true);

		// onLoadResource fires for each resource loaded, so the back icon's visibility and the
		// title follow navigation as it happens.
		wvView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				if (wvView.canGoBack()) {
					webButton.setVisibility(View.VISIBLE);
				} else {
					webButton.setVisibility(View.GONE);
				}
				tvTitle.setText(wvView.getTitle());
			}
		});
		wvView.setWebChromeClient(new WebChromeClient());
		// Download links leave the WebView and go to whichever installed app handles ACTION_VIEW
		// for that URL.
		wvView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				try {
					getContext().startActivity(i);
				} catch (ActivityNotFoundException e) {
					// no installed app opens this download
				}
			}
		});

		// Loading starts last, after the client and listeners are attached, so the first page is
		// already handled by them.
		wvView.loadUrl(link);

	}
}
