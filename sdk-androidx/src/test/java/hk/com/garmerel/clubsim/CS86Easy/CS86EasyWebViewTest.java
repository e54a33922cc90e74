/*
 * Tests the CS86EasyWebView page and the Android objects it gives to JavaScript. page() signs in
 * through the module, waits for the SDK to store the push token and only then creates the view.
 * The tests cover the "lianlianAndroid" interface reaching the clipboard, JavaScript events, the
 * call screens and the voice switch; an ID photo taken through the file chooser; data-URL
 * downloads that are saved and shared; and which links stay in the page. Build.VERSION.SDK_INT is
 * changed only inside try blocks and restored in finally.
 */
package hk.com.garmerel.clubsim.CS86Easy;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.JavaOnlyMap;
import com.obmemex.sdk86easy.activity.FragmentHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import hk.com.garmerel.clubsim.RnTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses the bridge, app, main and themed activities, React context and recorded javaScript calls
 * from RnTestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class CS86EasyWebViewTest extends RnTestSupport {

    private WebView page() throws Exception {
        bridge.callNativeMethod("CS86EasyModule", "init86Easy", HK, CN, SESSION, "en", "fcm-token-1");
        until("sign-in", () -> app.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).getString("fcmToken", null) != null);
        // The view is created with tag 11, which comes back as the first argument of events sent
        // to JavaScript.
        return (WebView) bridge.createView(themed, "CS86EasyWebView", 11, JavaOnlyMap.of("cnNumber", CN));
    }

    @Test
    public void thePageBridgeReachesTheClipboardJavaScriptAndTheSdk() throws Exception {
        WebView web = page();
        LianLianJS page = (LianLianJS) shadowOf(web).getJavascriptInterface("lianlianAndroid");
        page.copyTextContent("code", "TOPUP-123");
        assertEquals("TOPUP-123", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        page.userTopupAction("10", "card");
        // The top-up action reaches JavaScript as an onUserTopupAction event with an empty map.
        assertEquals("[receiveEvent [11, onUserTopupAction, {}]]", javaScript.toString());
        // The call tab and callPhoneNumber both start FragmentHolder; callPhoneNumber also leaves
        // the number in FragmentHolder.phoneFromContact.
        page.clickCalltab("1");
        assertEquals(FragmentHolder.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        page.callPhoneNumber("85261234567");
        assertEquals(FragmentHolder.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("85261234567", FragmentHolder.phoneFromContact);
        // No calls were missed, so the unread count is 0.
        assertEquals(0, page.getCallUnreadCount());
        page.openHTML("https://shop.example/");
        // The external page opens from the main activity, not from the application context.
        assertEquals(Uri.parse("https://shop.example/"), shadowOf(main).getNextStartedActivity().getData());

        // The switch is on after sign-in. Turning it off returns true and saves "false" at once,
        // while the SDK's own flag follows later.
        assertTrue(page.getVoiceSwitch());
        assertTrue(page.webViewClickVoiceSwitch(false));
        assertFalse(page.getVoiceSwitch());
        assertEquals("false", app.getSharedPreferences("clubsim", Context.MODE_PRIVATE).getString("86EASY_VOICE_STATE", null));
        until("the SDK's switch", () -> !app.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE).getBoolean("voiceOn_Off", true));
    }

    @Test
    public void idPhotosComeBackAsSmallerCopiesAndDataDownloadsAreSavedAndShared() throws Exception {
        WebView web = page();
        // A resolver is registered for ACTION_CHOOSER so the chooser started by the page's file
        // picker can be resolved.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        ((RNR86EasyJS) shadowOf(web).getJavascriptInterface("web5gAndroid")).customWebToAppDataWithJson("{\"action\":\"imageCaptue\",\"imageType\":\"idCardBackView\"}");
        // The page first asks for the back of the ID card; the copy returned later is named after
        // that type. The single-element array lets the callback hand back its result.
        Uri[][] chosen = new Uri[1][];
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, images()));
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The first initial intent in the chooser is the camera capture.
        Intent camera = (Intent) picker.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its photo where it was told
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Writes a 40 by 30 PNG to the address the camera intent names in EXTRA_OUTPUT.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries null data, so the photo is read from that output address; the page
        // gets a copy whose name starts with id_back_ and whose width is still 40.
        context.onActivityResult(main, picker.requestCode, Activity.RESULT_OK, null);
        File copy = new File(chosen[0][0].getPath());
        assertTrue(copy.getName().startsWith("id_back_"));
        assertEquals(40, BitmapFactory.decodeFile(copy.getPath()).getWidth());

        // Stamps taken before and after the download bracket the name's time, in the same 14-digit
        // format with 24-hour HH.
        SimpleDateFormat clock = new SimpleDateFormat("yyyyMMddHHmmss");
        String before = clock.format(new Date());
        shadowOf(web).getDownloadListener().onDownloadStart("data:text/plain;base64,SGVsbG8=", "UA", null, "text/plain", 5);
        String after = clock.format(new Date());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        // File names take the form 86Easy_, the China number, an underscore, the 14-digit stamp,
        // then the mime subtype as the extension.
        assertTrue(saved[0].getName().matches("86Easy_" + CN + "_\\d{14}\\.plain"));
        // named by the time of the download, on a 24-hour clock
        String stamp = saved[0].getName().substring(saved[0].getName().length() - 20, saved[0].getName().length() - 6);
        // Plain string comparison works because the stamps are fixed-width digits; the stamp is
        // the failure message.
        assertTrue(stamp, before.compareTo(stamp) <= 0 && stamp.compareTo(after) <= 0);
        assertEquals("Hello", new String(Files.readAllBytes(saved[0].toPath())));
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/*", share.getType());
        assertEquals("content://com.obmemex.clubsim.provider/downloads/" + saved[0].getName(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Below Android 10, before storage may be written, a data download saves nothing and the page goes on.
        int sdk = Build.VERSION.SDK_INT;
        // Android 9 (P, 28) is below 10; SDK_INT is restored in finally so later code sees the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            shadowOf(web).getDownloadListener().onDownloadStart("data:text/plain;base64,SGVsbG8=", "UA", null, "text/plain", 5);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The old-version download added no file, so the count stays at one.
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles().length);
    }

    @Test
    public void linksWithinThePagesOriginStayAndOthersOpenInTheBrowser() throws Exception {
        WebView web = page();
        // Loading the home page sets the origin the link checks compare against.
        web.loadUrl("https://pages.example/86easy/home");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the same origin stays in the page (false); one to another host opens in the
        // browser from the main activity (true).
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://pages.example/86easy/calls")));
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.example.org/offer")));
        assertEquals(Uri.parse("https://www.example.org/offer"), shadowOf(main).getNextStartedActivity().getData());

        // Android 6 asks with the address alone
        int sdk = Build.VERSION.SDK_INT;
        // On Android 6 (M, 23) the client is called through the overload that takes only the
        // address string, and it gives the same answers.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            assertFalse(client.shouldOverrideUrlLoading(web, "https://pages.example/86easy/calls"));
            assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/news"));
            assertEquals(Uri.parse("https://www.example.org/news"), shadowOf(main).getNextStartedActivity().getData());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
