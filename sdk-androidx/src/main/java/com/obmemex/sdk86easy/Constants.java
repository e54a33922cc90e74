/*
 * Holds the SDK's fixed settings, all as public static final fields: log tag and build switches,
 * BroadSoft application ids for push registration, version strings, XSI/XSP paths with <...>
 * placeholders, push notification type names, result codes and server addresses.
 */
package com.obmemex.sdk86easy;

public class Constants {
    public static final String LOG_TAG = "86Easy";

    public static final String APPLICATION_ID = "csl86easy";

    public static final boolean DEBUG = false;

    public static final boolean BYPASS_VALIDATION = true;

    public static final boolean OUTPUTLOGCAT = false;

    /**
     * BroadSoft application ids used for push notification registration.
     */
    public static final String BROADSOFT_APPLICATION_ID       = "com.obmemex.cslapp";
    public static final String BROADSOFT_APPLICATION_ID_1010  = "com.obmemex.1010app";
    public static final String BROADSOFT_APPLICATION_ID_sun   = "com.sun.sunapp";
    public static final String BROADSOFT_APPLICATION_ID_clubsim   = "com.obmemex.clubsimapp";
    /**
     * <callid> has to be replaced by the call's id before the path is appended to an XSI base; the
     * query declines the call with reason Busy.
     */
    public static final String XSI_CALL_DELETE_PATH = "/calls/<callid>?decline=true&declineReason=Busy";

    public static final String SENDER_ID = "YOUR_SENDER_ID";    // Project number
    public static enum XSPStatusEnum {TRUE, FALSE, E401};

    public static final String SDK_VERSION = "3.1.36";
    public static final String SDK_BUILD = "20221205_1430";
    public static final String VERSION = "1.0.0";
    public static final String USER_AGENT = "86Easy_And";
    /**
     * Because the value comes from a method call, it is no compile-time constant and is not
     * inlined into other classes; it is read once when Constants is first initialized, so the
     * property must be set before then to take effect.
     */
    public static final String API_SERVER_URL = System.getProperty("sdk86easy.API_SERVER_URL", "https://voip.carrier.example/86easy/");
    /**
     * <regId> and <tokenId> are placeholders for the registration id and the push token.
     */
    public static final String XSP_GET_PUSH_NOTIFICATION_PATH = "/profile/pushnotificationregistrations?registrationId=<regId>";
    public static final String XSP_GET_PUSH_NOTIFICATION_WITH_TOKEN_PATH = "/profile/pushnotificationregistrations?registrationId=<regId>&token=<tokenId>";
    public static final String XSP_PUSH_NOTIFICATION_PATH = "/profile/pushnotificationregistrations/new";
    public static final String XSP_HOST_HTTPS = System.getProperty("sdk86easy.XSP_HOST_HTTPS", "https://xsp.sipdomain.example");
    /**
     * Two alternative XSI user path prefixes, each ending in "/" so a user id can follow directly.
     */
    public static final String XSP_PATH = "/Xsi-Actions/v2.0/user/";
    public static final String XSP_PATH2 = "/com.broadsoft.xsi-actions/v2.0/user/";
    public static final String notiNewCall = "NEWCALL";
    public static final String notiCallUpdate = "CALLUPD";
    public static final int RETURN_HTTP_PUT_OR_POST_OKAY = 201;
    public static final int RETURN_XSP_UNAUTHORIZED_FAIL = 401;
    public static final int RETURN_HTTP_PUT_OR_POST_FAIL = 1104;


    /**
     * Server addresses (these three, API_SERVER_URL and XSP_HOST_HTTPS): each can be pointed
     * elsewhere by the system property "sdk86easy." plus the field's name; the value given here is
     * the default.
     */
    public static final String validateUrl = System.getProperty("sdk86easy.validateUrl", "https://sdeweb.carrier.example/cs/llv2/api/validate/");
    public static final String validateUrlSunmobile = System.getProperty("sdk86easy.validateUrlSunmobile", "https://www.mobile-b.example/86Easy/validateSession");
    public static final String validateUrlClubsim = System.getProperty("sdk86easy.validateUrlClubsim", "https://www.mobile-c.example/api/86easy/verify-token");

}
