/*
 * Records app events with Amazon Mobile Analytics. Each constructor call reads the saved user id,
 * creates the manager or reuses it, and tags it with that id. Activities call pauseAnalytics and
 * resumeAnalytics to pause and resume the session, and pausing also submits the queued events.
 * Each post method builds one named event from its arguments plus the shared user, os and
 * timestamp values and hands it to the event client.
 */
package prideno.com.flapprototipo.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.utils.WebUrlAndId;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

/**
 * Wraps one MobileAnalyticsManager held in a static field and shared by every instance. Each event
 * recorded here carries the same "user" and "os" attributes and a "timestamp" metric. When the
 * manager could not be created, the post methods record nothing.
 */
public class AnalyticsDAO {
    /**
     * Saved "user_id" preference as text; an install with nothing saved gives "0".
     */
    private final String userId;
    private static MobileAnalyticsManager analytics;
    /**
     * Copy of userId from the newest instance, read by every post method, so with several
     * instances all events carry the id read last.
     */
    private static String idUsuario;
    private static String os = "ANDROID";

    public AnalyticsDAO(Context context) {
        // userId must be set before createAnalytics registers it as a global attribute
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        userId = "" + sharedPref.getInt("user_id", 0);
        // Runs after userId is assigned because createAnalytics attaches it as a global attribute.
        // Each new instance attaches its userId, so events follow the id saved last.
        createAnalytics(context);
        // Set after createAnalytics; the post methods read this static copy, not the instance
        // field.
        idUsuario = userId;
    }

    /**
     * Only the first call that succeeds creates the manager and adds "app_key"; every call with a
     * manager then sets "user_id" again. If creation throws InitializationException, analytics
     * stays null and the next call tries again.
     */
    public void createAnalytics(Context context) {
        if (analytics == null) {
            try {
                // The application context is passed so the shared manager keeps no reference to
                // the Context handed to the constructor.
                analytics = MobileAnalyticsManager.getOrCreateInstance(
                        context.getApplicationContext(),
                        WebUrlAndId.getAmazon_app_id(), //Amazon Mobile Analytics App ID
                        WebUrlAndId.getAmazon_cognito_id() //Amazon Cognito Identity Pool ID
                );
                analytics.getEventClient().addGlobalAttribute("app_key",
                        context.getResources().getString(R.string.auth));
            } catch (InitializationException ex) {
                Log.e(this.getClass().getName(), "Failed to initialize Amazon Mobile Analytics", ex);
            }
        }
        // A separate check, not an else, so user_id is set both right after creation and when the
        // manager already exists.
        if (analytics != null) {
            analytics.getEventClient().addGlobalAttribute("user_id", userId);
        }
    }

    /**
     * Pauses the session first, then submits the events queued so far; both steps are skipped when
     * no manager exists.
     */
    public void pauseAnalytics() {
        if (analytics != null) {
            analytics.getSessionClient().pauseSession();
            analytics.getEventClient().submitEvents();
        }
    }

    /**
     * Resumes the session paused by pauseAnalytics; does nothing without a manager.
     */
    public void resumeAnalytics() {
        if (analytics != null) {
            analytics.getSessionClient().resumeSession();
        }
    }

    public void postBonusRegister(String id, String title, double timeToPutEmail) {
        if (analytics == null) return;
        AnalyticsEvent analyticsEvent = analytics.getEventClient().createEvent("bonus_register");
        analyticsEvent.withAttribute("id", id);
        analyticsEvent.withAttribute("title", title);
        analyticsEvent.withAttribute("user", idUsuario);
        // Passed through as given; no unit or range is checked here.
        analyticsEvent.withMetric("timeToPutEmail", timeToPutEmail);
        // Milliseconds since the epoch as a double, for example 1.5E12; values this size fit a
        // double exactly.
        analyticsEvent.withMetric("timestamp", (double) System.currentTimeMillis());
        analyticsEvent.withAttribute("os", os);
        analytics.getEventClient().recordEvent(analyticsEvent);
    }

    public void postBonusView(String id, String title) {
        if (analytics == null) return;
        AnalyticsEvent analyticsEvent = analytics.getEventClient().createEvent("bonus_view");
        analyticsEvent.withAttribute("id", id);
        analyticsEvent.withAttribute("title", title);
        analyticsEvent.withAttribute("user", idUsuario);
        analyticsEvent.withMetric("timestamp", (double) System.currentTimeMillis());
        analyticsEvent.withAttribute("os", os);
        analytics.getEventClient().recordEvent(analyticsEvent);
    }

    public void postMessageView(String id, String title){
        if (analytics == null) return;
        AnalyticsEvent analyticsEvent = analytics.getEventClient().createEvent("message_view");
        analyticsEvent.withAttribute("id", id);
        analyticsEvent.withAttribute("title", title);
        analyticsEvent.withAttribute("user", idUsuario);
        analyticsEvent.withMetric("timestamp", (double) System.currentTimeMillis());
        analyticsEvent.withAttribute("os", os);
        analytics.getEventClient().recordEvent(analyticsEvent);
    }

    public void postContentView(String id, String title){
        if (analytics == null) return;
        AnalyticsEvent analyticsEvent = analytics.getEventClient().createEvent("content_view");
        analyticsEvent.withAttribute("id", id);
        analyticsEvent.withAttribute("title", title);
        analyticsEvent.withAttribute("user", idUsuario);
        analyticsEvent.withMetric("timestamp", (double) System.currentTimeMillis());
        analyticsEvent.withAttribute("os", os);
        analytics.getEventClient().recordEvent(analyticsEvent);
    }

    /**
     * Same event shape as the other view events, plus a "type" attribute taken from the caller.
     */
    public void postNotificationView(String type, String id, String title) {
        if (analytics == null) return;
        AnalyticsEvent analyticsEvent = analytics.getEventClient().createEvent("notification_view");
        analyticsEvent.withAttribute("type", type);
        analyticsEvent.withAttribute("id", id);
        analyticsEvent.withAttribute("title", title);
        analyticsEvent.withAttribute("user", idUsuario);
        analyticsEvent.withMetric("timestamp", (double) System.currentTimeMillis());
        analyticsEvent.withAttribute("os", os);
        analytics.getEventClient().recordEvent(analyticsEvent);
    }

    public void postPurchaseClick(String id, String title) {
        if (analytics == null) return;
        AnalyticsEvent analyticsEvent = analytics.getEventClient().createEvent("purchase_click");
        analyticsEvent.withAttribute("id", id);
        analyticsEvent.withAttribute("title", title);
        analyticsEvent.withAttribute("user", idUsuario);
        analyticsEvent.withMetric("timestamp", (double) System.currentTimeMillis());
        analyticsEvent.withAttribute("os", os);
        analytics.getEventClient().recordEvent(analyticsEvent);
    }

    public void postCallToActionClick(String id, String title) {
        if (analytics == null) return;
        AnalyticsEvent analyticsEvent = analytics.getEventClient().createEvent("call_to_action_click");
        analyticsEvent.withAttribute("id", id);
        analyticsEvent.withAttribute("title", title);
        analyticsEvent.withAttribute("user", idUsuario);
        analyticsEvent.withMetric("timestamp", (double) System.currentTimeMillis());
        analyticsEvent.withAttribute("os", os);
        analytics.getEventClient().recordEvent(analyticsEvent);
    }

    /**
     * Unlike the other post methods, the "timestamp" metric here is the caller's value, not the
     * current time.
     */
    public void postContentVideoView(String id, String title, double timeStamp) {
        if (analytics == null) return;
        AnalyticsEvent analyticsEvent = analytics.getEventClient().createEvent("content_video_view");
        analyticsEvent.withAttribute("id", id);
        analyticsEvent.withAttribute("title", title);
        analyticsEvent.withAttribute("user", idUsuario);
        analyticsEvent.withMetric("timestamp", timeStamp);
        analyticsEvent.withAttribute("os", os);
        analytics.getEventClient().recordEvent(analyticsEvent);
    }
}
