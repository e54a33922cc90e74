/*
 * Exposes a React Native native module that starts and stops a calling SDK, reached through a
 * singleton manager, and passes push messages to it. init86Easy keeps the user's HK number, CN
 * number, session id, language and token in static fields and in the "clubsim" shared preferences,
 * then initialises the SDK and applies the voice state once the SDK reports success.
 * handleMessageReceived turns an incoming-message push into a local notification. When all four
 * stored credentials are present, it also reloads them into the statics and forwards new-call or
 * call-update pushes to the SDK. The statics and the voice flag are shared with the web view
 * manager, which reads getLang, token and isVoiceEnabled, and logout86Easy clears the stored keys.
 */
package hk.com.garmerel.clubsim.CS86Easy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.Init86EasyCallback;
import com.obmemex.sdk86easy.Smartline86EasyInterface;
import com.obmemex.sdk86easy.Smartline86EasyManager;

import hk.com.garmerel.clubsim.MainActivity;
import hk.com.garmerel.clubsim.R;

public class CS86EasyModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Held statically, so the context passed to the most recently constructed module is the one
     * every instance and callback uses.
     */
    private static ReactApplicationContext reactContext;

  /**
   * These statics are set by init86Easy or reloaded from preferences in handleMessageReceived;
   * getLang and getCNNumber dereference language and userChinaNum, so one of those must have run
   * first in the process.
   */
  public static String userHkNum;
  public static String userChinaNum;
  public static String sessionId;
  public static String language;
  public static String token;
  /**
   * channel and appVariant are passed unchanged as fixed arguments to every SDK init call in this
   * file.
   */
  public static String appVariant = "clubsim";
  public static String channel = "sm";
  /**
   * The web view manager writes the voice key into this same preferences file, so both classes see
   * one stored value.
   */
  public static String SHARED_PREFERENCES_NAME = "clubsim";
  public static String SHARED_PREFERENCES_KEY_HK_NUM = "86EASY_HK_NUM";
  public static String SHARED_PREFERENCES_KEY_CN_NUM = "86EASY_CN_NUM";
  public static String SHARED_PREFERENCES_KEY_SID = "86EASY_SID";
  public static String SHARED_PREFERENCES_KEY_LANG = "86EASY_LANG";
  public static String SHARED_PREFERENCES_KEY_TOKEN = "86EASY_TOKEN";
  /**
   * Stored as the strings "true" or "false", not as a boolean; only the exact string "false" turns
   * voice off when read back.
   */
  public static String SHARED_PREFERENCES_KEY_VOICE_STATE = "86EASY_VOICE_STATE";
  /**
   * Starts as on; reads from preferences in this class only ever lower it, while the web view
   * manager's voice switch can set it either way.
   */
  static boolean isVoiceEnabled = true;

  /**
   * A fixed channel id and notification id, so each new message notification replaces the one
   * already shown.
   */
  private String NOTIFICATION_CHANNEL_ID = "notification_channel_86easy_notifications";
  private int NOTIFICATION_ID = 1002;

  @Override
  public String getName(){
    return "CS86EasyModule";
  }

  /**
   * Restores only the voice flag; the number, session, language and token fields stay as they were
   * until init86Easy or a push reloads them.
   */
  CS86EasyModule(ReactApplicationContext context){
    super(context);
    this.reactContext = context;
    // Add life-cycle listener
    this.reactContext.addLifecycleEventListener(this);

    // voice
    String voiceStatString = reactContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(SHARED_PREFERENCES_KEY_VOICE_STATE, "true");
    // A missing key reads as "true", which leaves voice enabled.
    if(voiceStatString.equals("false")) {
      isVoiceEnabled = false;
    }
  }

  @Override
  public void onHostResume() {
    // Resume only writes a log line; pause and destroy do nothing.
    PrintLog.print("setCallstateWhenResume");
  }

  @Override
  public void onHostPause() {

  }

  @Override
  public void onHostDestroy() {

  }

  @ReactMethod
  public void init86Easy(final String userHkNum,
                         final String userChinaNum,
                         final String sessionId,
                         final String language,
                         final String token){
    // Fields are set and preferences committed synchronously before the SDK init, so getCNNumber
    // below and any later push find the new values.
    this.userHkNum = userHkNum;
    this.userChinaNum = userChinaNum;
    this.sessionId = sessionId;
    this.language = language;
    this.token = token;

    reactContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
      .putString(SHARED_PREFERENCES_KEY_HK_NUM, userHkNum)
      .putString(SHARED_PREFERENCES_KEY_CN_NUM, userChinaNum)
      .putString(SHARED_PREFERENCES_KEY_SID, sessionId)
      .putString(SHARED_PREFERENCES_KEY_LANG, language)
      .putString(SHARED_PREFERENCES_KEY_TOKEN, token)
      .commit();

    final Smartline86EasyInterface m86Manager = Smartline86EasyManager.getInstance();
    // getCNNumber adds the "86" prefix when it is missing: "13800000000" is sent as
    // "8613800000000", while "8613800000000" is sent unchanged.
    m86Manager.init86Easy(reactContext, userHkNum, getCNNumber(), new Init86EasyCallback() {
      @Override
      public void onInit86EasyCallback(int resultcode, String msg) {
        // The result is handled on the UI thread, which the Toast needs.
        UiThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Code 0 pushes the current voice flag and token to the SDK; -1 shows the SDK's
            // message; any other code is ignored.
            if(resultcode==0) {
              m86Manager.setCallState(getvoiceState(), CS86EasyModule.token);
              isVoiceEnabled = getvoiceState();
            }
            if(resultcode==-1) {
              Toast.makeText(reactContext, msg, Toast.LENGTH_SHORT).show();
            }
          }
        });
      }
    },sessionId,channel,appVariant,getLang(),true);
  }

  @ReactMethod
  public void logout86Easy(){//logout
    // Only the SDK session and the stored keys are cleared; the static fields keep their values in
    // this process.
    Smartline86EasyInterface m86Manager = Smartline86EasyManager.getInstance();
    m86Manager.logout86Easy();

    // Remove things in sharedPreferences
    reactContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
      .remove(SHARED_PREFERENCES_KEY_HK_NUM)
      .remove(SHARED_PREFERENCES_KEY_CN_NUM)
      .remove(SHARED_PREFERENCES_KEY_SID)
      .remove(SHARED_PREFERENCES_KEY_LANG)
      .remove(SHARED_PREFERENCES_KEY_TOKEN)
      .remove(SHARED_PREFERENCES_KEY_VOICE_STATE)
      .commit();
  }

  /**
   * The payload arrives from JavaScript as a map. A missing "type" becomes "not exist", which
   * matches none of the type checks below.
   */
  @ReactMethod
  public void handleMessageReceived(ReadableMap message){
    String type = "not exist";
    if (message.hasKey("type"))
      type = message.getString("type");
    PrintLog.print("Type: "+type);
    PrintLog.print("Bundle: "+message);

    // Only "ll_msg_in" produces a local notification; every other type goes straight to the call
    // handling below.
    if (type.equals("ll_msg_in")) {
      // Channels exist from API 26. Creating the channel again on each message is allowed, and the
      // platform keeps an existing channel's importance.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Create the NotificationChannel
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, reactContext.getString(R.string.channel_name_86easy_notifications), importance);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mChannel);
      }
      Intent intent = new Intent(reactContext, MainActivity.class);
      // SINGLE_TOP hands the tap to an already-running MainActivity at the top of the task instead
      // of stacking a new one; the "type" extra carries the push type with it.
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("type", type);

      // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one PendingIntent,
      // whose extras are replaced by the latest.
      PendingIntent pendingIntent = PendingIntent.getActivity(reactContext,0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

      //-------notification customization
      Notification notification = new NotificationCompat.Builder(reactContext, NOTIFICATION_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_launcher_small)
        .setContentTitle(message.hasKey("title") ? message.getString("title") : "")
        .setContentText(message.hasKey("payload") ? message.getString("payload") : "")
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .build();
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(reactContext);
      notificationManager.notify(NOTIFICATION_ID, notification);
    }

    // 拿之前保存下的 SHARED_PREFERENCES_KEY_HK_NUM, SHARED_PREFERENCES_KEY_CN_NUM, SHARED_PREFERENCES_KEY_SID, SHARED_PREFERENCES_KEY_LANG
    // 來入 init86Easy()
    String hkNumFromSharedPref  = reactContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(SHARED_PREFERENCES_KEY_HK_NUM, "");
    String cnNumFromSharedPref  = reactContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(SHARED_PREFERENCES_KEY_CN_NUM, "");
    String sidFromSharedPref    = reactContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(SHARED_PREFERENCES_KEY_SID, "");
    String langFromSharedPref   = reactContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(SHARED_PREFERENCES_KEY_LANG, "");
    String voiceStatString = reactContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(SHARED_PREFERENCES_KEY_VOICE_STATE, "true");

    // The token is neither checked nor reloaded here. After a logout in a fresh process the
    // removed keys read as "" and all call handling is skipped.
    if (!hkNumFromSharedPref.isEmpty()
      && !cnNumFromSharedPref.isEmpty()
      && !sidFromSharedPref.isEmpty()
      && !langFromSharedPref.isEmpty()
    ) {
      userHkNum = hkNumFromSharedPref;
      userChinaNum = cnNumFromSharedPref;
      sessionId = sidFromSharedPref;
      language = langFromSharedPref;
      // Only lowers the flag; a stored "true" leaves the in-memory value as it is.
      if(voiceStatString.equals("false")) {
        isVoiceEnabled = false;
      }

      final Smartline86EasyManager m86Manager = Smartline86EasyManager.getInstance();

      final String callingNumber=message.hasKey("callingNumber") ? message.getString("callingNumber"):"not exist";
      // Takes the text between the first ":" and the first "@": "sip:12345@domain" gives "12345".
      final String callingNo =  callingNumber.equals("not exist")?"not exist":callingNumber.split(":")[1].split("@")[0];
      final String appearance = message.hasKey("appearance") ? message.getString("appearance"):"not exist";
      final String callTo = message.hasKey("callTo") ? message.getString("callTo"):"not exist";
      final String callId = message.hasKey("callId") ? message.getString("callId"):"not exist";
      // Matching ignores case and looks for a substring, so any type containing "newcall" in any
      // case takes this branch.
      if(type.toUpperCase().contains("NEWCALL")) {
        // A new call is forwarded only when caller and appearance are present and voice is on. The
        // SDK is re-initialised first, and the call is passed on only when that returns 0.
        if (!callingNumber.equals("not exist") && !appearance.equals("not exist") && getvoiceState()){
          // type is reassigned above, so it is copied to a final local that the anonymous callback
          // can capture.
          final String pushType = type;
          m86Manager.init86Easy(getReactApplicationContext(), userHkNum, getCNNumber() , new Init86EasyCallback() {
            @Override
            public void onInit86EasyCallback(int resultCode, String msg) {
              if (resultCode == 0) {
                m86Manager.inComingCall(pushType, callId, callingNo, callTo, appearance, getLang());
              }
            }
          }, sessionId, channel, appVariant, getLang(), true);
        }
      }else if(type.toUpperCase().contains("CALLUPD")){
        // Updates go to the SDK without re-initialising, with the "reason" field in place of the
        // type and no appearance.
        m86Manager.inComingCall(message.getString("reason"),callId, callingNo, callTo, null,getLang()); // UPDATE
      }
    }
  }

  // helper function
  public static boolean getvoiceState() {
    // Returns the in-memory flag, not the stored preference.
    return isVoiceEnabled;
  }

  public static String getLang() {
    // Only exactly "en" maps to "en"; any other code, such as "zh-cn", maps to "zh-tw".
    if(language.equals("en")) {
      return "en";
    }
    return "zh-tw";
  }

  // helper function for getting CN num which should start with "86"
  public static String getCNNumber() {
    if(userChinaNum.startsWith("86")) {
      return userChinaNum;
    }
    return "86"+userChinaNum;
  }
}
