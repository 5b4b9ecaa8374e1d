/*
 * Robolectric tests of the message and bonus tabs of MainActivity and of the e-mail sign-up
 * dialog. Each test drives the real screens, then checks several results: the shared-preference
 * keys the app writes, the badge count in the tab's custom view, the dialog or activity the tap
 * opens, and the user list read back from the backend over HTTP. Most tests set "cadastro_email"
 * to true first. The last test shows that this keeps the sign-up from opening by itself at start,
 * so the only dialog present is the one the tap opens. The helpers turn to a tab, wait until its
 * list shows its rows, and then act on a row.
 */
package prideno.com.flapprototipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.FlapBackend;
import prideno.com.flapprototipo.act.MainActivity;
import prideno.com.flapprototipo.act.MessageActivity;
import prideno.com.flapprototipo.bean.Bonus;
import prideno.com.flapprototipo.bean.Mensagem;
import prideno.com.flapprototipo.dialog.CupomDialog;
import prideno.com.flapprototipo.dialog.EmailDialog;
import prideno.com.flapprototipo.dialog.MessageDialog;
import prideno.com.flapprototipo.fragment.BonusListFragment;
import prideno.com.flapprototipo.fragment.FeedFragment;
import prideno.com.flapprototipo.fragment.MensagemListFragment;
import prideno.com.flapprototipo.listadapter.BonusListAdapter;
import prideno.com.flapprototipo.listadapter.MensagemListAdapter;

public class MensagemBonusTest extends AppTestSupport {

    /**
     * The app writes the keys these tests read ("cadastro_email", "lista_mensagem_visto",
     * "lista_bonus_visto", "user_id") into the default preferences of the Robolectric application.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getApplication());
    }

    private static String texto(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Tab index 1 is the messages tab and index 2 is the bonus tab. The count is read as the text
     * of the tab's badge view, so "3" is compared as a string.
     */
    private static String badge(MainActivity a, int tab) {
        return texto(((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).getCustomView().findViewById(R.id.feedbar_tvNumberNoti));
    }

    /**
     * Selecting the page first lets the pager create that fragment's list. The wait holds only
     * when the view exists and has exactly three child rows, so a list of any other size never
     * satisfies it.
     */
    private static RecyclerView lista(MainActivity a, int tab, int id) throws Exception {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(tab);
        waitUntil("the list", () -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getChildCount() == 3);
        return (RecyclerView) a.findViewById(id);
    }

    private String usuarios() throws Exception {
        // The user list needs the app key in the Authorization header. The raw JSON body is
        // returned so that callers can search it for an e-mail or a token.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + "usuario").openConnection();
        c.setRequestProperty("Authorization", FlapBackend.APP_KEY);
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private static String alerta() {
        // Throws NullPointerException when no AlertDialog has been shown yet.
        return texto(ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message));
    }

    /** The background a row ends with when a holder that showed a seen item is bound to a new one. */
    private static int fundoReusado(RecyclerView.Adapter adapter, RecyclerView parent, int id) {
        RecyclerView.ViewHolder h = adapter.onCreateViewHolder(parent, 0);
        // Binding position 0 (ATIVO false, a seen item) and then position 1 on the same holder
        // imitates recycling. The colour returned shows whether the second bind replaced the
        // background left by the first.
        adapter.onBindViewHolder(h, 0);
        adapter.onBindViewHolder(h, 1);
        return ((ColorDrawable) h.itemView.findViewById(id).getBackground()).getColor();
    }

    private static void preencher(Dialog d, String email, String nome, int botao) {
        ((TextView) d.findViewById(R.id.etEmail)).setText(email);
        ((TextView) d.findViewById(R.id.etNome)).setText(nome);
        // botao selects which of the dialog's two sign-up buttons is pressed after both fields are
        // filled.
        d.findViewById(botao).performClick();
    }

    // Messages tab: tapping a message marks it seen, lowers the badge and opens it
    @Test
    public void tappingAMessageMarksItSeenAndOpensIt() throws Exception {
        prefs().edit().putBoolean("cadastro_email", true).commit();
        MainActivity a = startMain();
        RecyclerView l = lista(a, 1, R.id.mensagem_listView);
        assertEquals("3", badge(a, 1));
        // The id is read before the tap so that the saved seen list and the Intent extra can both
        // be matched against it.
        long id = l.getAdapter().getItemId(2);
        l.getChildAt(2).findViewById(R.id.l_msg).performClick();
        // The id is searched with ';' on both sides, so that a ";2;" search cannot match inside
        // ";12;".
        assertTrue(prefs().getString("lista_mensagem_visto", "").contains(";" + id + ";"));
        waitUntil("badge 2", () -> badge(a, 1).equals("2"));
        // getNextStartedActivity removes the Intent it returns from Robolectric's queue of started
        // activities.
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), it.getComponent().getClassName());
        Mensagem msg = (Mensagem) it.getSerializableExtra("mensagem");
        assertEquals(id, msg.getID());

        // The MessageActivity is built from the same Intent, so it receives the serialized
        // Mensagem as its "mensagem" extra.
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class, it).setup().get();
        Dialog d = ultimoDialogo(m);
        assertTrue(d instanceof MessageDialog);
        assertEquals(msg.getTITULO(), texto(d.findViewById(R.id.message_titulo)));
        // its HTML, with a '%', goes to the page as it is
        assertTrue(msg.getDESCRICAO().contains("30% de desconto"));
        // The WebView shadow records the last loadDataWithBaseURL call. Comparing its data with
        // the description shows that the text containing '%' reached the page without being
        // changed.
        assertEquals(msg.getDESCRICAO(), shadowOf((WebView) d.findViewById(R.id.message_webView)).getLastLoadDataWithBaseURL().data);
        d.dismiss();
        settle(100);
        // Dismissing the message dialog is expected to finish MessageActivity. settle(100) lets
        // the posted finish run first.
        assertTrue(m.isFinishing());

        Mensagem vista = new Mensagem();
        vista.setATIVO(false);
        Mensagem nova = new Mensagem();
        nova.setATIVO(true);
        // The expected colour is colorItemNovo because the item bound second has ATIVO true.
        assertEquals(a.getColor(R.color.colorItemNovo),
                fundoReusado(new MensagemListAdapter(Arrays.asList(vista, nova), a), l, R.id.l_msg));

        // list screens left before their loading threads run load nothing, and nothing fails
        new MensagemListFragment().onCreateView(a.getLayoutInflater(), null, null);
        new BonusListFragment().onCreateView(a.getLayoutInflater(), null, null);
        new FeedFragment().onCreateView(a.getLayoutInflater(), null, null);
        settle(300);
        semFalhas();
    }

    // Bonus tab: tapping a bonus marks it seen, offers its sign-up and lowers the badge
    @Test
    public void tappingABonusMarksItSeenAndOffersSignUp() throws Exception {
        // The sign-up flag is set before start so that the dialog checked next is the one opened
        // by tapping the bonus.
        prefs().edit().putBoolean("cadastro_email", true).commit();
        MainActivity a = startMain();
        RecyclerView l = lista(a, 2, R.id.bonus_listView);
        assertEquals("3", badge(a, 2));
        l.getChildAt(0).findViewById(R.id.l_bonus).performClick();
        // The first bonus row is expected to carry id 1.
        assertTrue(prefs().getString("lista_bonus_visto", "").contains(";1;"));
        Dialog d = ultimoDialogo(a);
        assertTrue(d instanceof EmailDialog && d.isShowing());
        // With the user not yet registered... the flag is true here, so the bonus dialog shows its
        // highlighted button, labelled with the bonus offer.
        assertEquals("Quero o e-book", texto(d.findViewById(R.id.dialog_quero_aprender_fbutton)));
        waitUntil("badge 2", () -> badge(a, 2).equals("2"));

        Bonus visto = new Bonus();
        visto.setATIVO(false);
        Bonus novo = new Bonus();
        novo.setATIVO(true);
        assertEquals(a.getColor(R.color.colorItemNovo),
                fundoReusado(new BonusListAdapter(Arrays.asList(visto, novo), a), l, R.id.l_bonus));
    }

    // The e-mail sign-up offered after start posts the user and shows the coupon
    @Test
    public void signUpOfferedAtStartRegistersTheUser() throws Exception {
        // No flag is preset here: the key reads as false, so the sign-up is offered on its own
        // after start.
        MainActivity a = startMain();
        waitUntil("the sign-up", () -> ultimoDialogo(a) instanceof EmailDialog);
        Dialog d = ultimoDialogo(a);
        assertTrue(visible(d.findViewById(R.id.dialog_quero_aprender_fbutton)));
        // Uses the highlighted button, the one that is visible when the dialog opens at start.
        preencher(d, "ana@exemplo.com.br", "Ana", R.id.dialog_quero_aprender_fbutton);
        waitUntil("the coupon", () -> ultimoDialogo(a) instanceof CupomDialog);
        assertEquals("10% de desconto no curso completo", texto(ultimoDialogo(a).findViewById(R.id.cupom_titulo)));
        assertTrue(alerta().startsWith("Parabéns!"));
        assertTrue(prefs().getBoolean("cadastro_email", false));
        // 8 is the id the backend is expected to give this new user. The wait covers the
        // asynchronous post.
        waitUntil("user id 8", () -> prefs().getInt("user_id", 0) == 8);
        assertTrue(usuarios().contains("\"EMAIL\":\"ana@exemplo.com.br\""));
    }

    // Sign-up: not offered once registered; plain button; e-mail then name checked; opting out
    @Test
    public void signUpChecksEmailThenNameAndOptsOut() throws Exception {
        prefs().edit().putBoolean("cadastro_email", true).commit();
        MainActivity a = startMain();
        // 7000 ms covers any delayed offer after start. With the flag true, no dialog appears in
        // that time.
        settle(7000);
        assertNull(ultimoDialogo(a));

        // Clearing the flag after start makes the bonus tap show the plain button, with the
        // highlighted one hidden.
        prefs().edit().putBoolean("cadastro_email", false).commit();
        lista(a, 2, R.id.bonus_listView).getChildAt(1).findViewById(R.id.l_bonus).performClick();
        Dialog d = ultimoDialogo(a);
        assertFalse(visible(d.findViewById(R.id.dialog_quero_aprender_fbutton)));
        assertTrue(visible(d.findViewById(R.id.dialog_btn_quero_aprender_normal)));
        // The e-mail is checked before the name. "abc" with a valid name gives the e-mail alert,
        // and a valid e-mail with an empty name gives the name alert.
        preencher(d, "abc", "Ana", R.id.dialog_btn_quero_aprender_normal);
        assertEquals("Este email não é válido, coloque um válido.", alerta());
        preencher(d, "ana@exemplo.com.br", "", R.id.dialog_btn_quero_aprender_normal);
        assertEquals("Por favor coloque um nome.", alerta());
        settle(300);
        // After both rejections, the backend has no user with this e-mail and the flag is still
        // false.
        assertFalse(usuarios().contains("ana@"));
        assertFalse(prefs().getBoolean("cadastro_email", false));

        // Opting out sets the flag to true, so the offer is not shown again, and closes the
        // dialog.
        d.findViewById(R.id.email_naoVer).performClick();
        assertTrue(prefs().getBoolean("cadastro_email", false));
        assertFalse(d.isShowing());
    }
}
