package velvenia.velvenia.network;

/**
 * Only PRINTER_MAP_URL and ONEDRIVE_API_ROOT are public; every other constant is visible within
 * this package only.
 */
public class VelveniaServerApiConstants {
    /**
     * When this system property is set, e.g. to "https://127.0.0.1:8443", every root below is on
     * that scheme, host and port instead of the host it names. It is read once, when this class is
     * loaded.
     */
    static final String SERVER_PROPERTY = "velvenia.server";

    public static final String PRINTER_MAP_URL = onServer("https://printer-map.printvendor.example/");
    /**
     * Other services keep their host as the first path segment on the replacing server, so
     * "https://api.onedrive.com/v1.0/" becomes "https://127.0.0.1:8443/api.onedrive.com/v1.0/".
     */
    public static final String ONEDRIVE_API_ROOT = onServer("https://api.onedrive.com/v1.0/", true);
    static final String CLOUD_CONVERT_DOWNLOAD_ROOT = onServer("https://hostiorgtk.cloudconvert.com/download/", true);

    // Backend related constants
    static final String VELVENIA_BACKEND = "velvenia";
    static final String VELVENIA_API_ROOT = onServer("https://rest.printvendor.example/rest/v5/");
    static final String VELVENIA_API_FILE_SERVICE = onServer("https://files.printvendor.example");
    static final String VELVENIA_API_AUTHENTICATION_ROOT = onServer("https://rest.printvendor.example/auth/v2/oauth/");

    static final String VELVENIA_API_KEY_AUTHENTICATION = "token";
    static final String VELVENIA_API_KEY_UPLOAD_URL = "urls";

    static final String VELVENIA_API_KEY_LOCATIONS = "locations";
    static final String VELVENIA_API_KEY_DOCUMENTS = "documents";
    /**
     * This key carries its own version segment, unlike the other keys.
     */
    static final String VELVENIA_API_KEY_FILES_PDF = "v3/files/pdf/";
    static final String VELVENIA_API_KEY_DEVICES = "devices";
    static final String VELVENIA_API_KEY_HOSTS = "hosts";
    static final String VELVENIA_API_KEY_CONNECTORS = "connectors";
    static final String VELVENIA_API_KEY_GET_LIST = "get-list";
    static final String VELVENIA_API_KEY_REGION = "regions";
    static final String VELVENIA_API_ACCOUNT_QUOTAS = "account-quotas/get";
    static final String VELVENIA_API_KEY_DEVICES_STATUS = "devices/status";
    static final String VELVENIA_API_KEY_PAYMENTS = "payments";

    static final String API_ORDER_SESSIONS = "order-sessions/";
    /**
     * The asterisk-wrapped token marks where an order session id belongs in this path.
     */
    static final String API_ORDER_SESSIONS_WAIT = "*orderSessionId*/wait/";

    // Payment path constants
    static final String VELVENIA_API_PAYMENT_AUTHORIZE = VELVENIA_API_KEY_PAYMENTS + "/authorize";
    /**
     * Payment paths are built from VELVENIA_API_KEY_PAYMENTS, so changing that key moves these paths
     * too.
     */
    static final String VELVENIA_API_PAYTYPES = VELVENIA_API_KEY_PAYMENTS + "/types";

    // Other path constants
    static final String VELVENIA_URL_GUIDE = onServer("https://public-files.printvendor.example/MOBILE/guide_data.json");
    static final String VELVENIA_URL_VERSION = onServer("https://public-files.printvendor.example/MOBILE/version.json");
    /**
     * The asterisk-wrapped name token marks where a card name belongs in the icon URL.
     */
    static final String VELVENIA_CARD_ICON = onServer("https://print.printvendor.example/img/cards/*name*.png");

    static final boolean FORCE_REQUEST_LOGGING_ON_PRODUCTION = false;

    // Server version numbers
    static final String SUPPORTED_SERVER_VERSION = "33.0.0";

    static String onServer(String url) {
        return onServer(url, false);
    }

    /**
     * @return url unchanged when SERVER_PROPERTY is unset, otherwise url with its scheme, host and
     * port replaced by the property's (and its host kept as the first path segment if hostInPath)
     */
    static String onServer(String url, boolean hostInPath) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        if (pathStart < 0) {
            pathStart = url.length();
        }
        String host = hostInPath ? "/" + url.substring(hostStart, pathStart) : "";
        return server.replaceAll("/+$", "") + host + url.substring(pathStart);
    }
}
