package prideno.com.flapprototipo.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import prideno.com.flapprototipo.bean.Mensagem;
import prideno.com.flapprototipo.dialog.MessageDialog;

/**
 * Shows the message given by the Serializable extra "mensagem" in a MessageDialog, and closes
 * when the dialog is dismissed.
 */
public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog's contents come only from this extra.
        Mensagem msg = (Mensagem) getIntent().getSerializableExtra("mensagem");

        // A full-screen theme with no title bar, so the dialog covers the activity behind it.
        MessageDialog msgDialog = new MessageDialog(this, android.R.style.Theme_Black_NoTitleBar);
        msgDialog.loadItens(msg, this);
        // Finishing on any dismiss, back included, keeps this activity from staying open with
        // nothing on screen.
        msgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        msgDialog.show();
    }
}
