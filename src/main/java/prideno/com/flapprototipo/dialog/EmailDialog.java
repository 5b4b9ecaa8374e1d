/*
 * Shows a bonus offer and signs the user up with a name and email through ConteudoDAO; the offer
 * has a background, a logo, an HTML description and a colored call-to-action button. loadItens
 * must run before show and wires every control. The submit button validates the inputs, builds a
 * Usuario with any stored push token, starts the post and closes the dialog. The reply reaches
 * postEmail's callback, which stores "user_id". On success it also sets "cadastro_email", adds the
 * bonus to "lista_bonus_visto", logs an analytics event, refreshes MainActivity's alerts and may
 * open a CupomDialog. The naoVer text sets "cadastro_email" without signing up.
 */
package prideno.com.flapprototipo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.act.MainActivity;
import prideno.com.flapprototipo.bean.Bonus;
import prideno.com.flapprototipo.bean.Usuario;
import prideno.com.flapprototipo.dao.AnalyticsDAO;
import prideno.com.flapprototipo.dao.ConteudoDAO;
import prideno.com.flapprototipo.listener.BeanAdapter;
import prideno.com.flapprototipo.utils.HtmlUtils;
import prideno.com.flapprototipo.utils.ImageLoader;
import prideno.com.flapprototipo.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import info.hoang8f.widget.FButton;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailDialog extends Dialog {
    /**
     * Used for alerts, preferences and runOnUiThread after the dialog is gone; the success path
     * casts it to MainActivity, so it must be one.
     */
    Activity activity;
    /**
     * Kept so the success callback can record the bonus and report it to analytics.
     */
    private Bonus bonus;

    public EmailDialog(Context context) {
        super(context);
    }

    public EmailDialog(Context context, int theme) {
        super(context, theme);
    }

    protected EmailDialog(Context context, boolean cancelable,
                          DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    /**
     * Converts the bonus description HTML into styled text, with HtmlUtils as the tag handler.
     */
    private SpannableString spannar(String html) {
        return new SpannableString(Html.fromHtml(html, null, new HtmlUtils()));
    }

    public void loadItens(final Bonus bonus, final Activity activity) {
        this.activity = activity;
        this.bonus = bonus;
        // The feature is requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_SWIPE_TO_DISMISS);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.dialog_email);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        getWindow().setWindowAnimations(R.style.PauseDialogAnimation);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        TextView wvTexto = (TextView) findViewById(R.id.email_wvText);

        final EditText etEmail = (EditText) findViewById(R.id.etEmail);
        final EditText etNome = (EditText) findViewById(R.id.etNome);
        Button btnQuero;
        // Both buttons exist in the layout and only the chosen one is made visible. For example,
        // "#FF5722" selects the FButton, colored with Color.parseColor and shadowed by
        // Utils.getShadowColor, while "red" shows the plain Button in its layout style.
        if (bonus.getBTN_COLOR().startsWith("#")) {
            btnQuero = (FButton) findViewById(R.id.dialog_quero_aprender_fbutton);
            btnQuero.setVisibility(View.VISIBLE);
            ((FButton) btnQuero).setButtonColor(Color.parseColor(bonus.getBTN_COLOR()));
            ((FButton) btnQuero).setShadowColor(Utils.getShadowColor(bonus.getBTN_COLOR()));
        } else {
            btnQuero = (Button) findViewById(R.id.dialog_btn_quero_aprender_normal);
            btnQuero.setVisibility(View.VISIBLE);
        }

        ImageView ivPular = (ImageView) findViewById(R.id.ivPular);
        ScrollView view = (ScrollView) findViewById(R.id.dialog_scrollView);
        LinearLayout layout = (LinearLayout) findViewById(R.id.email_lBG);
        SimpleDraweeView ivBG = (SimpleDraweeView) findViewById(R.id.email_ivbg);
        SimpleDraweeView ivLogo = (SimpleDraweeView) findViewById(R.id.bonus_logo);
        // The label applies to whichever button was chosen above.
        btnQuero.setText(bonus.getBTN_TEXT());

        // Background and logo are loaded asynchronously by Fresco through ImageLoader.
        ImageLoader.loadImagemFresco(ivBG, bonus.getIMG_BACKGROUND());
        ImageLoader.loadImagemFresco(ivLogo, bonus.getIMG_LOGO());
        // Keeps the logo's aspect ratio inside its bounds.
        ivLogo.setAdjustViewBounds(true);
        ivLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        wvTexto.setText(spannar(bonus.getDESCRICAO()));

        btnQuero.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString();
                String nome = etNome.getText().toString();
                if (email.contains("@") && email.contains(".")) {
                    // Only an empty name is rejected; a name of spaces has length above zero and
                    // passes.
                    if (nome.length() <= 0) {
                        // AVISAR O NOME
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                activity);
                        builder.setMessage("Por favor coloque um nome.").show();
                    } else {
                        // MANDA O EMAIL
                        Usuario usuario = new Usuario();
                        usuario.setATIVO(true);
                        usuario.setEMAIL(email);
                        usuario.setNOME(nome);
                        usuario.setTIPO_ID_DEVICE("ANDROID");
                        usuario.setID_BONUS(bonus.getID());
                        SharedPreferences sharedPref = PreferenceManager
                                .getDefaultSharedPreferences(getContext());
                        // The push token is read from default preferences under "token"; when it
                        // is absent TOKEN_PUSH stays unset.
                        String tokenGuardado = sharedPref.getString("token",
                                null);
                        if (tokenGuardado != null) {
                            usuario.setTOKEN_PUSH(tokenGuardado);
                        }
                        // The post is asynchronous; the dialog closes at once, and "cadastro_email"
                        // is saved only when the server accepts the sign-up.
                        postEmail(usuario);
                        dismiss();
                    }
                } else {
                    // AVISAR O EMAIL
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    builder.setMessage(
                            "Este email não é válido, coloque um válido.")
                            .show();
                }
            }
        });
        // Skipping closes the dialog without writing any preference.
        ivPular.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvNaoQueroVerMais = (TextView) findViewById(R.id.email_naoVer);
        tvNaoQueroVerMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor edit = sharedPref.edit();
                // Records "cadastro_email" as if the user had signed up, but nothing is sent to
                // the server.
                edit.putBoolean("cadastro_email", true);
                // commit writes synchronously, so the flag is stored before the dialog closes.
                edit.commit();
                dismiss();
            }
        });

        ImageView ivClose = (ImageView) findViewById(R.id.dialog_email_close);
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The result callback may arrive off the UI thread; both paths move to it with runOnUiThread.
     */
    private void postEmail(Usuario usuario) {
        try {
            // ConteudoDAO.postEmail declares JSONException. If it throws, the error is only
            // printed, and the user sees no alert even though the dialog has already closed.
            new ConteudoDAO().postEmail(usuario, new BeanAdapter() {

                // The id that the usuario post answers is the "user_id" that likes and analytics read.
                @Override
                public void getUserId(int idUsuario) {
                    // Stored with commit on the callback's own thread, since it touches no view.
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    edit.putInt("user_id", idUsuario);
                    edit.commit();
                }

                @Override
                public void getResponseEmail(boolean enviado, final JSONObject jsonObject) {
                    // The outcome is a single flag: true leads to the success dialog, and false
                    // shows a no-connection alert whatever the cause.
                    if (enviado) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                                edit.putBoolean("cadastro_email", true);
                                edit.commit();
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        activity);
                                builder.setMessage(
                                        "Parabéns!\nVocê se cadastrou com sucesso em nossa lista VIP! Te enviei um e-mail dando as boas vindas.\nTe encontro lá, grande abraço.")
                                        .setTitle("Cadastrado")
                                        .setNeutralButton("Ok!", null).show();
                                ((MainActivity) activity).updateAlerts();
                                // Only a successful sign-up adds the bonus to the seen list.
                                salvarBonusVistos(bonus);
                                // Sends the bonus id as a string, its title and a value of 0.
                                new AnalyticsDAO(activity).postBonusRegister("" + bonus.getID(), bonus.getTITULO(), 0d);
                                // jsonObject may be null. The coupon opens only when
                                // "CUPOM_DESCONTO" is true; a missing key throws, is printed, and
                                // the coupon is skipped.
                                if (jsonObject != null) {
                                    // se houver cupom, mostra o cupom.
                                    try {
                                        if (jsonObject.getBoolean("CUPOM_DESCONTO")) {
                                            CupomDialog cupomDialog = new CupomDialog(
                                                    activity);
                                            cupomDialog.loadItens(jsonObject, activity);
                                            cupomDialog.show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        activity);
                                builder.setMessage(
                                        "Sem conexão, por favor verifique sua conexão e tente novamente.")
                                        .setTitle("Sem conexão")
                                        .setNeutralButton("Ok!", null).show();
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the bonus id and ";" to "lista_bonus_visto", with no duplicate check. With nothing
     * stored, id 12 gives "12;", then id 7 gives "12;7;", and id 12 again gives "12;7;12;".
     */
    private void salvarBonusVistos(Bonus bonus) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(activity);
        String listaBV = sharedPref.getString("lista_bonus_visto", "");

        listaBV += bonus.getID() + ";";
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString("lista_bonus_visto", listaBV);
        edit.commit();
    }
}
