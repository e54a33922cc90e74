/*
 * Writes debug lines to Logcat when Constants.OUTPUTLOGCAT is set, and uploads log entries to a
 * remote log page. printToServer fills the placeholders of requestUrl with the user's number, a
 * GMT+8 timestamp, the SDK level, the action and the message. writeOnServer then sends a GET on a
 * new thread, using HttpXSPUtil's socket factory and host check. The upload happens even when
 * Logcat output is off, and failures are only printed.
 */
package com.obmemex.sdk86easy.API;

import android.os.Build;
import android.util.Log;

import com.obmemex.sdk86easy.API.BroadsoftNotification.HttpXSPUtil;
import com.obmemex.sdk86easy.Constants;
import com.obmemex.sdk86easy.Smartline86EasyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

public class PrintLog {


    // Time format used by the remote log server, hardcoded to GMT+8.
    private static String getTime() {
        // Produces 14 digits running from year to second, with no separators.
        final String FORMAT = "yyyyMMddHHmmss";
        final SimpleDateFormat formatter = new SimpleDateFormat(
                FORMAT, Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        final Date time = new Date();
        return formatter.format(time);
    }

    // The system property "sdk86easy.logUrl" points the log elsewhere; this value is the default.
    private static String requestUrl = System.getProperty("sdk86easy.logUrl", "https://voip.carrier.example/86easy//siplog.html?hkNumber=<hkNum>&datetime=<dateTime>&OSversion=<OS>&action=<action>&logMessage=<msg>");

    public static void print(String string) {
        if (!Constants.OUTPUTLOGCAT) {
            return;
        }
        Log.d(Constants.LOG_TAG, string);
    }

    public static void print(String clazz, String string) {
        if (!Constants.OUTPUTLOGCAT) {
            return;
        }
        Log.d(Constants.LOG_TAG, clazz + ": " + string);
    }

    /**
     * Trims the action and the message and turns their spaces into underscores, so "Reg push path"
     * becomes "Reg_push_path"; nothing else is URL-encoded, so characters such as & or # in the
     * text change the query string.
     */
    public static void printToServer(String action, String log) {

        print(action + ": " + log);

        Smartline86EasyManager s86EM = Smartline86EasyManager.getInstance();

        String url = PrintLog.requestUrl
                .replace("<hkNum>", s86EM.getUserHkNum())
                .replace("<dateTime>", getTime())
                .replace("<OS>", "Android" + Build.VERSION.SDK_INT)
                .replace("<action>", action.trim().replace(" ", "_"))
                .replace("<msg>", log.trim().replace(" ", "_"));
        // Runs whatever the OUTPUTLOGCAT setting is.
        writeOnServer(url);

    }

    /**
     * Same as the two-argument form, except the Logcat line is prefixed with clazz; clazz itself
     * is not sent to the server.
     */
    public static void printToServer(String action, String clazz, String log) {
        print(clazz, action + ": " + log);


        Smartline86EasyManager s86EM = Smartline86EasyManager.getInstance();

        String url = PrintLog.requestUrl
                .replace("<hkNum>", s86EM.getUserHkNum())
                .replace("<dateTime>", getTime())
                .replace("<OS>", "Android" + Build.VERSION.SDK_INT)
                .replace("<action>", action.trim().replace(" ", "_"))
                .replace("<msg>", log.trim().replace(" ", "_"));
        writeOnServer(url);
    }


    private static void writeFile(String action) {

        Smartline86EasyManager s86EM = Smartline86EasyManager.getInstance();
        if (s86EM.getmContext() != null) {

            FileOutputStream fos = null;
            try {
                File file = new File(s86EM.getmContext().getExternalFilesDir(null), "logcat.txt");
                fos = new FileOutputStream(file, true);
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos.write((action).getBytes());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Starts one new thread per entry with no queue, so uploads can reach the server out of order;
     * the outcome goes only to Logcat.
     */
    private static void writeOnServer(final String action) {
        new Thread(new Runnable() {

            public void run() {

                try {

                    URL url;

                    url = new URL(action);
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);

                    // Replaces the platform defaults with HttpXSPUtil's factory and verifier, so
                    // the log host must pass that verifier's exact-name check.
                    conn.setSSLSocketFactory(HttpXSPUtil.getSocketFactory());
                    conn.setHostnameVerifier(HttpXSPUtil.getHostnameVerifier());

                    final int responseCode = conn.getResponseCode();

                    print("LogOnServer_response", String.valueOf(responseCode));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
