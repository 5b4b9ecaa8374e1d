/*
 * Robolectric tests of MainActivity's shell: the toolbar, the three tabs with unread badges, the
 * password dialog, the toolbar menu's resource links and logout, the ad banner, analytics logging
 * across pause and resume, music playback, and removal of the bonus tab. Most tests start the
 * activity through the inherited helpers and wait for asynchronous loads before asserting. Shared
 * preferences written beforehand drive the badge and logout cases, and the key set through
 * WebUrlAndId drives the failure case. Reflection reads or clears private fields where no accessor
 * exists.
 */
package prideno.com.flapprototipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import prideno.com.flapprototipo.act.MainActivity;
import prideno.com.flapprototipo.dao.AnalyticsDAO;
import prideno.com.flapprototipo.dialog.PasswordDialog;
import prideno.com.flapprototipo.utils.Functions;
import prideno.com.flapprototipo.utils.WebUrlAndId;

public class MainActivityTest extends AppTestSupport {

    /**
     * Reads a text from the custom view of tab number tab, the view that holds both the tab name
     * and its unread count.
     */
    private static String texto(MainActivity activity, int tab, int id) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        // Default preferences of the test application resolve to the same file the activity reads,
        // so values written here before the start are seen at start.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    // The start opens the toolbar and three tabs, with unread badges and no password prompt
    @Test
    public void startShowsToolbarTabsAndBadges() throws Exception {
        MainActivity activity = startMain();
        assertTrue(visible(activity.findViewById(R.id.toolbar)));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // Tab names end with a space; with no seen ids saved, the MSG and BÔNUS badges both read
        // 3, and the FEED tab's badge stays hidden.
        assertEquals("FEED ", texto(activity, 0, R.id.feedbar_tvNome));
        assertEquals("MSG ", texto(activity, 1, R.id.feedbar_tvNome));
        assertEquals("BÔNUS ", texto(activity, 2, R.id.feedbar_tvNome));
        assertEquals("3", texto(activity, 1, R.id.feedbar_tvNumberNoti));
        assertEquals("3", texto(activity, 2, R.id.feedbar_tvNumberNoti));
        assertFalse(visible(tabs.getTabAt(0).getCustomView().findViewById(R.id.feedbar_noti)));
        assertFalse(ultimoDialogo(activity) instanceof PasswordDialog);
    }

    // The password prompt keeps asking on a wrong password; cancel closes the app
    @Test
    public void passwordDialogRejectsWrongPasswordAndCancelFinishes() throws Exception {
        MainActivity activity = startMain();
        // The dialog is built by hand, since a normal start shows no password prompt; its items
        // are loaded before it is shown.
        PasswordDialog d = new PasswordDialog(activity);
        d.loadItens(activity);
        d.show();
        ((EditText) d.findViewById(R.id.dialog_input_password)).setText("errada");
        d.findViewById(R.id.dialog_input_btnOk).performClick();
        assertTrue(d.isShowing());
        assertFalse(prefs().getBoolean("senhaOk", false));
        d.findViewById(R.id.dialog_input_btnCancelar).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(d.isShowing());
    }

    // The toolbar menu shows the two resources; a link without scheme opens with http://
    @Test
    public void menuShowsResourcesAndOpensLink() throws Exception {
        MainActivity activity = startMain();
        Menu menu = menu(activity);
        // The resource items turn visible only once the resources arrive, so the test waits on the
        // second item before checking both.
        waitUntil("the resources", () -> menu.findItem(R.id.menu_action_2).isVisible());
        assertTrue(menu.findItem(R.id.menu_action_1).isVisible());
        assertEquals("Site oficial", menu.findItem(R.id.menu_action_1).getTitle().toString());
        assertEquals("Grupo de alunos", menu.findItem(R.id.menu_action_2).getTitle().toString());
        assertTrue(menu.performIdentifierAction(R.id.menu_action_2, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.example.com/grupo", intent.getDataString());
    }

    // The AdMob banner with the ad unit of FUNCOES[0]
    @Test
    public void adBannerUsesTheFunctionsAdUnit() throws Exception {
        MainActivity activity = startMain();
        ViewGroup layAd = (ViewGroup) activity.findViewById(R.id.layAd);
        // The banner is added to layAd asynchronously, so the test waits for a child and then
        // expects exactly one AdView.
        waitUntil("the banner", () -> layAd.getChildCount() > 0);
        assertEquals(1, layAd.getChildCount());
        AdView ad = (AdView) layAd.getChildAt(0);
        assertEquals("ca-app-pub-3940256099942544/6300978111", ad.getAdUnitId());
    }

    // Logout from the menu, after a confirmation
    @Test
    public void logoutAsksThenClearsLoginAndFinishes() throws Exception {
        // A saved idLogin of 5 lets hasLogin report true once the functions load; the menu is then
        // invalidated so the logout item is rebuilt as visible.
        prefs().edit().putInt("idLogin", 5).commit();
        MainActivity activity = startMain();
        waitUntil("the functions", () -> Functions.getInstance().hasLogin());
        activity.supportInvalidateOptionsMenu();
        settle(200);
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.menu_logout).isVisible());
        menu.performIdentifierAction(R.id.menu_logout, 0);
        AlertDialog alert = (AlertDialog) ultimoDialogo(activity);
        assertTrue(alert.isShowing());
        // Until the positive button is pressed nothing changes; only confirming clears idLogin to
        // 0 and finishes the activity.
        assertFalse(activity.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(0, prefs().getInt("idLogin", -1));
        assertTrue(activity.isFinishing());
    }

    // Analytics events carry the user and the global attributes; the session follows pause / resume
    @Test
    public void analyticsSessionFollowsPauseAndResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView feed = (RecyclerView) controller.get().findViewById(R.id.feed_listview);
        waitUntil("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        settle(300);
        // the id saved after the start (a sign-up) goes with the events recorded from then on
        prefs().edit().putInt("user_id", 5).commit();
        // This event is recorded before the log is cleared yet found after pause, so events reach
        // the log when the session pauses; each carries app_key and user_id, and this one also its
        // own user and a timestamp of 1234.0.
        new AnalyticsDAO(controller.get()).postContentVideoView("3", "Aula 1", 1234d);
        ShadowLog.clear();
        controller.pause();
        String logs = ShadowLog.getLogsForTag("MobileAnalytics").toString();
        assertTrue(logs, logs.contains("session paused"));
        assertTrue(logs, logs.matches("(?s).*event content_view \\{id=\\d+, title=[^}]*, app_key=flap-app-key, user_id=\\d+\\}.*"));
        assertTrue(logs, logs.contains("event content_video_view {id=3, title=Aula 1, user=5, os=ANDROID, app_key=flap-app-key, user_id=5} {timestamp=1234.0}"));
        ShadowLog.clear();
        controller.resume();
        logs = ShadowLog.getLogsForTag("MobileAnalytics").toString();
        assertTrue(logs, logs.contains("session resumed"));
        // Resuming logs only the session change; no event is written then.
        assertFalse(logs, logs.contains("event "));

        // with no manager, as after a failed start, events are dropped and nothing fails
        AnalyticsDAO semManager = new AnalyticsDAO(controller.get());
        // The field is static, so set(null, null) clears it for every AnalyticsDAO; the post must
        // then return without throwing.
        Field analytics = AnalyticsDAO.class.getDeclaredField("analytics");
        analytics.setAccessible(true);
        analytics.set(null, null);
        semManager.postPurchaseClick("1", "Curso completo");
    }

    // playMusic streams its track
    @Test
    public void playMusicStartsThePlayer() throws Exception {
        MainActivity activity = startMain();
        // Robolectric's media player needs media info registered for the exact data source, here
        // 1000 ms long with no preparation delay; the create listener captures the player that
        // playMusic builds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.soundcloud.com/tracks/295306638"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player.set(p));
        activity.playMusic();
        settle(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.get()).getState());
        assertTrue(player.get().isPlaying());
    }

    // Unread = list size minus seen ids (unknown ids ignored); ids that came by push lower it too, never below 0
    @Test
    public void badgeCountsSubtractSeenAndPushedIds() throws Exception {
        // Messages: 3 loaded minus seen id 2 (9 is unknown, so ignored) leaves 2, and pushed id 3
        // lowers it to 1. Bonuses: 3 minus seen id 1 leaves 2, and three pushed ids would give -1,
        // so the count stops at 0.
        prefs().edit().putString("lista_mensagem_visto", "2;9;").putString("lista_bonus_visto", "1;")
                .putString("lista_msg_notificacao", "3;").putString("lista_bonus_notificacao", "1;2;3;").commit();
        MainActivity activity = startMain();
        waitUntil("the badges", () -> "1".equals(texto(activity, 1, R.id.feedbar_tvNumberNoti)));
        settle(300);
        // each load lowers only its own count, so the message badge is lowered once by the pushed id
        assertEquals("1", texto(activity, 1, R.id.feedbar_tvNumberNoti));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertTrue(visible(tabs.getTabAt(1).getCustomView().findViewById(R.id.feedbar_noti)));
        assertFalse(visible(tabs.getTabAt(2).getCustomView().findViewById(R.id.feedbar_noti)));
        assertEquals(3, tabs.getTabCount());
        // qtdBonus is private, so reflection confirms the stored bonus count is 0, matching the
        // hidden badge.
        Field qtdBonus = MainActivity.class.getDeclaredField("qtdBonus");
        qtdBonus.setAccessible(true);
        assertEquals(0, qtdBonus.getInt(activity));
    }

    // The bonus tab goes away when the bonus list cannot be loaded
    @Test
    public void bonusTabRemovedWhenBonusesFailToLoad() throws Exception {
        // With a wrong key the bonus list fails to load, and the tab is removed only when that
        // answer arrives, so the test waits for the count to reach two.
        WebUrlAndId.setAuth("wrong");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        waitUntil("two tabs", () -> tabs.getTabCount() == 2);
    }
}
