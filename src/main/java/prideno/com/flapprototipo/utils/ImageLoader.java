package prideno.com.flapprototipo.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageLoader {

    /**
     * Shows the image at url through Fresco; a null or empty url leaves the view as it is.
     */
    public static void loadImagemFresco(SimpleDraweeView view, String url) {
        // A recycled view therefore keeps its earlier image unless cleared first.
        if (TextUtils.isEmpty(url)) return;
        view.setImageURI(Uri.parse(url));
    }
}
