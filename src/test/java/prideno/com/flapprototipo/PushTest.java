/*
 * Robolectric tests of push handling. The push helper builds an Intent with "type", "id" and
 * "title" extras and runs it through MyGcmListenerService's start command. The tests then check
 * the per-type id lists in the preferences, the posted notifications, the messages badge, and what
 * MainActivity opens for each type. MainActivity.prepareNotificacao queues a type and id before an
 * activity is started. The last test runs RegistrationIntentService to store a push token and
 * shows that the sign-up sends that token to the backend.
 */
package prideno.com.flapprototipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.FlapBackend;
import prideno.com.flapprototipo.act.MainActivity;
import prideno.com.flapprototipo.act.ViewrzinActivity;
import prideno.com.flapprototipo.bean.Conteudo;
import prideno.com.flapprototipo.dialog.EmailDialog;
import prideno.com.flapprototipo.dialog.MessageDialog;
import prideno.com.flapprototipo.push.MyGcmListenerService;
import prideno.com.flapprototipo.push.RegistrationIntentService;

public class PushTest extends AppTestSupport {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getApplication());
    }

    private static List<Notification> notificacoes() {
        // Lists the notifications posted so far, as Robolectric's NotificationManager shadow
        // records them.
        return shadowOf((NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void push(String tipo, String id) {
        Intent intent = new Intent().putExtra("type", tipo).putExtra("id", id).putExtra("title", "Título " + id);
        // Calls startCommand with flags 0 and start id 1. This drives onStartCommand directly,
        // without binding the service to anything else.
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static String badgeMsg(MainActivity a) {
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        // Tab index 1 is the messages tab.
        return ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.feedbar_tvNumberNoti)).getText().toString();
    }

    // A pushed message is recorded, notified, lowers the badge, and opening it shows the message
    @Test
    public void pushedMessageIsNotifiedAndOpens() throws Exception {
        prefs().edit().putBoolean("cadastro_email", true).commit();
        MainActivity a = startMain();
        assertEquals("3", badgeMsg(a));
        push("MESSAGE", "2");
        // A pushed message id is appended as "id;". After one push, the list is exactly "2;".
        assertEquals("2;", prefs().getString("lista_msg_notificacao", null));
        assertEquals(1, notificacoes().size());
        waitUntil("badge 2", () -> badgeMsg(a).equals("2"));
        settle(500);
        // After settle(500), the badge is checked again. It must still read 2, so no later refresh
        // may restore it to 3.
        assertEquals("2", badgeMsg(a));

        // Building MainActivity from the Intent saved in the notification's PendingIntent has the
        // same effect as tapping the notification.
        MainActivity n = Robolectric.buildActivity(MainActivity.class, shadowOf(notificacoes().get(0).contentIntent).getSavedIntent()).setup().get();
        waitUntil("the message", () -> ultimoDialogo(n) instanceof MessageDialog);
        assertEquals("Nova aula no ar", ((TextView) ultimoDialogo(n).findViewById(R.id.message_titulo)).getText().toString());

        // the screen made again, as on a rotation, does not open the message a second time
        MainActivity b = startMain();
        settle(500);
        assertNull(ultimoDialogo(b));

        // opened offline, a pushed bonus finds no list, and nothing fails
        push("BONUS", "1");
        // Stopping the backend before this start makes the bonus list request fail.
        backend.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(1000);
        semFalhas();
    }

    // Pushed content and bonuses open their item; an unknown type is ignored, or cleared when opened
    @Test
    public void pushedItemsOpenByType() throws Exception {
        prefs().edit().putBoolean("cadastro_email", true).commit();
        // The push comes before the activity exists, so MainActivity must act on it when it
        // starts.
        push("CONTEUDO", "2");
        MainActivity a = startMain();
        // peekNextStartedActivity leaves the Intent in the queue; getNextStartedActivity then
        // takes it.
        waitUntil("the content", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewrzinActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(2, ((Conteudo) it.getSerializableExtra("conteudo")).getID());

        push("BONUS", "1");
        // Bonus ids are kept in their own list, "lista_bonus_notificacao", in the same "id;" form.
        assertEquals("1;", prefs().getString("lista_bonus_notificacao", null));
        MainActivity c = startMain();
        waitUntil("the bonus", () -> ultimoDialogo(c) instanceof EmailDialog);

        push("OUTRO", "3");
        // Three pushes have been made in this test, and two notifications are expected.
        assertEquals(2, notificacoes().size());
        // With an unknown type queued, the next start is expected to open no activity and no
        // dialog.
        MainActivity.prepareNotificacao("OUTRO", 3);
        MainActivity b = startMain();
        settle(1000);
        assertNull(shadowOf(b).getNextStartedActivity());
        assertNull(ultimoDialogo(b));
    }

    // Every resume starts the push registration, which keeps one token that the sign-up sends
    @Test
    public void registrationKeepsTheTokenForTheSignUp() throws Exception {
        prefs().edit().putBoolean("cadastro_email", true).commit();
        // Queuing bonus 1 makes this activity open the bonus sign-up, which the end of the test
        // fills in.
        MainActivity.prepareNotificacao("BONUS", 1);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // This takes the service start made during setup. pause().resume() must queue a second
        // start of the same service, and the loop checks both.
        Intent reg = shadowOf(getApplication()).getNextStartedService();
        c.pause().resume();
        for (Intent i : new Intent[] {reg, shadowOf(getApplication()).getNextStartedService()}) {
            assertEquals(RegistrationIntentService.class.getName(), i.getComponent().getClassName());
        }
        // handleIntent runs the IntentService's work synchronously on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, reg).create().handleIntent();
        String token = prefs().getString("token", null);
        assertNotNull(token);
        // A second registration must leave the stored token unchanged.
        Robolectric.buildIntentService(RegistrationIntentService.class, reg).create().handleIntent();
        assertEquals(token, prefs().getString("token", null));

        waitUntil("the bonus", () -> ultimoDialogo(c.get()) instanceof EmailDialog);
        Dialog d = ultimoDialogo(c.get());
        ((TextView) d.findViewById(R.id.etEmail)).setText("ana@exemplo.com.br");
        ((TextView) d.findViewById(R.id.etNome)).setText("Ana");
        d.findViewById(R.id.dialog_quero_aprender_fbutton).performClick();
        waitUntil("user id 8", () -> prefs().getInt("user_id", 0) == 8);
        HttpURLConnection h = (HttpURLConnection) new URL(backend.getBaseUrl() + "usuario").openConnection();
        h.setRequestProperty("Authorization", FlapBackend.APP_KEY);
        // The user record is expected to carry the stored token under TOKEN_PUSH.
        assertTrue(new String(h.getInputStream().readAllBytes(), "UTF-8").contains("\"TOKEN_PUSH\":\"" + token + "\""));
    }
}
