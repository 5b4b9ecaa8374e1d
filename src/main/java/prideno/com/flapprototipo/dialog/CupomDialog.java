/*
 * Shows a discount coupon described by a JSONObject: its description, validity text and an image
 * loaded by Fresco from "CUPOM_IMAGEM", plus a close icon. loadItens builds the whole view and
 * must run before show. EmailDialog opens this dialog after a successful sign-up whose reply has
 * "CUPOM_DESCONTO" set to true.
 */
package prideno.com.flapprototipo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.utils.HtmlUtils;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

public class CupomDialog extends Dialog {
	Activity activity;
	/**
	 * The coupon JSON passed to loadItens, kept for the dialog's lifetime.
	 */
	private JSONObject cupom;

	public CupomDialog(Context context) {
		super(context);
	}

	public CupomDialog(Context context, int theme) {
		super(context, theme);
	}

	protected CupomDialog(Context context, boolean cancelable,
						  DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}

	/**
	 * Turns HTML into styled text, with HtmlUtils as the tag handler for tags Html does not know.
	 */
	private SpannableString spannar(String html) {
		return new SpannableString(Html.fromHtml(html,
				null, new HtmlUtils()));
	}

	public void loadItens(JSONObject cupom, final Activity activity) {
		this.activity = activity;
		this.cupom = cupom;
		// The swipe-to-dismiss feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_SWIPE_TO_DISMISS);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.dialog_cupom);
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		getWindow().setWindowAnimations(R.style.PauseDialogAnimation);
		getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

		TextView tvTitulo = (TextView) findViewById(R.id.cupom_titulo);
		TextView tvValidade = (TextView) findViewById(R.id.cupom_validade);
		SimpleDraweeView image = (SimpleDraweeView) findViewById(R.id.cupom_image);
		// A missing key stops the rest of this block. For example, without "CUPOM_VALIDADE" the
		// title is set, but the validity and image keep their layout defaults.
		try {
			tvTitulo.setText(cupom.getString("CUPOM_DESCRICAO"));
			tvValidade.setText(cupom.getString("CUPOM_VALIDADE"));
            // FIT_CENTER scales the whole image inside the view while keeping its aspect ratio.
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
			image.setImageURI(Uri.parse(cupom.getString("CUPOM_IMAGEM")));
			// Only logs "CUPOM_URL"; if it is absent this throws after the image is already set,
			// so nothing visible is lost.
			System.out.println("LINK DA IMAGEM: "+Uri.parse(cupom.getString("CUPOM_URL")).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The close icon is looked up in dialog_cupom under the id name dialog_email_close.
		ImageView ivClose = (ImageView) findViewById(R.id.dialog_email_close);
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
