package prideno.com.flapprototipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import prideno.com.flapprototipo.bean.Compra;
import prideno.com.flapprototipo.bean.Recurso;
import prideno.com.flapprototipo.dialog.ComprarDialog;
import prideno.com.flapprototipo.dialog.RecursoDialog;

public class WebDialogTest extends AppTestSupport {

    /** Shown, the link (given without a scheme) is loaded as http; close dismisses, and so does back with no history. */
    private static void abreLinkEFecha(Dialog dialog) throws Exception {
        // settle(0) runs the posted work without moving time forward.
        dialog.show();
        settle(0);
        WebView web = (WebView) dialog.findViewById(R.id.comprar_webView);
        assertEquals("http://www.example.com/grupo", shadowOf(web).getLastLoadedUrl());
        dialog.findViewById(R.id.comprar_fechar).performClick();
        settle(0);
        assertFalse(dialog.isShowing());

        // Shown again, the page has no back history, so the back button closes the dialog.
        dialog.show();
        settle(0);
        assertTrue(dialog.isShowing());
        // Both dialogs use the comprar_ view ids, which is what lets one helper check either of
        // them.
        dialog.findViewById(R.id.comprar_web_butoon).performClick();
        settle(0);
        assertFalse(dialog.isShowing());
    }

    // A purchase link in an in-app WebView with back and close
    @Test
    public void comprarAbreLinkNoWebView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Compra compra = new Compra();
        compra.setLINK("www.example.com/grupo");
        ComprarDialog dialog = new ComprarDialog(activity);
        dialog.loadItens(compra, activity);
        abreLinkEFecha(dialog);
    }

    // A resource link in an in-app WebView with back and close
    @Test
    public void recursoAbreLinkNoWebView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recurso recurso = new Recurso();
        recurso.setLINK("www.example.com/grupo");
        RecursoDialog dialog = new RecursoDialog(activity);
        dialog.loadItens(recurso, activity);
        abreLinkEFecha(dialog);
    }
}
