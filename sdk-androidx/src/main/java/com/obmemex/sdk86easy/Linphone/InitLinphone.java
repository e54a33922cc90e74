/*
 * Sets up and drives one Linphone SIP core for the app. A constructor builds the core from config
 * files in the app's private files directory, optionally seeding them first from raw resources,
 * and limits the audio codecs to iLBC, PCMU and PCMA. initLinphoneCore(conf, info) then installs
 * credentials, one registering proxy and optional tunnel servers. startLinphoneCore schedules the
 * core's iterate loop every 100 ms, which is what drives the core's callbacks. The class is itself
 * the core's listener: call and registration changes are recorded in CallStateValue and
 * SipRegistrationState and passed to a single LinphoneCallStateListener, while instance() returns
 * the last Context-constructed object and undoSipReg stops the loop and drops the core.
 */
package com.obmemex.sdk86easy.Linphone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneEvent;
import org.linphone.core.LinphoneFriend;
import org.linphone.core.LinphoneFriendList;
import org.linphone.core.LinphoneInfoMessage;
import org.linphone.core.LinphoneLogHandler;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.core.PublishState;
import org.linphone.core.SubscriptionState;
import org.linphone.core.TunnelConfig;

public class InitLinphone implements LinphoneCoreListener {

	/**
	 * Full path of the config the core reads and writes; linphoneInitConfigFile is the factory
	 * config passed alongside it, and it is the file overwritten from a raw resource in the rawID
	 * path.
	 */
	private String linphoneConfigFile;
	private String linphoneInitConfigFile;

	/**
	 * Set by both Context constructors, so the most recently constructed instance wins; the
	 * no-argument constructor leaves it as it was.
	 */
	private static InitLinphone initLinphone;
	/**
	 * Null until createLinphoneCore succeeds and again after undoSipReg; the public methods other
	 * than getLinphoneCore dereference it without checking.
	 */
	public LinphoneCore mLinphoneCore;

	private CallStateValue callstatevalue = new CallStateValue();
	private SipRegistrationState sipRegState = new SipRegistrationState();
	private Context context;
	/**
	 * Holds only one listener; addListener replaces any earlier one rather than adding to a list.
	 */
	private LinphoneCallStateListener listener;
	/**
	 * Created by startLinphoneCore and cancelled by undoSipReg, by the next startLinphoneCore or
	 * when iterate throws.
	 */
	private Timer mtimer;
	/**
	 * These three sound paths are filled in only by initLinphoneCore(int); the plain initializer
	 * leaves them null.
	 */
	private String ringSoundFile;
	private String ringbackSoundFile;
	private String pauseSoundFile;
	/**
	 * Wrapper for the last non-null call reported to callState; it is kept across callbacks.
	 */
	private SipCall sipcall;
	private TimerTask timerTask;

	/**
	 * Keeps the application context instead of the caller's, so the shared instance does not hold
	 * on to the caller's context object.
	 */
	public InitLinphone(Context context) {
		this.context = context.getApplicationContext();
		initLinphone = this;
		initLinphoneCore();
	}
	
	/**
	 * rawID names a raw resource that is written over linphonerc before the core is created.
	 */
	public InitLinphone(Context context, int rawID) {
		this.context = context.getApplicationContext();
		initLinphone = this;
		initLinphoneCore(rawID);
	}
	
	/**
	 * Leaves context, core and the static instance untouched; the subclass LinphoneCallFunction
	 * chains here.
	 */
	public InitLinphone(){
		
	}

	/**
	 * Throws until one of the Context constructors has run at least once.
	 */
	public static InitLinphone instance() {
		if (initLinphone != null)
			return initLinphone;
		throw new RuntimeException("InitLinphone not instanciated yet");
	}

	public void addListener(LinphoneCallStateListener listener) {
		this.listener = listener;
	}
	
	public void deleteListener(){
		this.listener = null;
	}

	/**
	 * Does nothing if a core already exists, so repeated calls keep the first core and its codec
	 * settings.
	 */
	public void initLinphoneCore() {
		if (mLinphoneCore == null) {
			// init all the config path
			String basePath = this.context.getFilesDir().getAbsolutePath();

			PrintLog.print("InitLinphoneCore Path", "basePath = " + basePath);

			linphoneConfigFile = basePath + "/.linphonerc";
			linphoneInitConfigFile = basePath + "/linphonerc";

			// The log handler passes on only the message text, dropping domain, level, tag and
			// throwable.
			LinphoneCoreFactory.instance().setDebugMode(true,
					"Sip Reg Message");
			LinphoneCoreFactory.instance().setLogHandler(
					new LinphoneLogHandler() {

						@Override
						public void log(String domain, int level, String tag,
								String message, Throwable error) {
							PrintLog.print("var4", message);
						}
					});
			try {
				PrintLog.print("[initLinphoneCore] set Codecs");
				// Registers this object as the core's listener, so callState and registrationState
				// below receive the core's events.
				mLinphoneCore = LinphoneCoreFactory.instance()
						.createLinphoneCore(this, linphoneConfigFile,
								linphoneInitConfigFile, null,
								this.context);

				// Logs the available audio codecs
				detectAudioCodec("iLBC");

				// Disable unwanted audio codecs, then enable iLBC, PCMU and PCMA
				enableDisableAudioCodec("AMR", 8000, false);
				// The three-argument form matches both name and clock rate, so each speex and SILK
				// rate must be disabled separately; a codec missing from the build is found as
				// null and skipped.
				enableDisableAudioCodec("speex", 32000, false);
				enableDisableAudioCodec("speex", 16000, false);
				enableDisableAudioCodec("speex", 8000, false);
				enableDisableAudioCodec("GSM", 8000, false);
				enableDisableAudioCodec("AMR-WB", 16000, false);
				enableDisableAudioCodec("SILK", 24000, false);
				enableDisableAudioCodec("SILK", 16000, false);
				enableDisableAudioCodec("SILK", 12000, false);
				enableDisableAudioCodec("SILK", 8000, false);
				// opus uses the name-only lookup, so whichever opus rate the core finds first is
				// disabled.
				enableDisableAudioCodec("opus", false);
				enableDisableAudioCodec("G729", 8000, false);
				enableDisableAudioCodec("iLBC", 8000, true);
				PrintLog.print("[initLinphoneCore] Enable codec iLBC");
				enableDisableAudioCodec("PCMU", 8000, true);
				PrintLog.print("[initLinphoneCore] Enable codec PCMU");
				enableDisableAudioCodec("PCMA", 8000, true);
				PrintLog.print("[initLinphoneCore] Enable codec PCMA");
				// Keep-alive is turned off; the proxy expiry set in initLinphoneCore(conf, info)
				// governs re-registration.
				mLinphoneCore.setContext(this.context.getApplicationContext());
				mLinphoneCore.enableKeepAlive(false);
			} catch (LinphoneCoreException e) {
				e.printStackTrace();
				PrintLog.print("[initLinphoneCore] set codecs encounter error");
			}

		}

	}

	/**
	 * Same setup as initLinphoneCore(), but first copies the sound files and the rawID config into
	 * the files directory so the core reads the seeded files.
	 */
	public void initLinphoneCore(int rawID) {
		if (mLinphoneCore == null) {
			// init all the config path
			String basePath = this.context.getFilesDir().getAbsolutePath();

			PrintLog.print("InitLinphoneCore Path", "basePath = " + basePath);

			linphoneConfigFile = basePath + "/.linphonerc";
			linphoneInitConfigFile = basePath + "/linphonerc";
			// Paths of the ring, ringback and pause sounds; each is copied from resources only
			// when missing.
			ringSoundFile = basePath + "/oldphone_mono.wav";
			ringbackSoundFile = basePath + "/ringback.wav";
			pauseSoundFile = basePath + "/toy_mono.wav";

			LinphoneCoreFactory.instance().setDebugMode(true,
					"Sip Reg Message");
			LinphoneCoreFactory.instance().setLogHandler(
					new LinphoneLogHandler() {

						@Override
						public void log(String domain, int level, String tag,
								String message, Throwable error) {
							PrintLog.print("var4", message);
						}
					});
			try {
				PrintLog.print("[initLinphoneCore] set Codecs from resource ID");
				// Must run before createLinphoneCore, since the core reads linphonerc when it is
				// created.
				copyAssetsFromPackage(this.context, rawID);
				mLinphoneCore = LinphoneCoreFactory.instance()
						.createLinphoneCore(this, linphoneConfigFile,
								linphoneInitConfigFile, null,
								this.context);

				// Logs the available audio codecs
				detectAudioCodec("iLBC");

				// Disable unwanted audio codecs, then enable iLBC, PCMU and PCMA
				enableDisableAudioCodec("AMR", 8000, false);
				enableDisableAudioCodec("speex", 32000, false);
				enableDisableAudioCodec("speex", 16000, false);
				enableDisableAudioCodec("speex", 8000, false);
				enableDisableAudioCodec("GSM", 8000, false);
				enableDisableAudioCodec("AMR-WB", 16000, false);
				enableDisableAudioCodec("SILK", 24000, false);
				enableDisableAudioCodec("SILK", 16000, false);
				enableDisableAudioCodec("SILK", 12000, false);
				enableDisableAudioCodec("SILK", 8000, false);
				enableDisableAudioCodec("opus", false);
				enableDisableAudioCodec("G729", 8000, false);
				enableDisableAudioCodec("iLBC", 8000, true);
				PrintLog.print("[initLinphoneCore] Enable codec iLBC");
				enableDisableAudioCodec("PCMU", 8000, true);
				PrintLog.print("[initLinphoneCore] Enable codec PCMU");
				enableDisableAudioCodec("PCMA", 8000, true);
				PrintLog.print("[initLinphoneCore] Enable codec PCMA");
				mLinphoneCore.setContext(this.context.getApplicationContext());
				mLinphoneCore.enableKeepAlive(false);
			} catch (LinphoneCoreException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
				PrintLog.print("[initLinphoneCore] set codecs encounter error");
			}

		}

	}
	
	/**
	 * Same as the two-argument form with no tunnel servers.
	 */
	public void initLinphoneCore(LinphoneProxyConf conf) {
		initLinphoneCore(conf, null);
	}

	/**
	 * Creates a default core if none exists, then replaces all credentials and proxies with
	 * exactly one set built from conf, so calling it again switches accounts rather than adding
	 * one.
	 */
	public void initLinphoneCore(LinphoneProxyConf conf, TunnelInfo info) {

		if (mLinphoneCore == null) {
			// Falls back to the plain initializer, which copies no resources.
			initLinphoneCore();
		}

		mLinphoneCore.setStunServer(null);
		mLinphoneCore
				.setFirewallPolicy(LinphoneCore.FirewallPolicy.NoFirewall);

		// Clearing first leaves exactly one auth info; conf.Domain is used for both the realm and
		// the domain, and the hashed password argument is null.
		mLinphoneCore.clearAuthInfos();
		LinphoneAuthInfo lAuthInfo = LinphoneCoreFactory
				.instance()
				.createAuthInfo(conf.UserName, conf.UserId, conf.Password, null, conf.Domain, conf.Domain);
		mLinphoneCore.addAuthInfo(lAuthInfo);

		// Set default proxy
		mLinphoneCore.clearProxyConfigs();
		mLinphoneCore.getDefaultProxyConfig();
		String identity = "sip:" + conf.UserName + "@" + conf.Domain;
		LinphoneProxyConfig lDefaultProfile;
		try {
			// conf.Proxy is the proxy address, the route argument is null and the final true turns
			// on registration.
			lDefaultProfile = mLinphoneCore.createProxyConfig(identity,
					conf.Proxy, null, true);
			lDefaultProfile.enableRegister(true);
			// Registration lasts 3600 seconds, so the core re-registers about hourly.
			lDefaultProfile.setExpires(3600);
			mLinphoneCore.addProxyConfig(lDefaultProfile);
			mLinphoneCore.setDefaultProxyConfig(lDefaultProfile);
			LinphoneProxyConfig lProxyConfig = mLinphoneCore
					.getDefaultProxyConfig();
			lProxyConfig.setDialEscapePlus(false);
			// Forces signalling through conf.Proxy even for destinations in other domains.
			lProxyConfig.setRoute(conf.Proxy);

			// Reachability follows the current active network; no active network is treated as
			// unreachable.
			ConnectivityManager cm = (ConnectivityManager) this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null
					&& cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) {
				mLinphoneCore.setNetworkReachable(true);
			} else {
				mLinphoneCore.setNetworkReachable(false);
			}

		} catch (LinphoneCoreException e) {
			e.printStackTrace();
		}

		// Servers are cleared even when info is null, so tunnel servers from an earlier call never
		// carry over.
		mLinphoneCore.tunnelCleanServers();
		if(info != null){
			for (TunnelConf tunnelConf : info.tunnelConfs) {
				TunnelConfig lTunnelConfig = LinphoneCoreFactory.instance()
						.createTunnelConfig();
				lTunnelConfig.setHost(tunnelConf.getHostAddress());
				lTunnelConfig.setPort(tunnelConf.getPort());
				lTunnelConfig.setRemoteUdpMirrorPort(tunnelConf.getMirrorPort());
				lTunnelConfig.setDelay(tunnelConf.getDelay());
				mLinphoneCore.tunnelAddServer(lTunnelConfig);
			}
			// Maps the requested mode onto the core's TunnelMode and logs the requested mode next
			// to the mode read back from the core.
			switch (info.getTunnelSetMode()) {
			case disable:
				mLinphoneCore
						.tunnelSetMode(LinphoneCore.TunnelMode.disable);
				PrintLog.print("Tunnel set mode: ",
						"disable vs "
								+ mLinphoneCore.tunnelGetMode().toString());
				break;
			case enable:
				mLinphoneCore.tunnelSetMode(LinphoneCore.TunnelMode.enable);
				PrintLog.print("Tunnel set mode: ",
						"enable vs "
								+ mLinphoneCore.tunnelGetMode().toString());
				break;
			case auto:
				mLinphoneCore.tunnelSetMode(LinphoneCore.TunnelMode.auto);
				PrintLog.print("Tunnel set mode: ",
						"auto vs " + mLinphoneCore.tunnelGetMode().toString());
				break;

			// Any other value falls back to disabling the tunnel.
			default:
				mLinphoneCore
						.tunnelSetMode(LinphoneCore.TunnelMode.disable);
				PrintLog.print("Tunnel set mode: ",
						"default vs "
								+ mLinphoneCore.tunnelGetMode().toString());
				break;
			}
		}
		
	}

	/**
	 * Replaces any earlier iterate task and its Timer with a new one on a new Timer.
	 */
	public void startLinphoneCore() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (mtimer != null) {
			mtimer.cancel();
		}
		
		// Runs on the Timer's own thread; each iterate call lets the core process SIP and media
		// events and invoke this class's listener callbacks, so callState and registrationState
		// arrive on that thread.
		timerTask = new TimerTask() {
			private long lastLoopTime;
			@Override
			public void run() {
				long loopTime = System.currentTimeMillis();
				if (loopTime - this.lastLoopTime > 10 * 1000) {
					lastLoopTime = loopTime;
				}
				if (mLinphoneCore != null) {
					try {
						mLinphoneCore.iterate();
					} catch (RuntimeException e) {
						if (mtimer != null) {
							mtimer.cancel();
						}
						e.printStackTrace();
					}

				}

			}
		};
		
		mtimer = new Timer("Iterateor");
		// No initial delay and a 100 ms period, about ten iterations a second.
		mtimer.schedule(timerTask, 0, 100);
	}

	/**
	 * Removes the listener first so no further events reach the caller, stops the timer, then
	 * destroys the core and drops the reference; getLinphoneCore then returns null and the next initLinphoneCore
	 * builds a new core.
	 */
	public void undoSipReg() {
		
		this.deleteListener();
		
		if (mLinphoneCore != null) {
			if (mtimer != null) {
				PrintLog.print("IteratorTimer is canceled");
				mtimer.cancel();
				mtimer = null;
				timerTask.cancel();
				timerTask = null;
			}
			PrintLog.print("Destroy Linphone core");
			mLinphoneCore.destroy();
			mLinphoneCore = null;
		}

	}

	/**
	 * Only logs each codec's MIME name and whether codecName is among them; it changes no
	 * settings.
	 */
	private void detectAudioCodec(String codecName) {
		for (PayloadType pt : mLinphoneCore.getAudioCodecs()) {
			PrintLog.print("GetAudioCodecs", pt.getMime());
			if (codecName.equals(pt.getMime())) {
				PrintLog.print("GetAudioCodecs", "Found Codec: " + codecName);
			}
		}

	}

	private void enableDisableAudioCodec(String codecName, int freq,
			boolean enabled) throws LinphoneCoreException {
		PayloadType payloadType = mLinphoneCore.findPayloadType(codecName, freq);
		if (payloadType != null) {
			mLinphoneCore.enablePayloadType(payloadType, enabled);
		}
	}

	private void enableDisableAudioCodec(String codecName, boolean enabled)
			throws LinphoneCoreException {
		PayloadType payloadType = mLinphoneCore.findPayloadType(codecName);
		if (payloadType != null) {
			mLinphoneCore.enablePayloadType(payloadType, enabled);
		}
	}

	public LinphoneCore getLinphoneCore() {
		return mLinphoneCore;
	}

	/**
	 * Sound files are copied only if absent, but the rawID config is always rewritten, under the
	 * bare name of linphoneInitConfigFile so it lands at that path.
	 */
	private void copyAssetsFromPackage(Context context, int rawID) throws IOException {
		copyIfNotExist(context, R.raw.oldphone_mono, ringSoundFile);
		copyIfNotExist(context, R.raw.ringback, ringbackSoundFile);
		copyIfNotExist(context, R.raw.toy_mono, pauseSoundFile);
		copyFromPackage(context, rawID, new File(linphoneInitConfigFile).getName());
	}

	private void copyIfNotExist(Context context, int ressourceId, String target) throws IOException {
		File lFileToCopy = new File(target);
		if (!lFileToCopy.exists()) {
			copyFromPackage(context, ressourceId, lFileToCopy.getName());
		}
	}

	/**
	 * openFileOutput with mode 0 (private) creates or truncates target, a plain file name inside
	 * the app's files directory, the same directory as basePath.
	 */
	private void copyFromPackage(Context context, int ressourceId, String target) throws IOException {
		FileOutputStream lOutputStream = context.openFileOutput(target, Context.MODE_PRIVATE);
		InputStream lInputStream = context.getResources().openRawResource(
				ressourceId);
		byte[] buff = new byte[8048];
		int read = 0;
		while ((read = lInputStream.read(buff)) != -1) {
			lOutputStream.write(buff, 0, read);
		}
		lOutputStream.flush();
		lOutputStream.close();
		lInputStream.close();
	}

	/**
	 * Callbacks with empty bodies ignore their events; only callState and registrationState record
	 * and forward anything.
	 */
	@Override
	public void authInfoRequested(LinphoneCore lc, String realm,
			String username, String Domain) {

	}

	@Override
	public void authenticationRequested(LinphoneCore lc,
			LinphoneAuthInfo authInfo, LinphoneCore.AuthMethod method) {

	}

	@Override
	public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call,
			boolean encrypted, String authenticationToken) {

	}

	/**
	 * Records the message and state first, so CallStateValue is updated even when no listener is
	 * set.
	 */
	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate,
			String msg) {
		PrintLog.print("Linphone Call state", "call_state = " + cstate.toString() + ", msg = "+msg);
		callstatevalue.setCurrentCallMessage(msg);
		callstatevalue.setCurrentCallState(cstate);
		// A null call keeps the previous wrapper, so the listener may receive the SipCall of an
		// earlier call, or null if none has been reported yet.
		if(call != null){
			sipcall = new SipCall(call);
		}
		if (this.listener == null) {
			return;
		}
		if(sipcall != null){
			this.listener.callStateChange(sipcall,
					callstatevalue.getCurrentCallState(), msg);
		}else{
			this.listener.callStateChange(null, callstatevalue.getCurrentCallState(), msg);
		}
	}

	@Override
	public void callStatsUpdated(LinphoneCore lc, LinphoneCall call,
			LinphoneCallStats stats) {

	}

	@Override
	public void configuringStatus(LinphoneCore lc,
			LinphoneCore.RemoteProvisioningState state, String message) {

	}

	@Override
	public void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {

	}

	@Override
	public void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status,
			int delay_ms, Object data) {

	}

	@Override
	public void fileTransferProgressIndication(LinphoneCore lc,
			LinphoneChatMessage message, LinphoneContent content, int progress) {

	}

	@Override
	public void fileTransferRecv(LinphoneCore lc, LinphoneChatMessage message,
			LinphoneContent content, byte[] buffer, int size) {

	}

	/**
	 * Returning 0 supplies no data for any outgoing file transfer.
	 */
	@Override
	public int fileTransferSend(LinphoneCore lc, LinphoneChatMessage message,
			LinphoneContent content, ByteBuffer buffer, int size) {
		return 0;
	}

	@Override
	public void friendListCreated(LinphoneCore lc, LinphoneFriendList list) {

	}

	@Override
	public void friendListRemoved(LinphoneCore lc, LinphoneFriendList list) {

	}

	@Override
	public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {

	}

	@Override
	public void infoReceived(LinphoneCore lc, LinphoneCall call,
			LinphoneInfoMessage info) {

	}

	@Override
	public void isComposingReceived(LinphoneCore lc, LinphoneChatRoom cr) {

	}

	@Override
	public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr,
			LinphoneChatMessage message) {

	}

	@Override
	public void messageReceivedUnableToDecrypted(LinphoneCore lc,
			LinphoneChatRoom room, LinphoneChatMessage message) {

	}

	@Override
	public void networkReachableChanged(LinphoneCore lc, boolean enable) {

	}

	@Override
	public void newSubscriptionRequest(LinphoneCore lc, LinphoneFriend lf,
			String url) {

	}

	@Override
	public void notifyPresenceReceived(LinphoneCore lc, LinphoneFriend lf) {

	}

	@Override
	public void notifyReceived(LinphoneCore lc, LinphoneCall call,
			LinphoneAddress from, byte[] event) {

	}

	@Override
	public void notifyReceived(LinphoneCore lc, LinphoneEvent event,
			String notifiedEvent, LinphoneContent content) {

	}

	@Override
	public void publishStateChanged(LinphoneCore lc, LinphoneEvent linphoneEvent,
			PublishState esp) {

	}

	/**
	 * Records the new state and message, then passes them to the listener if one is set.
	 */
	@Override
	public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg,
			LinphoneCore.RegistrationState cstate, String smessage) {
		sipRegState.setcurrentsipRegState(cstate);
		sipRegState.setMessage(smessage);
		if (this.listener != null) {
			this.listener.registrationState(sipRegState
					.getcurrentsipRegState(), sipRegState.getMessage()
					);
		}

	}

	@Override
	public void show(LinphoneCore lc) {

	}

	@Override
	public void subscriptionStateChanged(LinphoneCore lc, LinphoneEvent lev,
			SubscriptionState state) {

	}

	@Override
	public void transferState(LinphoneCore lc, LinphoneCall call,
			LinphoneCall.State new_call_state) {

	}

	@Override
	public void displayMessage(LinphoneCore lc, String message) {

	}

	@Override
	public void displayStatus(LinphoneCore lc, String message) {

	}

	@Override
	public void displayWarning(LinphoneCore lc, String message) {

	}

	@Override
	public void uploadProgressIndication(LinphoneCore lc, int offset, int total) {

	}

	@Override
	public void uploadStateChanged(LinphoneCore lc, LinphoneCore.LogCollectionUploadState state,
			String info) {

	}

}
