/* Stand-in for Linphone 3.x's LinphoneCoreListener (liblinphone can't be had here): the callbacks a core delivers from iterate(). */
package org.linphone.core;

import java.nio.ByteBuffer;

/**
 * Same callbacks as the library's listener, but LinphoneCoreImpl invokes only callState and
 * registrationState, from iterate(); every other method is never called here.
 */
public interface LinphoneCoreListener {
    void authInfoRequested(LinphoneCore lc, String realm, String username, String domain);

    void authenticationRequested(LinphoneCore lc, LinphoneAuthInfo authInfo, LinphoneCore.AuthMethod method);

    void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken);

    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats);

    void configuringStatus(LinphoneCore lc, LinphoneCore.RemoteProvisioningState state, String message);

    void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf);

    void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data);

    void fileTransferProgressIndication(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, int progress);

    void fileTransferRecv(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, byte[] buffer, int size);

    int fileTransferSend(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, ByteBuffer buffer, int size);

    void friendListCreated(LinphoneCore lc, LinphoneFriendList list);

    void friendListRemoved(LinphoneCore lc, LinphoneFriendList list);

    void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message);

    void infoReceived(LinphoneCore lc, LinphoneCall call, LinphoneInfoMessage info);

    void isComposingReceived(LinphoneCore lc, LinphoneChatRoom cr);

    void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message);

    void messageReceivedUnableToDecrypted(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message);

    void networkReachableChanged(LinphoneCore lc, boolean enable);

    void newSubscriptionRequest(LinphoneCore lc, LinphoneFriend lf, String url);

    void notifyPresenceReceived(LinphoneCore lc, LinphoneFriend lf);

    void notifyReceived(LinphoneCore lc, LinphoneCall call, LinphoneAddress from, byte[] event);

    void notifyReceived(LinphoneCore lc, LinphoneEvent event, String notifiedEvent, LinphoneContent content);

    void publishStateChanged(LinphoneCore lc, LinphoneEvent event, PublishState state);

    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);

    void show(LinphoneCore lc);

    void subscriptionStateChanged(LinphoneCore lc, LinphoneEvent event, SubscriptionState state);

    void transferState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state);

    void displayMessage(LinphoneCore lc, String message);

    void displayStatus(LinphoneCore lc, String message);

    void displayWarning(LinphoneCore lc, String message);

    void uploadProgressIndication(LinphoneCore lc, int offset, int total);

    void uploadStateChanged(LinphoneCore lc, LinphoneCore.LogCollectionUploadState state, String info);
}
