package prideno.com.flapprototipo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import prideno.com.flapprototipo.R;

public class Utils {

    /**
     * True when the app's primary colour is white, so screens switch to dark icons and text.
     */
    public static boolean isAWhiteApp(Context context) {
        // Exact match only: alpha must be FF, and a near-white such as 0xFFFEFEFE counts as not
        // white.
        return getColorPrimary(context) == Color.WHITE;
    }

    public static int getColorPrimary(Context context) {
        // Context.getColor exists only from API 23. Older versions use Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(R.color.colorPrimary);
        } else {
            return context.getResources().getColor(R.color.colorPrimary);
        }
    }

    /**
     * Multiplies red, green and blue by factor (capped at 255); alpha is kept. A factor below 1
     * darkens the colour.
     */
    public static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        // For example, red 200 times 0.8 gives 160, and times 1.5 gives 300, which is capped to
        // 255.
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * A button's shadow: the colour given as "#RRGGBB" or "#AARRGGBB" at alpha 0x88, roughly half
     * opacity, so "#FF0000" gives 0x88FF0000.
     */
    public static int getShadowColor(String color) {
        // Any alpha in the input is dropped, so "#80FF0000" also gives 0x88FF0000. An unparsable
        // string makes Color.parseColor throw IllegalArgumentException.
        return (Color.parseColor(color) & 0x00FFFFFF) | 0x88000000;
    }

    /**
     * Opens the link in whatever app handles it; outside an Activity the intent needs a new task.
     */
    public static void openWeb(Context context, String link) {
        // If no installed app handles the link, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no network at all. The app needs the ACCESS_NETWORK_STATE permission
        // for this call.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Value of the query parameter nome in url, e.g. "v" in ...watch?v=abc123 gives abc123. The
     * value is returned as written (not URL-decoded); null when url is null or has no such
     * parameter.
     */
    public static String getValorDoParametro(String url, String nome) {
        if (url == null) return null;
        int inicio = url.indexOf('?');
        // A url without '?' has no parameters.
        if (inicio < 0) return null;
        String query = url.substring(inicio + 1);
        // The fragment is cut off, so "?v=abc#t=10" gives abc.
        int fim = query.indexOf('#');
        if (fim >= 0) {
            query = query.substring(0, fim);
        }
        for (String par : query.split("&")) {
            int igual = par.indexOf('=');
            // A key without '=' is the whole pair, so "?flag" with nome "flag" gives "".
            String chave = (igual < 0) ? par : par.substring(0, igual);
            // Keys are case-sensitive. With a repeated key, the first one wins.
            if (chave.equals(nome)) {
                return (igual < 0) ? "" : par.substring(igual + 1);
            }
        }
        return null;
    }
}
