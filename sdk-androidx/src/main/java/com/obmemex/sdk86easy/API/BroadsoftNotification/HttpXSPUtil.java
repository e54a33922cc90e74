/*
 * Sends HTTPS requests to XSP/XSI endpoints with a Basic Authorization header. Each instance holds
 * a host, a path, a credential and, for POST, an XML body; the URL is host and path joined with no
 * separator added. runPost uses HttpsURLConnection and returns Constants codes, while
 * runDeleteResponse and runGet use Apache DefaultHttpClient and return the response or its body
 * stream, with null on failure. The static helpers build the push registration XML and supply the
 * TLS socket factory and the host check that PrintLog uses for its log upload.
 */
package com.obmemex.sdk86easy.API.BroadsoftNotification;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.Constants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpXSPUtil {

    /**
     * Both timeouts are in milliseconds (15 s) and apply to all three request methods.
     */
    private final int TIMEOUT_CONNECTION = 15000;
    private final int TIMEOUT_SOCKET = 15000;
    // Endpoint Values
    private String endpointDomain;
    private String endpointPath;
    /**
     * Holds already Base64-encoded "user:password"; each request only prefixes "Basic ".
     */
    private String authenticate;
    private String xmlStr;

    /**
     * Init GET and DELETE send request
     */
    public HttpXSPUtil(String endpointDomain, String endpointPath, String authenticate) {
        this.endpointDomain = endpointDomain;
        this.endpointPath = endpointPath;
        this.authenticate = authenticate;
    }

    /**
     * Init PUT, POST and DELETE send request
     */
    public HttpXSPUtil(String endpointDomain, String endpointPath, String authenticate, String xmlStr) {
        this.endpointDomain = endpointDomain;
        this.endpointPath = endpointPath;
        this.authenticate = authenticate;
        // Only runPost reads xmlStr; with the three-argument constructor it stays null, and
        // runPost then throws inside its try and returns RETURN_HTTP_PUT_OR_POST_FAIL.
        this.xmlStr = xmlStr;
    }

    /**
     * Values are appended as given, with no XML escaping, so they must not contain markup
     * characters such as < or &; deviceOSType is always "Android", and the request always names
     * exactly the two events passed in.
     */
    public static String setupHttpPushNotificationRegistrationsXML(String applicationId,
                                                                   String applicationVersion,
                                                                   String registrationId,
                                                                   String deviceOSVersion,
                                                                   String deviceToken,
                                                                   String newCall,
                                                                   String callUpd
    ) {

        return new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<PushNotificationRegistration xmlns=\"http://schema.broadsoft.com/xsi\">")
                .append("<applicationId>").append(applicationId).append("</applicationId>")
                .append("<applicationVersion>").append(applicationVersion).append("</applicationVersion>")
                .append("<registrationId>").append(registrationId).append("</registrationId>")
                .append("<deviceOSType>").append("Android").append("</deviceOSType>")
                .append("<deviceOSVersion>").append(deviceOSVersion).append("</deviceOSVersion>")
                .append("<deviceTokenList>")
                .append("<deviceToken>")
                .append("<token>").append(deviceToken).append("</token>")
                .append("<pushNotificationEvents>")
                .append("<event>").append(newCall).append("</event>")
                .append("<event>").append(callUpd).append("</event>")
                .append("</pushNotificationEvents>")
                .append(" </deviceToken>")
                .append("</deviceTokenList>")
                .append("</PushNotificationRegistration>")
                .toString();
    }

    /**
     * Sends xmlStr as the POST body; 200 or 201 gives RETURN_HTTP_PUT_OR_POST_OKAY, 401 gives
     * RETURN_XSP_UNAUTHORIZED_FAIL, and any other status or any exception gives
     * RETURN_HTTP_PUT_OR_POST_FAIL.
     */
    public int runPost() {
        HttpsURLConnection conn;
        int responseCode;
        try {
            String spec = endpointDomain + endpointPath;
            URL url = new URL(spec);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setReadTimeout(TIMEOUT_SOCKET);

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "text/xml; charset=ISO-8859-1");
            conn.setRequestProperty("Authorization",
                    "Basic " + this.authenticate);

            DataOutputStream outputStream = new DataOutputStream(
                    conn.getOutputStream());
            // writeBytes writes only the low byte of each char, which matches the ISO-8859-1
            // charset declared above only for characters up to U+00FF.
            outputStream.writeBytes(this.xmlStr);
            outputStream.flush();
            outputStream.close();
            // getResponseCode blocks until the server replies or the 15 s read timeout fires; a
            // timeout lands in the catch below.
            responseCode = conn.getResponseCode();
            String s_responseCode = String.valueOf(responseCode);

            PrintLog.print("HTTPXSPUtil_response", s_responseCode);

            if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_CREATED) {
                PrintLog.print("Call OK, with Response Code: " + s_responseCode + ";Response Message: " + conn.getResponseMessage());
                return Constants.RETURN_HTTP_PUT_OR_POST_OKAY;
            } else if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                PrintLog.print("Call Fail, with Response Code: " + s_responseCode + "Response Message: " + conn.getResponseMessage());
                return Constants.RETURN_XSP_UNAUTHORIZED_FAIL;
            } else {
                PrintLog.print("Call Fail, with Response Code: " + s_responseCode + "Response Message: " + conn.getResponseMessage());

                final InputStream inputStream = conn.getErrorStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                PrintLog.print("Fail Response ");

                return Constants.RETURN_HTTP_PUT_OR_POST_FAIL;
            }

        } catch (final Exception e) {
            PrintLog.print("Call Fail, with exception: " + e.getMessage());
            e.printStackTrace();
            return Constants.RETURN_HTTP_PUT_OR_POST_FAIL;
        }
    }

    /**
     * Builds a TLS context with no client keys and MyTrustManager as its only trust manager, so
     * every server certificate decision is left to that class.
     */
    public static SSLSocketFactory getSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        TrustManager[] wrappedTrustManagers = new TrustManager[]{
                new MyTrustManager()};

        context.init(new KeyManager[0], wrappedTrustManagers, new SecureRandom());

        return context.getSocketFactory();
    }

    /**
     * Hostnames are compared with case-sensitive exact equality, so subdomains or other spellings
     * are rejected; the SSLSession is not consulted.
     */
    public static HostnameVerifier getHostnameVerifier() {

        return new HostnameVerifier() {

            public boolean verify(String hostname, SSLSession sslSession) {

                // Only the production and UAT log servers are accepted.
                return hostname.equals("voip.carrier.example")
                        || hostname.equals("voipuat.carrier.example");
            }
        };
    }

    /**
     * Returns the response for any status code and null only when execution threw, so callers must
     * check the status themselves.
     */
    public HttpResponse runDeleteResponse() {

        HttpResponse response;
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        try {
            HttpDelete httpDelete = new HttpDelete(endpointDomain + endpointPath);
            httpDelete.addHeader("Authorization", "Basic " + this.authenticate);
            response = httpClient.execute(httpDelete);

        } catch (Exception e) {
            PrintLog.print("Call Fail, with exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }
        return response;

    }

    /**
     * Returns the body stream only on a 200; any other status, or an exception, gives null.
     */
    public InputStream runGet() {

        HttpResponse response;
        InputStream inputStream;
        //set up the connection timeout and socket timeout: 15 Seconds
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        boolean isReturned = false;
        try {
            HttpGet httpGet = new HttpGet(endpointDomain + endpointPath);
            httpGet.addHeader("Authorization", "Basic " + this.authenticate);
            response = httpClient.execute(httpGet);

            // Only 200 counts as success here; 201 or 204 give null, unlike runPost, which also
            // accepts 201.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                PrintLog.print("Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
                inputStream = response.getEntity().getContent();
                isReturned = true;
                // On this path the finally block leaves the connection manager running, so the
                // returned stream stays readable for the caller.
                return inputStream;
            } else {
                PrintLog.print("Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
                return null;
            }

        } catch (final Exception e) {
            PrintLog.print("Call Fail, with exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        } finally {
            // Keep the connection open only while the returned stream is in use
            if (!isReturned)
                httpClient.getConnectionManager().shutdown();
        }
    }
}
