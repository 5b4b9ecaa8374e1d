/*
 * Turns each push message into a saved id, a pending alert for MainActivity and a system
 * notification. Messages with no "type" or "title", or with an "id" that is not a number, are
 * dropped. Message and bonus ids are appended to separate preference lists. Content pushes are not
 * stored, and any other type is dropped. A static reference to the foreground MainActivity lets
 * the service refresh its alerts on the UI thread.
 */
package prideno.com.flapprototipo.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.act.MainActivity;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives push messages with the keys "type", "id" and "title" (and optionally "message" or
 * "body"), records them for MainActivity and posts a notification that opens it.
 */
public class MyGcmListenerService extends GcmListenerService {

    // Set by MainActivity while it is in front, null otherwise.
    private static MainActivity mainActivity;

    /**
     * MainActivity passes null when it leaves the front, so onMessageReceived stops calling it.
     */
    public static void setMainActivity(MainActivity activity) {
        MyGcmListenerService.mainActivity = activity;
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String tipo = data.getString("type");
        String titulo = data.getString("title");
        // "message" is used first and "body" only when it is absent; if both are missing, the
        // notification has no text.
        String texto = data.getString("message");
        if(texto == null) {
            texto = data.getString("body");
        }
        if(tipo == null || titulo == null) {
            return;
        }
        int id;
        try {
            // A missing "id" reaches parseInt as null, which also throws NumberFormatException, so
            // it is dropped like an id that is not a number.
            id = Integer.parseInt(data.getString("id"));
        } catch (NumberFormatException e) {
            return;
        }

        // The lists are read by MainActivity.verificarVisualizacaoAlerts.
        if(tipo.equals("MESSAGE") || tipo.equals("MENSAGEM")) {
            salvarNotificacao("lista_msg_notificacao", id);
        } else if(tipo.equals("BONUS") || tipo.equals("BÔNUS")) {
            // Both spellings of each type are accepted, and "CONTEUDO" passes on without being
            // saved in any list.
            salvarNotificacao("lista_bonus_notificacao", id);
        } else if(!tipo.equals("CONTEUDO")) {
            return;
        }

        MainActivity.prepareNotificacao(tipo, id);
        enviarNotificacao(id, titulo, texto);

        // It is read once into a local, so a setMainActivity(null) between the check and the call
        // cannot null it. runOnUiThread is needed because messages arrive off the UI thread.
        final MainActivity activity = mainActivity;
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.updateAlerts();
                }
            });
        }
    }

    private void salvarNotificacao(String chave, int id) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String lista = sharedPref.getString(chave, "");
        SharedPreferences.Editor edit = sharedPref.edit();
        // The list grows as "3;7;". A repeated id is appended again, not merged.
        edit.putString(chave, lista + id + ";");
        edit.commit();
    }

    private void enviarNotificacao(int id, String titulo, String texto) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so they all share one
        // PendingIntent that just brings MainActivity to the front.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ico_msg)
                .setContentTitle(titulo)
                .setContentText(texto)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The push id doubles as the notification id, so a later push with the same id replaces
        // the earlier one, even when one is a message and the other a bonus.
        notificationManager.notify(id, builder.build());
    }
}
