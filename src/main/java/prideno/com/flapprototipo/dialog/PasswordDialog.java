/*
 * Blocks an activity behind a full-screen password prompt. loadItens wires the layout and the two
 * buttons. An entry equal to either of two fixed strings stores the boolean "senhaOk" in the
 * default shared preferences and closes the dialog, while Cancel finishes the given activity. Back
 * presses and outside touches cannot dismiss it, so these buttons are the only way out.
 */
package prideno.com.flapprototipo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import prideno.com.flapprototipo.R;

public class PasswordDialog extends Dialog {

    Activity activity;

    public PasswordDialog(Context context) {
        super(context);
    }

    public PasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PasswordDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }



    /**
     * activity must be non-null, because both listeners use it later, for the preferences and for
     * finish.
     */
    public void loadItens(final Activity activity) {

        this.activity = activity;

        setContentView(R.layout.dialog_input);
        // The full-screen flag hides the status bar while the prompt is up.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setCanceledOnTouchOutside(false);
        // The back key is ignored, so the user must pick OK or Cancel.
        setCancelable(false);
        getWindow().setWindowAnimations(R.style.PauseDialogAnimation);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        final EditText etPassword = (EditText) findViewById(R.id.dialog_input_password);
        final Button btnOk = (Button) findViewById(R.id.dialog_input_btnOk);
        Button btnCancelar = (Button) findViewById(R.id.dialog_input_btnCancelar);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String senha = etPassword.getText().toString();

                // The comparison is exact and case-sensitive. A wrong entry does nothing, so the
                // dialog stays open with the typed text still in place.
                if(senha.equals("PASSWORD_PLACEHOLDER_1") || senha.equals("PASSWORD_PLACEHOLDER_2")){

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor edit = sharedPref.edit();
                    edit.putBoolean("senhaOk",true);
                    // commit writes synchronously, so the flag is stored before the dialog closes.
                    edit.commit();

                    dismiss();
                }


            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity is finished, then this dialog is closed. The "senhaOk"
                // preference is left unchanged.
                activity.finish();
                dismiss();
            }
        });

    }


}
