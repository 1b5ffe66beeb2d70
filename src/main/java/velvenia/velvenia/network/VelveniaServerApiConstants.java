package velvenia.velvenia.network;

/**
 * Only PRINTER_MAP_URL is public; every other constant is visible within this package only.
 */
public class VelveniaServerApiConstants {
    public static final String PRINTER_MAP_URL = "https://printer-map.printvendor.example/";

    // Backend related constants
    static final String VELVENIA_BACKEND = "velvenia";
    static final String VELVENIA_API_ROOT = "https://rest.printvendor.example/rest/v5/";
    static final String VELVENIA_API_FILE_SERVICE = "https://files.printvendor.example";
    static final String VELVENIA_API_AUTHENTICATION_ROOT = "https://rest.printvendor.example/auth/v2/oauth/";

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
    static final String VELVENIA_URL_GUIDE = "https://public-files.printvendor.example/MOBILE/guide_data.json";
    static final String VELVENIA_URL_VERSION = "https://public-files.printvendor.example/MOBILE/version.json";
    /**
     * The asterisk-wrapped name token marks where a card name belongs in the icon URL.
     */
    static final String VELVENIA_CARD_ICON = "https://print.printvendor.example/img/cards/*name*.png";

    static final boolean FORCE_REQUEST_LOGGING_ON_PRODUCTION = false;

    // Server version numbers
    static final String SUPPORTED_SERVER_VERSION = "33.0.0";
}
