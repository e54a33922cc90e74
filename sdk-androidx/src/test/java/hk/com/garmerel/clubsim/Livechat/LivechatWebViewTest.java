/*
 * Checks the live chat web view's client: which links stay in the view, which open in another app,
 * and when an attachment download is fetched and saved. A download needs external storage write
 * permission and a state-keys cookie holding a secureKey, and its answer is written to the public
 * downloads folder only on status 200. The helpers answer each download with a local HTTPS server
 * reached through a local proxy tunnel. They swap the default proxy selector and the trust store
 * for that one call and restore them afterwards.
 */
package hk.com.garmerel.clubsim.Livechat;

import android.Manifest;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.JavaOnlyMap;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import hk.com.garmerel.clubsim.RnTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivechatWebViewTest extends RnTestSupport {
    private static final String CHAT = "https://livechathost.telco-provider.example";

    private WebViewClient client(WebView web) {
        return shadowOf(web).getWebViewClient();
    }

    @Test
    public void chatHostsStayInsideAndOtherLinksOpenOutside() {
        WebView web = (WebView) bridge.createView(themed, "LivechatWebView", 13, new JavaOnlyMap());
        // Each of these is expected to stay in the view: shouldOverrideUrlLoading returns false
        // and no activity starts.
        for (String inside : new String[]{"https://livechat2.telco-provider.example/chat", CHAT + "/widget",
                "https://customersurveyx.telco-provider.example/s", "https://www.mobile-club.example/p?action=300&x=1", CHAT + "/files/1/download"}) {
            assertFalse(inside, client(web).shouldOverrideUrlLoading(web, request(inside)));
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        // These go to another app: an unrelated host, a chat host over plain http, and the club
        // page with action 301 instead of 300. The started intent carries the url as its data.
        for (String outside : new String[]{"https://www.example.org/faq", "http://livechat2.telco-provider.example/chat",
                "https://www.mobile-club.example/p?action=301"}) {
            assertTrue(outside, client(web).shouldOverrideUrlLoading(web, request(outside)));
            assertEquals(Uri.parse(outside), shadowOf(main).getNextStartedActivity().getData());
        }
    }

    @Test
    public void attachmentsWaitForStoragePermissionThenAreFetchedAndSaved() throws Exception {
        WebView web = (WebView) bridge.createView(themed, "LivechatWebView", 13, new JavaOnlyMap());
        String url = CHAT + "/chat/files/7/download";
        // The test expects the posted form to carry the secureKey from this URL-encoded JSON
        // cookie.
        CookieManager.getInstance().setCookie(url, "_genesys.widgets.webchat.state.keys="
                + URLEncoder.encode("{\"secureKey\":\"k-1\"}", "UTF-8"));
        // Without the permission nothing is intercepted, and the main activity is asked for that
        // permission.
        assertNull(client(web).shouldInterceptRequest(web, request(url)));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String posted = download(web, url, 200, "application/pdf");
        assertTrue(posted, posted.contains("name=\"secureKey\"") && posted.contains("k-1"));
        // The file name comes from the server's Content-Disposition header.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "receipt.pdf");
        assertEquals("%PDF", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void attachmentsNeedTheStateKeysAndTheirAnswerIsSavedOnlyWhenOk() throws Exception {
        WebView web = (WebView) bridge.createView(themed, "LivechatWebView", 13, new JavaOnlyMap());
        String url = CHAT + "/chat/files/8/download";
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(client(web).shouldInterceptRequest(web, request(url))); // no cookie at all
        CookieManager.getInstance().setCookie(url, "lang=en");
        assertNull(client(web).shouldInterceptRequest(web, request(url))); // no state keys

        CookieManager.getInstance().setCookie(url, "_genesys.widgets.webchat.state.keys="
                + URLEncoder.encode("{\"secureKey\":\"k-1\"}", "UTF-8"));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Created up front so that list() below returns an empty array rather than null when
        // nothing was saved.
        downloads.mkdirs();
        // A 404 answer is fetched but not written to the folder.
        download(web, url, 404, "text/plain");
        assertEquals(0, downloads.list().length);
        // A 200 answer with no Content-Type header is still saved.
        download(web, url, 200, null);
        assertEquals("%PDF", new String(Files.readAllBytes(new File(downloads, "receipt.pdf").toPath()), StandardCharsets.UTF_8));
    }

    /** The page's request for the url, answered by the chat host on this machine; gives the posted form. */
    private String download(WebView web, String url, int status, String type) throws Exception {
        String[] posted = new String[1];
        // chatServer replaces both the default proxy selector and the trust store property, so
        // both are saved here and restored in finally.
        ProxySelector system = ProxySelector.getDefault();
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        // Closing the proxy also stops the HTTPS server, through its overridden close.
        try (ServerSocket proxy = chatServer(status, type, body -> posted[0] = body)) {
            // The test reads the posted body as soon as this call returns, and the callers read
            // the saved file the same way.
            assertNull(client(web).shouldInterceptRequest(web, request(url)));
        } finally {
            ProxySelector.setDefault(system);
            System.setProperty("javax.net.ssl.trustStore", trustStore);
        }
        return posted[0];
    }

    /**
     * The chat host on this machine: an HTTPS server with a certificate for its name, trusted like
     * the device's CAs, reached through a proxy on this machine (the name resolves nowhere). It
     * answers a download with the status and content type, with a PDF attachment when the status is
     * 200, and hands the posted form to the test.
     */
    private ServerSocket chatServer(int status, String type, java.util.function.Consumer<String> posted) throws Exception {
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        Path store = Files.createTempFile("livechat", ".p12");
        // The device CAs are copied to a temporary PKCS12 file so that keytool can add the server
        // key without changing the original store.
        Files.copy(Path.of(System.getProperty("javax.net.ssl.trustStore")), store, StandardCopyOption.REPLACE_EXISTING);
        // A 2048-bit RSA key, valid for 30 days, whose certificate names the chat host as both
        // subject and DNS alternative name.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "livechat",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=livechathost.telco-provider.example",
                "-ext", "SAN=dns:livechathost.telco-provider.example", "-storetype", "PKCS12", "-keystore", store.toString(),
                "-storepass", password, "-keypass", password).redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store.toFile())) {
            keys.load(in, password.toCharArray());
        }
        // Other entries are dropped only from the in-memory copy, so the key manager can present
        // nothing but the livechat key; the file on disk keeps the CAs.
        for (String alias : Collections.list(keys.aliases())) if (!alias.equals("livechat")) keys.deleteEntry(alias);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // The trust store property now names the copy, which holds the CAs plus the new
        // certificate.
        System.setProperty("javax.net.ssl.trustStore", store.toString());

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Every path gets the same answer. Content-Type is sent only when given, and
        // Content-Disposition only for 200. Both bodies, %PDF and gone, are the declared 4 bytes.
        server.createContext("/", exchange -> {
            posted.accept(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (type != null) exchange.getResponseHeaders().add("Content-Type", type);
            if (status == 200) exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"receipt.pdf\"; size=4");
            exchange.sendResponseHeaders(status, 4);
            exchange.getResponseBody().write((status == 200 ? "%PDF" : "gone").getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();

        // A free loopback port with a backlog of 5. Closing it also stops the HTTPS server at
        // once.
        ServerSocket proxy = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress()) {
            @Override
            public void close() throws java.io.IOException {
                super.close();
                server.stop(0);
            }
        };
        // Serves one connection only and relays it both ways. Failures are swallowed, so a broken
        // tunnel surfaces as a failed assertion in the test.
        Thread tunnel = new Thread(() -> {
            try (Socket in = proxy.accept(); Socket out = new Socket("127.0.0.1", server.getAddress().getPort())) {
                InputStream request = in.getInputStream();
                // Skips the CONNECT request's headers. Carriage returns are ignored and last holds
                // the previous other character. For CONNECT h:443 HTTP/1.1 CR LF, Host: h CR LF,
                // CR LF, the loop stops at the second LF in a row, or at end of stream.
                for (int last = 0, c; (c = request.read()) != -1 && !(c == '\n' && last == '\n'); ) if (c != '\r') last = c;
                in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Thread back = new Thread(() -> pipe(out, in));
                back.start();
                pipe(in, out);
                back.join(5000);
            } catch (Exception ignored) {
            }
        });
        tunnel.setDaemon(true);
        tunnel.start();
        // Every URI goes through the local proxy as an HTTP proxy, so the host name travels only
        // in the CONNECT line and never has to resolve.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()));
            }

            public void connectFailed(URI uri, SocketAddress address, java.io.IOException e) {
            }
        });
        return proxy;
    }

    /**
     * Copies one way until end of stream, then half-closes the other socket so its peer sees the
     * end.
     */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (Exception ignored) {
        }
    }
}
