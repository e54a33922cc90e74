/*
 * Receives the user-info server's answer that UserInfoRequest.addRetrieveUserInfoCallBack asked for.
 */
package com.obmemex.sdk86easy.API.UserInfo;

public interface RetrieveUserInfoCallback {
    void onReceiveUserInfoResponse(UserInfoResponse userInfoResponse);
}
