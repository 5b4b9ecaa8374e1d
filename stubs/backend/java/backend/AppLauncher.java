package backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.act.MainActivity;
import prideno.com.flapprototipo.listadapter.FeedListAdapter;

/**
 * The start command (README): starts the web service stand-in on localhost, launches MainActivity
 * in Robolectric, the app's host here, pointed at it, and prints what the screen shows. It does the
 * host's part and no more; `mvn test` does not run it. Its screen is tall enough for every feed row
 * to be bound, so the video items ask for their thumbnails as when scrolled through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        FlapBackend backend = FlapBackend.start(0);
        try {
            System.setProperty("flap.webservice.url", backend.getBaseUrl());
            backend.routeYoutubeHere();
            System.out.println("Web service stand-in at " + backend.getBaseUrl());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            long fim = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < fim) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                View tab = tabs.getTabAt(i).getCustomView();
                String nome = ((TextView) tab.findViewById(R.id.feedbar_tvNome)).getText().toString().trim();
                boolean badge = tab.findViewById(R.id.feedbar_noti).getVisibility() == View.VISIBLE;
                String numero = ((TextView) tab.findViewById(R.id.feedbar_tvNumberNoti)).getText().toString();
                System.out.println("Tab " + nome + (badge ? " [" + numero + " novo(s)]" : ""));
            }

            RecyclerView feed = (RecyclerView) activity.findViewById(R.id.feed_listview);
            FeedListAdapter adapter = (FeedListAdapter) feed.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                prideno.com.flapprototipo.bean.Conteudo conteudo =
                        (prideno.com.flapprototipo.bean.Conteudo) adapter.getItem(i);
                System.out.println("Feed: " + conteudo.getTITULO() + " (" + conteudo.getCURTIDAS() + " curtidas)");
            }

            Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            for (int i = 0; menu != null && i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    System.out.println("Menu: " + item.getTitle());
                }
            }
        } finally {
            backend.stop();
        }
    }
}
