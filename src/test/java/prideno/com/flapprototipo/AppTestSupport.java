package prideno.com.flapprototipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.FlapBackend;
import prideno.com.flapprototipo.act.MainActivity;

/**
 * Each test gets a fresh web service stand-in on a free port of this machine, the app pointed at it,
 * and the app's static state back at its start values. YouTube's oEmbed, asked by video items, is
 * answered by the stand-in as a proxy, so no request leaves this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected FlapBackend backend;
    /** What escaped a thread of the app; on a device it ends the app. */
    private final List<Throwable> falhas = new CopyOnWriteArrayList<Throwable>();
    private Thread.UncaughtExceptionHandler handlerAnterior;

    @Before
    public void startBackend() throws Exception {
        // Kept so stopBackend can restore it. Otherwise later tests would keep collecting into
        // this instance's list.
        handlerAnterior = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions escaping app threads, such as OkHttp callbacks, are collected here instead of
        // vanishing. semFalhas checks the list.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> falhas.add(e));
        // Port 0 lets the system pick any free port.
        backend = FlapBackend.start(0);
        // Set before any DAO builds a URL. Each test gets its own port.
        System.setProperty("flap.webservice.url", backend.getBaseUrl());
        backend.routeYoutubeHere();
        // Static fields keep their values across tests in one JVM. Each is put back to its start
        // value so a loaded feed, a singleton or an activity reference from one test cannot leak
        // into the next.
        reset("prideno.com.flapprototipo.fragment.FeedFragment", "listaConteudo", null, "listaCategoria", null);
        reset("prideno.com.flapprototipo.act.MainActivity", "listaMensagem", null, "listaBonus", null, "idItem", 0,
                "tipoNotificacao", null, "abriuDialog", false, "mostrouAd", false);
        reset("prideno.com.flapprototipo.dao.AnalyticsDAO", "analytics", null);
        // Null makes the next Functions.getInstance send a fresh request to this test's backend.
        reset("prideno.com.flapprototipo.utils.Functions", "instance", null);
        reset("prideno.com.flapprototipo.utils.WebUrlAndId", "auth", null);
        reset("prideno.com.flapprototipo.customview.CategoriaButton", "selected", 0, "lista", null);
        reset("prideno.com.flapprototipo.push.MyGcmListenerService", "mainActivity", null);
    }

    @After
    public void stopBackend() {
        backend.stop();
        Thread.setDefaultUncaughtExceptionHandler(handlerAnterior);
    }

    protected void semFalhas() {
        // Comparing the text makes the failure message show the collected exceptions.
        assertEquals("[]", falhas.toString());
    }

    private static void reset(String className, Object... namesAndValues) throws Exception {
        Class<?> c = Class.forName(className);
        // Arguments alternate field name and value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Field f = c.getDeclaredField((String) namesAndValues[i]);
            f.setAccessible(true);
            // The null target works for static fields only. Boxed values such as 0 or false are
            // unboxed by Field.set for primitive fields.
            f.set(null, namesAndValues[i + 1]);
        }
    }

    /** Runs the main looper, with real time passing for the app's threads, until the condition holds. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Robolectric runs the main looper only when idled, so runOnUiThread work posted by
            // app threads runs here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Real sleep, so OkHttp threads get time to answer.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app's threads and the main looper run for about the given time. */
    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity as the launcher starts it, once its feed, messages and bonuses have loaded. */
    protected MainActivity startMain() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView feed = (RecyclerView) activity.findViewById(R.id.feed_listview);
                return feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0;
            }
        });
        // Only the feed is waited for above. The extra 300 ms lets the messages and bonus answers
        // land.
        settle(300);
        return activity;
    }

    /**
     * The last dialog that the given activity showed, or null. An earlier test's activity may still
     * show its delayed sign-up offer during this test, so dialogs are told apart by activity.
     */
    protected static Dialog ultimoDialogo(Activity activity) {
        Dialog ultimo = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // A dialog's context may wrap the activity, for example in a theme wrapper, so it is
            // unwrapped until the activity or a non-wrapper.
            while (c instanceof ContextWrapper && c != activity) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // Later matches overwrite earlier ones, so the dialog shown last wins.
            if (c == activity) {
                ultimo = d;
            }
        }
        return ultimo;
    }

    protected static boolean visible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
