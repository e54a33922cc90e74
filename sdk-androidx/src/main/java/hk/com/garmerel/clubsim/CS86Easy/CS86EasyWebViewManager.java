/*
 * Provides a React Native web view, registered as "CS86EasyWebView", that extends the community
 * web view manager with two JavaScript bridges and native hooks for the calling SDK. Each created
 * view gets bridge objects built with this manager; its interface methods open the call log, place
 * calls, read the missed-call count, and toggle the voice state it shares with CS86EasyModule
 * through that class's statics and preferences file. Downloads of data URLs are decoded into the
 * public Downloads folder and offered to a share chooser, while other URLs go to the system
 * download manager through the web view module. A page message sets submitType, which decides
 * whether a later file-chooser request goes to the module's picker, and main-frame links to
 * another origin open in an outside app.
 */
package hk.com.garmerel.clubsim.CS86Easy;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.obmemex.sdk86easy.Smartline86EasyManager;
import com.reactnativecommunity.webview.RNCWebViewManager;
import com.reactnativecommunity.webview.RNCWebViewModule;

import hk.com.garmerel.clubsim.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name= CS86EasyWebViewManager.REACT_CLASS)
public class CS86EasyWebViewManager extends RNCWebViewManager implements LianLianJSInterface, RNR86EasyJSInterface {

  /**
   * The JavaScript side refers to the component by this name, through both the annotation and
   * getName.
   */
  protected static final String REACT_CLASS = "CS86EasyWebView";
  private WebChromeClient mWebChromeClient;
  /**
   * Hold the most recently created view, so callbacks such as userTopupAction target the last view
   * when several exist.
   */
  private WebView mWebView;
  /**
   * Static, so file saving, sharing and the voice switch use the context of the last view created.
   */
  private static ThemedReactContext themedReactContext;
  private LianLianJS lianLianJS;

  private RNR86EasyJS rnr86EasyJS; // For RNR86EasyJSInterface

  // ---------- For RNR86EasyJSInterface Start ----------
  @Nullable
  protected String mCnNumber = "";

  /**
   * Written only by customWebToAppDataWithJson and never reset, so after one capture request every
   * later chooser call goes to the picker with that same type.
   */
  private String submitType = "";
  // ---------- For RNR86EasyJSInterface End ----------

  public static CS86EasyWebViewModule getModule(ReactContext reactContext) {
    // Looked up from the bridge on each call; the download listener assigns the result to
    // RNCWebViewModule, so this module must extend that class.
    return reactContext.getNativeModule(CS86EasyWebViewModule.class);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  protected WebView createViewInstance(ThemedReactContext reactContext) {
    WebView root = super.createViewInstance(reactContext);

    themedReactContext = reactContext;
    mWebView = root;

    mWebChromeClient = new WebChromeClient(reactContext, root);
    lianLianJS = new LianLianJS(reactContext, this);
    rnr86EasyJS = new RNR86EasyJS(reactContext, this);
    // Pages reach these objects as window.lianlianAndroid and window.web5gAndroid; both are built
    // with this manager as the interface implementation.
    root.addJavascriptInterface(lianLianJS, "lianlianAndroid");
    root.addJavascriptInterface(rnr86EasyJS, "web5gAndroid");

    root.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent,
                                  String contentDisposition, String mimetype,
                                  long contentLength) {
        RNCWebViewModule module = getModule(reactContext);

        // A data URL is saved only when the module reports storage permission granted; otherwise
        // nothing is written.
        if(url.startsWith("data:")) {
          // a data URL is saved here only; the download manager takes http(s) addresses alone
          if (module.grantFileDownloaderPermissions()) {
            createAndSaveFileFromBase64Url(url);
          }
        } else {
          //for downloading directly through download manager
          DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
          final String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
          String description = "Downloading " + filename;

          try {
            URL urlobj = new URL(url);
            String baseUrl = urlobj.getProtocol() + "://" + urlobj.getHost();
            String cookie = CookieManager.getInstance().getCookie(baseUrl);
            request.addRequestHeader("Cookie", cookie);
            System.out.println("Got cookie for DownloadManager: " + cookie);
          } catch (MalformedURLException e) {
            System.out.println("Error getting cookie for DownloadManager: " + e.toString());
            e.printStackTrace();
          }

          request.addRequestHeader("User-Agent", userAgent);
          request.setTitle(filename);
          request.setDescription(description);
          request.allowScanningByMediaScanner();
          request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
          request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
          // The request is stored on the module before the permission check, and downloadFile runs
          // here only when that check returns true.
          module.setDownloadRequest(request);

          if (module.grantFileDownloaderPermissions()) {
            module.downloadFile();
          }
        }
      }
    });

    // React Native calls addEventEmitters after this method, and that replaces this plain client
    // with the origin-checking one below.
    root.setWebViewClient(new WebViewClient());
    root.setWebChromeClient(mWebChromeClient);
    return root;
  }

  // The page's bridges stay with the page's own origin: a link to another origin opens outside
  @Override
  protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
    // super is not called; the anonymous subclass keeps the base client's behaviour except for the
    // two navigation overrides.
    view.setWebViewClient(new RNCWebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // && binds before ||: main-frame navigations to another origin are sent outside and return
        // true, while subframes and same-origin loads get the base client's answer.
        return request.isForMainFrame() && opensOutside(webView, request.getUrl()) || super.shouldOverrideUrlLoading(webView, request);
      }

      // Android 5 and 6 ask only in this form, for the page's own navigations
      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // From API 24 the request overload above runs the check, so this one defers straight to
        // the base client there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N && opensOutside(webView, Uri.parse(url)) || super.shouldOverrideUrlLoading(webView, url);
      }

      private boolean opensOutside(WebView webView, Uri target) {
        Uri page = Uri.parse(webView.getUrl() == null ? "" : webView.getUrl());
        if (page.getHost() != null && !(page.getScheme() + "://" + page.getHost() + ":" + page.getPort())
            .equals(target.getScheme() + "://" + target.getHost() + ":" + target.getPort())) {
          try {
            Intent i = new Intent(Intent.ACTION_VIEW, target);
            // BROWSABLE limits the handlers to those that accept links opened from a browser.
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            webView.getContext().startActivity(i);
          } catch (ActivityNotFoundException e) {
            // no app opens it: the page stays as it is
          }
          // Returning true stops the web view loading the target, whether or not an app was found.
          return true;
        }
        return false;
      }
    });
  }

  @Override
  protected void setupWebChromeClient(ReactContext reactContext, WebView webView) {
    // Each view gets its own client bound to that view.
    webView.setWebChromeClient(new WebChromeClient(reactContext, webView));
  }

  class WebChromeClient extends RNCWebViewManager.RNCWebChromeClient {

    public WebChromeClient(ReactContext reactContext, WebView webView) {
      super(reactContext, webView);
    }

    // ID card images and video capture go through the module's picker
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
      // The three capture types go to the module's picker with the accepted types; any other value
      // uses the base chooser.
      switch (submitType) {
        case "idCardFrontView":
        case "idCardBackView":
        case "videoCaptue":
          CS86EasyWebViewManager.getModule(mReactContext)
            .startPickerIntent(filePathCallback, fileChooserParams.getAcceptTypes(), submitType);
          return true;
        default:
          return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
      }
    }
  }


  /**
   * Expects "data:<type>/<subtype>;base64,<data>". For "data:application/pdf;base64,..." the text
   * between the first "/" and the first ";" gives the extension "pdf", so the file is
   * "86Easy_<cnNumber>_<yyyyMMddHHmmss>.pdf".
   */
  private String createAndSaveFileFromBase64Url(String url) {
    final File path =
      Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_DOWNLOADS
      );
    final String fileType =
      url.substring(url.indexOf("/") + 1, url.indexOf(";"));
    final Calendar c = Calendar.getInstance();

    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    final String formattedDate = sdf.format(c.getTime());

    String fileName = "86Easy" + "_" + mCnNumber + "_" + formattedDate + "." + fileType;

    final File outputFile = new File(path, fileName);

    try {
      // Rejects names that resolve outside Downloads, such as a subtype containing "../"; the
      // IOException goes to the catch below and shows the error toast.
      String basePath = path.getCanonicalPath();
      // The trailing separator stops a sibling such as ".../DownloadX" passing the prefix test for
      // ".../Download".
      if (!basePath.endsWith(File.separator)) {
        basePath = basePath + File.separator;
      }
      if (!outputFile.getCanonicalPath().startsWith(basePath)) {
        throw new IOException("File name resolves outside " + path);
      }
      if (!path.exists()) {
          path.mkdirs();
        }
      // Two saves in the same second with the same number and extension share a name, and the
      // later write overwrites the earlier file.
      if (!outputFile.exists()) {
          outputFile.createNewFile();
        }

      // Everything after the first comma is decoded as Base64.
      byte[] pdfAsBytes =
        Base64.decode(
          url.substring(url.indexOf(",") + 1),
          Base64.DEFAULT
        );
      OutputStream os = new FileOutputStream(outputFile);
      os.write(pdfAsBytes);
      os.close();

      // The scan makes the file visible to media listings; the callback only logs.
      MediaScannerConnection.scanFile(themedReactContext, new String[] {outputFile.toString()}, null,
        new MediaScannerConnection.OnScanCompletedListener() {
          public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
          }
        });

      String filetype = url.substring(url.indexOf(":") + 1, url.indexOf("/"));
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType(filetype + "/*");
      // The authority must match a FileProvider declared in the manifest, or getUriForFile throws.
      sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
        themedReactContext,
        "com.obmemex.clubsim.provider",
        outputFile)
      );

      Intent shareIntent = Intent.createChooser(sendIntent, themedReactContext.getString(R.string.intent_chooser_title));
      themedReactContext.getCurrentActivity().startActivity(shareIntent);
    } catch (IOException e) {
      Log.w("ExternalStorage", "Error writing " + outputFile, e);
      Toast.makeText(themedReactContext, themedReactContext.getString(R.string.error_downloading), Toast.LENGTH_LONG).show();
    }

    // Returns the path even when writing failed; the download listener ignores the result.
    return outputFile.toString();
  }


  @Nullable
  @Override
  public Map getExportedCustomDirectEventTypeConstants() {
    // Adds onUserTopupAction to the base class's direct events so JavaScript can pass a handler
    // prop of that name.
    Map export = super.getExportedCustomDirectEventTypeConstants();
    if (export == null) {
      export = MapBuilder.newHashMap();
    }
    export.put("onUserTopupAction", MapBuilder.of("registrationName", "onUserTopupAction"));
    return export;
  }

  @Override
  public void needUpdateBadgeCount() {
    Log.d("CS86EasyWebViewManager", "needUpdateBadgeCount");
  }

  @Override
  public void userTopupAction() {
    Log.d("CS86EasyWebViewManager", "userTopupAction");
    // Sends an empty payload, dispatched on the last created view.
    WritableMap event = Arguments.createMap();
    dispatchEvent(
      mWebView,
      new UserTopupActionEvent(mWebView.getId(),
      event));
  }

  // When a miss call is tapped at webview
  @Override
  public void clickCalltab(String callNumber) {
    Log.d("CS86EasyWebViewManager", "clickCalltab: " + callNumber);
    // Open Call Log Screen
    Smartline86EasyManager m86Manager = Smartline86EasyManager.getInstance();
    // The number argument is only logged; the SDK opens its call log in the module's language.
    m86Manager.showCallLog(CS86EasyModule.getLang());
  }

  // When the dial button is tapped at call log screen
  @Override
  public void callPhoneNumber(String callNumber) {
    Log.d("CS86EasyWebViewManager", "callPhoneNumber: " + callNumber);
    Smartline86EasyManager m86Manager = Smartline86EasyManager.getInstance();
    m86Manager.makeCall(callNumber, CS86EasyModule.getLang());
  }

  // When trying to get the missed call count
  @Override
  public int getCallUnreadCount() {
    Log.d("CS86EasyWebViewManager", "getCallUnreadCount");
    // Return missed call count
    Smartline86EasyManager m86Manager = Smartline86EasyManager.getInstance();
    // The count comes straight from the SDK on each call, with nothing cached here.
    return m86Manager.getMissCallNum();
  }

  // When the voice switch on webview is tapped
  @Override
  public boolean webViewClickVoiceSwitch(boolean callState) {
    Log.d("CS86EasyWebViewManager", "webViewClickVoiceSwitch: " + callState);
    // Set Call State
    Smartline86EasyManager m86Manager = Smartline86EasyManager.getInstance();
    // The SDK state, the in-memory flag and the stored string are updated together, so
    // CS86EasyModule's later reloads read the same value; the method always returns true.
    m86Manager.setCallState(callState, CS86EasyModule.token);
    CS86EasyModule.isVoiceEnabled = callState;
    themedReactContext.getSharedPreferences(CS86EasyModule.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
      .putString(CS86EasyModule.SHARED_PREFERENCES_KEY_VOICE_STATE, callState?"true":"false")
      .commit();
    return true;
  }

  // When through webview trying to get the voice switch state
  @Override
  public boolean getVoiceSwitch() {
    Log.d("CS86EasyWebViewManager", "getVoiceSwitch");
    // Reads the shared in-memory flag, not the stored preference.
    return CS86EasyModule.isVoiceEnabled;
  }

  // ---------- For RNR86EasyJSInterface Start ----------
  @ReactProp(name = "cnNumber")
  public void setCnNumber(WebView view,@Nullable String cnNumber) {
    // A null prop keeps the previous number, which is used in saved file names.
    if(cnNumber != null) {
      mCnNumber = cnNumber;
    }
  }

  @Override
  public void customWebToAppDataWithJson(String json) {
    try {
      // {"action":"imageCaptue","imageType":"idCardBackView"} sets "idCardBackView", and
      // {"action":"videoCaptue"} sets "videoCaptue". The comparisons ignore case but store the
      // fixed spelling the chooser switch expects. Unknown values leave submitType unchanged, and
      // missing keys raise a JSONException that is only logged.
      JSONObject jsonObject = new JSONObject(json);

      String action = jsonObject.getString("action");
      if (action.equalsIgnoreCase("imageCaptue")) {
        //Type of image
        String imageType = jsonObject.getString("imageType");
        if (imageType.equalsIgnoreCase("idCardFrontView")) {
          submitType = "idCardFrontView";
        } else if (imageType.equalsIgnoreCase("idCardBackView")) {
          submitType = "idCardBackView";
        }
      } else if (action.equalsIgnoreCase("videoCaptue")) {
        submitType = "videoCaptue";
      }
    } catch (JSONException e) {
      Log.e("CS86EasyWebViewManager", "customWebToAppDataWithJson: Failed");
    }

  }
  // ---------- For RNR86EasyJSInterface End ----------

}
