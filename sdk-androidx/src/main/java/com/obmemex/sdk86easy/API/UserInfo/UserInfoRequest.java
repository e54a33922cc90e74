/*
 * Asks the user-info server (Constants.API_SERVER_URL + "userinfo") for the SIP account of a user.
 * generateQueryString prepares the request for a user id, asking for a new SIP password when
 * changePW is set; adding the callback sends it, and the callback is always answered, on a fresh
 * thread.
 */
package com.obmemex.sdk86easy.API.UserInfo;

import com.obmemex.sdk86easy.API.ServerRequest;
import com.obmemex.sdk86easy.Constants;

public class UserInfoRequest {
    private static String userId;
    private static boolean changePW;

    public static String generateQueryString(String userId, boolean changePW) {
        UserInfoRequest.userId = userId;
        UserInfoRequest.changePW = changePW;
        return ServerRequest.form("userId", userId, "changePW", String.valueOf(changePW));
    }

    public static void addRetrieveUserInfoCallBack(final RetrieveUserInfoCallback callback) {
        new ServerRequest<UserInfoResponse>(Constants.API_SERVER_URL + "userinfo", "userId", userId, "changePW", String.valueOf(changePW)) {
            @Override
            protected void onResponse(UserInfoResponse response) {
                callback.onReceiveUserInfoResponse(response);
            }
        }.send(new UserInfoResponse());
    }
}
