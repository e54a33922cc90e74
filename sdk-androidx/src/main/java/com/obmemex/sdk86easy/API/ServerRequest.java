/*
 * Transport shared by the SDK's own server requests (validation, user info, geo-IP, credit): the
 * request's form goes as an HTTPS POST to its URL on a fresh thread, with no Looper, so a callback
 * may prepare one there. The JSON answer fills the response object's public fields by name, and
 * the response is always handed on: an answer without a code gets the HTTP status, and a call that
 * fails gets code "999" with the error as description.
 */
package com.obmemex.sdk86easy.API;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public abstract class ServerRequest<T> {
    private final String url;
    protected final String form;

    protected ServerRequest(String url, String... namesAndValues) {
        this.url = url;
        this.form = form(namesAndValues);
    }

    protected abstract void onResponse(T response);

    public void send(final T response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fill(response, answer());
                onResponse(response);
            }
        }).start();
    }

    /**
     * "name=value&..." with each value URL-encoded.
     */
    public static String form(String... namesAndValues) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                if (form.length() > 0) form.append('&');
                String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
                form.append(namesAndValues[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    private JSONObject answer() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            String text = body.toString("UTF-8").trim();
            JSONObject json = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            if (!json.has("code")) json.put("code", String.valueOf(status));
            return json;
        } catch (Exception e) {
            PrintLog.print("ServerRequest", url + " failed: " + e);
            try {
                return new JSONObject().put("code", "999").put("description", e.toString());
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }

    private static void fill(Object response, JSONObject json) {
        try {
            for (Field field : response.getClass().getFields()) {
                if (field.getType() == String.class) {
                    field.set(response, json.optString(field.getName(), ""));
                } else if (field.getType() == double.class) {
                    field.setDouble(response, json.optDouble(field.getName(), 0));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(response, json.optBoolean(field.getName()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
