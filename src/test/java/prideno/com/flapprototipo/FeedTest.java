/*
 * Robolectric tests that drive MainActivity's feed list, category bar, pull-to-refresh, search,
 * like button, full-item screens, call-to-action and purchase button against the FlapBackend
 * server held in the inherited backend field. The helpers lay the RecyclerView out at a fixed,
 * very tall size so rows can be read by adapter position, then read item ids, texts and image
 * addresses back from the bound views. Some checks also query or post to the backend directly over
 * HTTP with the app key, so an assertion can compare what the screen shows with what the server
 * recorded. Reflection reaches private fields of SwipeRefreshLayout and of Fresco's controller
 * where no public accessor exists.
 */
package prideno.com.flapprototipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.like.LikeButton;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.FlapBackend;
import prideno.com.flapprototipo.act.FragmentYoutubeActivity;
import prideno.com.flapprototipo.act.MainActivity;
import prideno.com.flapprototipo.act.ViewrzinActivity;
import prideno.com.flapprototipo.bean.Categoria;
import prideno.com.flapprototipo.bean.Conteudo;
import prideno.com.flapprototipo.bean.Funcao;
import prideno.com.flapprototipo.bean.Recurso;
import prideno.com.flapprototipo.dao.ConteudoDAO;
import prideno.com.flapprototipo.listadapter.FeedListAdapter;
import prideno.com.flapprototipo.listener.BeanAdapter;
import prideno.com.flapprototipo.utils.WebUrlAndId;

public class FeedTest extends AppTestSupport {

    private static RecyclerView lista(Activity a) {
        return (RecyclerView) a.findViewById(R.id.feed_listview);
    }

    /** The row at pos, after laying the list out tall enough for every row to be bound. */
    private static View row(Activity a, int pos) {
        RecyclerView rv = lista(a);
        // Both specs are EXACTLY, so the list is forced to 1080 by 40000 pixels whatever its
        // parent allows; at a normal height, rows below the screen would have no view holder and
        // findViewHolderForAdapterPosition would return null, failing on itemView.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40000, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Conteudo item(Activity a, int pos) {
        return (Conteudo) ((FeedListAdapter) lista(a).getAdapter()).getItem(pos);
    }

    /**
     * Joins the adapter's stable item ids in adapter order into a string such as "[2, 3, 6]", so a
     * whole filtered or reloaded feed is checked with one assertEquals.
     */
    private static String ids(Activity a) {
        RecyclerView.Adapter adapter = lista(a).getAdapter();
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItemId(i));
        }
        return ids.toString();
    }

    private HttpURLConnection open(String path) throws Exception {
        // The connection is only configured here; the request is sent when the caller first asks
        // for a stream or the response code, so callers may still switch on output first.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", FlapBackend.APP_KEY);
        return c;
    }

    /** The users who like item id, as the stand-in stores them. */
    private String likers(int id) throws Exception {
        List<Integer> users = new ArrayList<Integer>();
        try (Reader r = new InputStreamReader(open("conteudo").getInputStream(), "UTF-8")) {
            // Walks the CONTEUDO array of the conteudo answer; for the item whose ID matches, it
            // collects ID_USUARIO from the CURTIDA array of that item's first RECORD_ITEM entry,
            // so an id with no match yields "[]".
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("CONTEUDO")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("ID").getAsInt() == id) {
                    for (JsonElement c : item.getAsJsonArray("RECORD_ITEM").get(0).getAsJsonObject().getAsJsonArray("CURTIDA")) {
                        users.add(c.getAsJsonObject().get("ID_USUARIO").getAsInt());
                    }
                }
            }
        }
        return users.toString();
    }

    // The feed loads, the category bar filters it and pull-to-refresh reloads it
    @Test
    public void feedLoadsFiltersAndRefreshes() throws Exception {
        MainActivity activity = startMain();
        // Unfiltered, all seven items appear in id order; rows 1, 2 and 3 cover an item with an
        // image, one with a play icon and one whose image view is hidden.
        assertEquals("[1, 2, 3, 4, 5, 6, 7]", ids(activity));
        assertEquals("Bem-vindo ao canal", text(row(activity, 0), R.id.feedview_titulo));
        assertTrue(visible(row(activity, 1).findViewById(R.id.feed_image_fresco)));
        assertTrue(visible(row(activity, 2).findViewById(R.id.feed_playvideo)));
        assertFalse(visible(row(activity, 3).findViewById(R.id.feed_image_fresco)));
        assertEquals("2 curtidas", text(row(activity, 0), R.id.feed_curtidas));

        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.feed_lCategorias);
        assertEquals(4, bar.getChildCount());
        assertEquals("TODOS", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("AULAS", ((TextView) bar.getChildAt(2)).getText().toString());
        bar.getChildAt(2).performClick();
        settle(100);
        assertEquals("[2, 3, 6]", ids(activity));

        // Posts a new like of item 7 by user 9 straight to the backend, form-encoded as
        // OBJECT=<json>, so the refresh has changed server data to pick up: row 6 must later read
        // 1 curtida.
        HttpURLConnection c = open("curtida");
        c.setDoOutput(true);
        c.getOutputStream().write(("OBJECT=" + URLEncoder.encode(
                "{\"RECORD\":{\"ID\":0,\"ID_CONTEUDO\":7,\"ID_USUARIO\":9,\"ATIVO\":\"S\"}}", "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        RecyclerView.Adapter antes = lista(activity).getAdapter();
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
        // called directly instead of simulating a drag gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // A reload is recognised by a new adapter object being set on the list, which is why the
        // old adapter is kept in antes.
        waitUntil("the reloaded feed", () -> lista(activity).getAdapter() != antes);
        // the chosen category still filters the reloaded feed
        assertEquals("[2, 3, 6]", ids(activity));
        bar.getChildAt(0).performClick();
        settle(100);
        assertEquals("[1, 2, 3, 4, 5, 6, 7]", ids(activity));
        assertEquals("1 curtida", text(row(activity, 6), R.id.feed_curtidas));
    }

    // Offline, the last cached answer is replayed, once; with no cache a toast says there is no connection
    @Test
    public void offlineFeedReplaysCacheOrWarns() throws Exception {
        backend.stop();
        // The backend is stopped before this first start, so the load cannot reach it and the
        // no-connection toast is expected.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the offline toast", () -> "Não há conexão com a internet!".equals(ShadowToast.getTextOfLatestToast()));

        // The restarted backend gets its own base URL, so the flap.webservice.url property is
        // pointed at it before the next start.
        backend = FlapBackend.start(0);
        System.setProperty("flap.webservice.url", backend.getBaseUrl());
        MainActivity activity = startMain();
        List<List<Conteudo>> recebidas = new ArrayList<List<Conteudo>>();
        // Records each callback's content list, null included, so the test can count answers and
        // inspect each one.
        BeanAdapter guardar = new BeanAdapter() {
            @Override
            public void getListConteudo(List<Conteudo> l, List<Categoria> c, List<Recurso> r, Funcao f) {
                recebidas.add(l);
            }
        };
        // an error answer gives no lists and leaves the cached answer as it was
        WebUrlAndId.setAuth("wrong");
        new ConteudoDAO().getConteudo(activity, guardar);
        waitUntil("the refusal", () -> recebidas.size() == 1);
        assertNull(recebidas.get(0));
        WebUrlAndId.setAuth(FlapBackend.APP_KEY);
        // With the key restored and the backend stopped, the DAO can only answer from the cache
        // filled by the activity's earlier successful load, which holds all seven items.
        backend.stop();
        new ConteudoDAO().getConteudo(activity, guardar);
        waitUntil("the cached answer", () -> recebidas.size() == 2);
        // Waiting a further 300 ms and finding the count still at 2 shows that the cached answer
        // is delivered once and not replayed again.
        settle(300);
        assertEquals(2, recebidas.size());
        assertEquals(7, recebidas.get(1).size());
    }

    // Searching from the toolbar matches titles first, then descriptions
    @Test
    public void searchMatchesTitleThenDescription() throws Exception {
        MainActivity activity = startMain();
        SearchView search = (SearchView) MainActivity.toolbar.getMenu().findItem(R.id.search).getActionView();
        // Passing true submits the query, and the 1000 ms settle gives the search time to replace
        // the adapter before the ids are read.
        search.setQuery("aula", true);
        settle(1000);
        // For each item the title is tried first: item 3's title gets the <span> highlight and its
        // description stays plain, while item 1, whose title has no match, gets its description
        // highlighted; the results keep id order.
        assertEquals("[1, 3, 5, 6]", ids(activity));
        Conteudo porDescricao = item(activity, 0);
        Conteudo porTitulo = item(activity, 1);
        assertEquals("Bem-vindo ao canal", porDescricao.getTITULO());
        assertTrue(porDescricao.getDESCRICAO().contains("<span>aula</span>s"));
        assertEquals("<span>aula</span> 1: primeiros passos", porTitulo.getTITULO());
        assertFalse(porTitulo.getDESCRICAO().contains("<span>"));

        search.setQuery("nada disso", true);
        settle(1000);
        // A query that matches nothing leaves an adapter with zero items, not the previous
        // results.
        assertEquals(0, lista(activity).getAdapter().getItemCount());

        // typed, then the screen is left before the search runs
        ActivityController<MainActivity> saindo = Robolectric.buildActivity(MainActivity.class).setup();
        settle(300);
        ((SearchView) MainActivity.toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("dica", false);
        saindo.pause().stop().destroy();
        settle(1000);
        semFalhas();
    }

    // Like / unlike an item
    @Test
    public void likeAndUnlike() throws Exception {
        MainActivity activity = startMain();
        // Row 3 holds item id 4, which starts with no likes.
        View r = row(activity, 3);
        TextView curtidas = (TextView) r.findViewById(R.id.feed_curtidas);
        assertEquals("Seja o primeiro a curtir", curtidas.getText().toString());
        LikeButton curtir = (LikeButton) r.findViewById(R.id.feed_curtir);
        // The count text and its colour change right on the click, before the server answers; the
        // like's id 5 arrives later, and likers(4) then shows user id 0 stored on the server.
        curtir.performClick();
        assertEquals("1 curtida", curtidas.getText().toString());
        assertEquals(activity.getColor(R.color.colorPrimary), curtidas.getCurrentTextColor());
        Conteudo item = item(activity, 3);
        waitUntil("the like's id", () -> item.getIdCurtida() == 5);
        assertEquals("[0]", likers(4));

        // a repeated liked callback does not count twice
        curtir.setLiked(false);
        // setLiked(false) resets only the button's look while the item is still liked, so this
        // click fires the liked callback a second time; the count and the server's list must both
        // stay at one.
        curtir.performClick();
        settle(300);
        assertEquals("1 curtida", curtidas.getText().toString());
        assertEquals("[0]", likers(4));

        // Now a real unlike: the text returns to the empty message with the 0xFF757575 text
        // colour, and the server's like list is emptied asynchronously, hence the wait.
        curtir.performClick();
        assertEquals("Seja o primeiro a curtir", curtidas.getText().toString());
        assertEquals(0xFF757575, curtidas.getCurrentTextColor());
        waitUntil("the like removed", () -> likers(4).equals("[]"));
    }

    // An item opens in full
    @Test
    public void itemOpensInFull() throws Exception {
        MainActivity activity = startMain();
        ((ViewGroup) row(activity, 6).findViewById(R.id.feed_ripple_icon)).getChildAt(0).performClick();
        // Robolectric records the intent MainActivity asked to start without starting it, so
        // ViewrzinActivity is then built from that same intent to check what it shows.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewrzinActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, ((Conteudo) intent.getSerializableExtra("conteudo")).getID());
        View full = Robolectric.buildActivity(ViewrzinActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("Perguntas frequentes", text(full, R.id.feedview_titulo));
        assertEquals("Preciso pagar? Não, o conteúdo do aplicativo é gratuito.\n\nComo recebo os bônus? Cadastre seu e-mail na aba Bônus.",
                text(full, R.id.feed_tvDescricao).trim());
        // The full screen shows the whole description, so the continue-reading control stays
        // hidden.
        assertFalse(visible(full.findViewById(R.id.feed_continuar_lendo)));

        // a button colour with alpha (eight hex digits) opens in full too
        Conteudo comAlfa = item(activity, 0).createCopy();
        comAlfa.setBTN_COLOR("#FF2E7D32");
        View cheia = Robolectric.buildActivity(ViewrzinActivity.class, new Intent().putExtra("conteudo", comAlfa)).setup().get().getWindow().getDecorView();
        assertTrue(visible(cheia.findViewById(R.id.feed_btn)));
    }

    // A video item shows its YouTube thumbnail and plays in the video screen
    @Test
    public void videoItemShowsThumbnailAndPlays() throws Exception {
        MainActivity activity = startMain();
        // The thumbnail address is the backend's img path with the video id and an _mqdefault.png
        // suffix; it is set on the drawee asynchronously, hence the wait rather than a direct
        // assertion.
        waitUntil("the thumbnail", () -> (backend.getBaseUrl() + "img/M7lc1UVf-VE_mqdefault.png").equals(
                        imagem((SimpleDraweeView) row(activity, 2).findViewById(R.id.feed_image_fresco))));
        ((ViewGroup) row(activity, 2).findViewById(R.id.feed_ripple_image)).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentYoutubeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("M7lc1UVf-VE", intent.getStringExtra("idVideo"));
        Activity video = Robolectric.buildActivity(FragmentYoutubeActivity.class, intent).setup().get();
        // The player is the first child of the content view, and its shadow reports the embed
        // address last loaded for the id passed as idVideo.
        WebView player = (WebView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE", shadowOf(player).getLastLoadedUrl());
    }

    /** The address a drawee's controller loads, read from the controller's image request. */
    private static String imagem(SimpleDraweeView view) throws Exception {
        if (view.getController() == null) return null;
        // Fresco keeps the request inside the controller's data source supplier, an anonymous
        // class whose captured request is the synthetic field val$imageRequest; both private names
        // are read by reflection, so this helper depends on the library's internals.
        Field f = PipelineDraweeController.class.getDeclaredField("mDataSourceSupplier");
        f.setAccessible(true);
        Object supplier = f.get(view.getController());
        Field pedido = supplier.getClass().getDeclaredField("val$imageRequest");
        pedido.setAccessible(true);
        return ((ImageRequest) pedido.get(supplier)).getSourceUri().toString();
    }

    // An item's call-to-action button opens its link and records the click
    @Test
    public void callToActionOpensLinkAndIsRecorded() throws Exception {
        MainActivity activity = startMain();
        View botao = row(activity, 0).findViewById(R.id.feed_btn);
        assertTrue(visible(botao));
        assertEquals("Conheça o canal", ((TextView) botao).getText().toString());
        // Row 0 shows the plain button and row 4 the gradient one; each of these rows shows
        // exactly one of the two button styles.
        assertFalse(visible(row(activity, 0).findViewById(R.id.feed_btn_degrade)));
        assertTrue(visible(row(activity, 4).findViewById(R.id.feed_btn_degrade)));
        assertFalse(visible(row(activity, 4).findViewById(R.id.feed_btn)));

        // a colour with alpha (eight hex digits) shows the button too
        Conteudo comAlfa = item(activity, 0).createCopy();
        comAlfa.setBTN_COLOR("#FF2E7D32");
        // A separate adapter over one copy binds a row directly, leaving the list's own adapter
        // untouched and using the RecyclerView only as the parent for inflation.
        FeedListAdapter adapter = new FeedListAdapter(Collections.singletonList(comAlfa), activity);
        FeedListAdapter.FeedViewHolder holder = adapter.onCreateViewHolder(lista(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertTrue(visible(holder.itemView.findViewById(R.id.feed_btn)));

        botao.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.com/sobre", intent.getDataString());
        // The click event is looked for in the MobileAnalytics log only after the activity is
        // paused; the log lines are joined so the failure message shows them all.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileAnalytics")) {
            log += item.msg + "\n";
        }
        assertTrue(log, log.contains("event call_to_action_click {id=1, title=Bem-vindo ao canal"));
    }

    // The purchase button opens its link; its tip shows once per purchase
    @Test
    public void purchaseButtonAndTipOnce() throws Exception {
        MainActivity activity = startMain();
        View fab = fab(activity);
        // The first start shows one ShowcaseView tip and saves purchase id 1 between semicolons in
        // tutorial_compra; a second start finds 1 there, shows no tip and leaves the stored list
        // unchanged.
        assertEquals(1, showcases(activity));
        assertEquals(";1;", PreferenceManager.getDefaultSharedPreferences(activity).getString("tutorial_compra", ""));
        fab.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.com/comprar", intent.getDataString());

        MainActivity segunda = startMain();
        fab(segunda);
        assertEquals(0, showcases(segunda));
        assertEquals(";1;", PreferenceManager.getDefaultSharedPreferences(activity).getString("tutorial_compra", ""));
    }

    private static View fab(Activity a) throws Exception {
        // Waits for the purchase button to become visible, as it is not yet shown right after the
        // start returns.
        View fab = a.findViewById(R.id.feed_fab);
        waitUntil("the purchase button", () -> visible(fab));
        return fab;
    }

    /** ShowcaseViews the activity shows (the library adds them to the content view). */
    private static int showcases(Activity a) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        int n = 0;
        // Only direct children of the content view are counted.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView) n++;
        }
        return n;
    }
}
