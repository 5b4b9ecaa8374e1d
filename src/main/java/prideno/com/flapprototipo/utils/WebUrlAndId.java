package prideno.com.flapprototipo.utils;

/**
 * Web service address, the app key sent with requests, and the Amazon analytics ids.
 */
public class WebUrlAndId {

    /**
     * Static, so it is shared by the whole process; MainActivity fills it from R.string.auth.
     */
    private static String auth;

    /**
     * Null until setAuth runs.
     */
    public static String getAuth() {
        return auth;
    }

    public static void setAuth(String auth) {
        WebUrlAndId.auth = auth;
    }

    /**
     * Read from the system property "flap.webservice.url"; the value ends with '/', and the DAOs
     * append their paths to it.
     */
    public static String getBaseWebServiceURL() {
        // Read on every call, so a System.setProperty takes effect at once. AppTestSupport points
        // it at each test's backend.
        return System.getProperty("flap.webservice.url", "http://localhost:8080/");
    }

    public static String getAmazon_app_id() {
        return "YOUR_AMAZON_APP_ID";
    }

    public static String getAmazon_cognito_id() {
        return "YOUR_COGNITO_POOL_ID";
    }
}
