package prideno.com.flapprototipo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import prideno.com.flapprototipo.act.MainActivity;
import backend.FlapBackend;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        FlapBackend b = FlapBackend.start(0);
        System.setProperty("flap.webservice.url", b.getBaseUrl());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30); }
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) a.findViewById(R.id.feed_listview);
        System.out.println("ITEMS " + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()));
        b.stop();
    }
}
