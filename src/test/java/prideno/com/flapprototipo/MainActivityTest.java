package prideno.com.flapprototipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Test;

import prideno.com.flapprototipo.act.MainActivity;

public class MainActivityTest extends AppTestSupport {

    private static String texto(MainActivity activity, int tab, int id) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(id)).getText().toString();
    }

    // Job 1: the start opens the toolbar and three tabs, with unread badges and no password prompt
    @Test
    public void startShowsToolbarTabsAndBadges() throws Exception {
        MainActivity activity = startMain();
        assertTrue(visible(activity.findViewById(R.id.toolbar)));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("FEED ", texto(activity, 0, R.id.feedbar_tvNome));
        assertEquals("MSG ", texto(activity, 1, R.id.feedbar_tvNome));
        assertEquals("BÔNUS ", texto(activity, 2, R.id.feedbar_tvNome));
        assertEquals("3", texto(activity, 1, R.id.feedbar_tvNumberNoti));
        assertEquals("3", texto(activity, 2, R.id.feedbar_tvNumberNoti));
        assertFalse(visible(tabs.getTabAt(0).getCustomView().findViewById(R.id.feedbar_noti)));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof prideno.com.flapprototipo.dialog.PasswordDialog);
    }
}
