package prideno.com.flapprototipo.push;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets the push token and keeps it under the default preference "token", where EmailDialog
 * reads it.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    // Placeholder: the project's GCM sender id goes here.
    private static final String SENDER_ID = "000000000000";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    /**
     * Runs on the IntentService worker thread, where the blocking getToken call is allowed.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // commit blocks until written, which is acceptable on this worker thread.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("token", token).commit();
        } catch (IOException e) {
            // On failure nothing is stored, and any earlier "token" stays as it was.
            Log.e(TAG, "Failed to get the push token", e);
        }
    }
}
