/*
 * Registers and unregisters this device for call push notifications with an XSP/XSI server, and
 * deletes calls through the same server. pushNotificationRegister reads login data from the app's
 * preferences, builds a Basic credential and the registration XML, and posts them through
 * HttpXSPUtil.runPost, turning the result code into an XSPStatusEnum. pushNotificationUnregister
 * sends a DELETE through setupUnreg; on a 401 it registers once more and retries the DELETE once.
 * The static encodeAuth is shared: setupUnreg reuses whichever credential the latest register or
 * deleteCall stored, so one of them has to run before an unregister in the same process.
 */
package com.obmemex.sdk86easy.API.BroadsoftNotification;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.Constants;
import com.obmemex.sdk86easy.Smartline86EasyManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class BroadsoftPushNotification {

    /**
     * Base64 form of "user:password", written by pushNotificationRegister and deleteCall and read
     * by setupUnreg; it stays unset until one of those two writers runs.
     */
    private static String encodeAuth;

    /**
     * Returns TRUE when the POST got 200 or 201 (runPost maps both to
     * RETURN_HTTP_PUT_OR_POST_OKAY), E401 on a 401, and FALSE on any other status or an exception;
     * regId is the device push token placed in the XML.
     */
    public static Constants.XSPStatusEnum pushNotificationRegister(Context ctx, String regId) {

        String username, password;
        int returnResult;

        // Get login information
        SharedPreferences prefs = ctx.getSharedPreferences("86EasyPreferences", ctx.MODE_PRIVATE);
        // The user name is the stored SIP auth user plus a fixed domain suffix; if the preference
        // is missing only the suffix remains, and the request is still sent with it.
        username = prefs.getString("sipAuthenUser", "") + "@sipdomain.example";
        password = prefs.getString("bwPassword", "");
        String credentials = username + ":" + password;
        PrintLog.printToServer("Reg push authen", username);

        // Setup parameters
        final String URL = Constants.XSP_PATH2 + username;
        PrintLog.printToServer("Reg push domain", Constants.XSP_HOST_HTTPS);
        final String PATH = URL + Constants.XSP_PUSH_NOTIFICATION_PATH;
        PrintLog.printToServer("Reg push path", PATH);
        // NO_WRAP keeps the Base64 text on one line so it can go straight into the Authorization
        // header; getBytes uses the platform default charset.
        encodeAuth = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        // The registration ID is "<user>_<APPLICATION_ID>"; setupUnreg rebuilds the same string to
        // address this registration, so the two must stay in step.
        String registrationId = username + "_" + Constants.APPLICATION_ID;
        String appVariant = prefs.getString("appVariant", "");
        String applicationId = "";
        // An unknown or missing appVariant leaves applicationId empty, and the registration is
        // still sent with an empty applicationId element.
        switch(appVariant){
            case "csl":
                applicationId = Constants.BROADSOFT_APPLICATION_ID;
                break;
            case "1010":
                applicationId = Constants.BROADSOFT_APPLICATION_ID_1010;
                break;
            case "clubsim":
                applicationId = Constants.BROADSOFT_APPLICATION_ID_clubsim;
                break;
            case "sun":
                applicationId = Constants.BROADSOFT_APPLICATION_ID_sun;
                break;

        }

        // getAppVersion returns "1.0" when the package lookup fails.
        String applicationVersion = getAppVersion(ctx);
        String deviceOSVersion = android.os.Build.VERSION.RELEASE;
        String deviceToken = regId;

        // These two event names become the pushNotificationEvents the server is asked to deliver
        // to the token.
        String newCallEvent = "NEW_CALL";
        String callUpdEvent = "CALL_UPD";

        PrintLog.printToServer("Reg push regID", registrationId);
        PrintLog.printToServer("Reg push appID", applicationId);

        // Setup xml paramter
        String requestXMLStr = HttpXSPUtil.setupHttpPushNotificationRegistrationsXML(
                applicationId,
                applicationVersion,
                registrationId,
                deviceOSVersion,
                deviceToken,
                newCallEvent,
                callUpdEvent
        );

        PrintLog.print(requestXMLStr);

        // Send Post Request
        returnResult = new HttpXSPUtil(Constants.XSP_HOST_HTTPS, PATH, encodeAuth, requestXMLStr).runPost();

        // Return Result
        PrintLog.printToServer("Reg push post result", String.valueOf(returnResult));
        if (returnResult == Constants.RETURN_HTTP_PUT_OR_POST_OKAY) {
            PrintLog.printToServer("Reg push post result", "succeeded");
            return Constants.XSPStatusEnum.TRUE;
        } else if (returnResult == Constants.RETURN_XSP_UNAUTHORIZED_FAIL) {
            PrintLog.printToServer("Reg push post result", "failed;E401");
            return Constants.XSPStatusEnum.E401;
        } else {
            PrintLog.printToServer("Reg push post result", "failed");
            return Constants.XSPStatusEnum.FALSE;
        }

    }

    // Push notification
    private static HttpResponse setupUnreg() {
        // The user comes from Smartline86EasyManager rather than from preferences, and <regId>
        // becomes "<user>_<APPLICATION_ID>", matching what pushNotificationRegister sent; the
        // request uses the shared encodeAuth, and the result is null if the request threw.
        String username = Smartline86EasyManager.getInstance().getUserId(null) + "@sipdomain.example";
        String httpPath = Constants.XSP_PATH2 + username + Constants.XSP_GET_PUSH_NOTIFICATION_PATH.replace("<regId>", username + "_" + Constants.APPLICATION_ID);
        return new HttpXSPUtil(Constants.XSP_HOST_HTTPS, httpPath, encodeAuth).runDeleteResponse();
    }

    // delete call
    public static HttpResponse deleteCall(String callId) {
        // Fills <callid> in the delete path and authenticates with the manager's user and
        // Broadworks password; it overwrites the shared encodeAuth, which a later unregister then
        // uses, and returns the raw response, or null if the request threw.
        String username, password;
        // Get login information
        Smartline86EasyManager m86Manager = Smartline86EasyManager.getInstance();
        username = m86Manager.getUserId(null) + "@sipdomain.example";
        password = m86Manager.getBroadworksPw();
        String credentials = username + ":" + password;
        // Setup parameters
        String httpPath = Constants.XSP_PATH2 + username + Constants.XSI_CALL_DELETE_PATH.replace("<callid>", callId);
        PrintLog.printToServer("BroadSoft XSI Action delete", Constants.XSP_HOST_HTTPS + httpPath);
        encodeAuth = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        return new HttpXSPUtil(Constants.XSP_HOST_HTTPS, httpPath, encodeAuth).runDeleteResponse();
    }


    /**
     * Maps a first 200 or 201 to TRUE. A 401 triggers one pushNotificationRegister; if that
     * returns TRUE, a second DELETE maps 200/201, 401 and other codes to TRUE, E401 and FALSE. A
     * failed re-register passes on E401 or FALSE, and a null response at either step gives FALSE.
     * ctx and regId are used only for the re-register, and there is at most one retry.
     */
    public static Constants.XSPStatusEnum pushNotificationUnregister(Context ctx, String regId) {

        HttpResponse responseRaw = setupUnreg();

        // Return Result
        if (responseRaw != null) {
            final int statusCode = responseRaw.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) {
                PrintLog.printToServer("Unreg Push", "200OK," + responseRaw.getStatusLine().getReasonPhrase());
                PrintLog.printToServer("Unreg Push", "ResponseEntity:" + String.valueOf(responseRaw.getEntity()));
                PrintLog.printToServer("Unreg Push", "succeeded");
                return Constants.XSPStatusEnum.TRUE;
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                PrintLog.printToServer("Unreg Push", "Fail with code " + responseRaw.getStatusLine().getStatusCode() + ";Reason:" + responseRaw.getStatusLine().getReasonPhrase() + ";Entity:" + responseRaw.getEntity());
                PrintLog.printToServer("Unreg Push", "failed for the first time");
                PrintLog.printToServer("Unreg Push", "Reg again now.");
                // Re-registering rewrites encodeAuth from the stored preferences, so the second
                // DELETE is sent with those credentials.
                Constants.XSPStatusEnum regResult = pushNotificationRegister(ctx, regId);
                if (regResult == Constants.XSPStatusEnum.TRUE) {
                    PrintLog.printToServer("Unreg Push", "Reg again successful, unreg again.");
                    HttpResponse secondaryResponse = setupUnreg();
                    if (secondaryResponse != null) {
                        final int secondStatusCode = secondaryResponse.getStatusLine().getStatusCode();
                        if (secondStatusCode == HttpStatus.SC_OK || secondStatusCode == HttpStatus.SC_CREATED) {
                            PrintLog.printToServer("Unreg Push", "200OK," + secondaryResponse.getStatusLine().getReasonPhrase());
                            PrintLog.printToServer("Unreg Push", "Response Entity:" + String.valueOf(secondaryResponse.getEntity()));
                            PrintLog.printToServer("Unreg Push", "succeeded");
                            return Constants.XSPStatusEnum.TRUE;
                        } else if (secondStatusCode == HttpStatus.SC_UNAUTHORIZED) {
                            PrintLog.printToServer("Unreg Push", "Fail with code " + secondaryResponse.getStatusLine().getStatusCode() + ";Reason:" + secondaryResponse.getStatusLine().getReasonPhrase() + ";Entity:" + secondaryResponse.getEntity());
                            PrintLog.printToServer("Unreg Push", "Push Notification Unregister failed.");
                            return Constants.XSPStatusEnum.E401;
                        } else {
                            PrintLog.printToServer("Unreg Push", "Fail with " + secondaryResponse.getStatusLine().getStatusCode() + secondaryResponse.getStatusLine().getReasonPhrase());
                            PrintLog.printToServer("Unreg Push", "failed");
                            return Constants.XSPStatusEnum.FALSE;
                        }
                    } else {
                        PrintLog.printToServer("Unreg Push", "HttpResponse is  NULL");
                        PrintLog.printToServer("Unreg Push", "Push Notification Unregister failed.");
                        return Constants.XSPStatusEnum.FALSE;
                    }
                } else if (regResult == Constants.XSPStatusEnum.E401) {
                    PrintLog.printToServer("Unreg Push", "Reg again failed with 401.");
                    return Constants.XSPStatusEnum.E401;
                } else {
                    PrintLog.printToServer("Unreg Push", "Reg again failed with others.");
                    return Constants.XSPStatusEnum.FALSE;
                }
            } else {
                PrintLog.printToServer("Unreg Push", "Fail with " + responseRaw.getStatusLine().getStatusCode() + responseRaw.getStatusLine().getReasonPhrase());
                PrintLog.printToServer("Unreg Push", "failed");
                return Constants.XSPStatusEnum.FALSE;
            }
        } else {
            PrintLog.printToServer("Unreg Push", "HttpResponse is  NULL");
            PrintLog.printToServer("Unreg Push", "Push Notification Unregister failed.");
            return Constants.XSPStatusEnum.FALSE;
        }

    }

    private static String getAppVersion(Context ctx) {
        String versionName;
        try {
            // The ComponentName is built from ctx's own class only to get its package name, so the
            // version read is that of the package ctx belongs to.
            ComponentName comp = new ComponentName(ctx, ctx.getClass());
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0";
        }
        return versionName;
    }

}
