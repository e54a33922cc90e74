/*
 * Acts as the tap target of the missed-call notification: it validates the user through
 * ValidationManager and, if the user is valid, routes to the call log in FragmentHolder. It shows
 * no UI of its own and always finishes; during an active call the tap is ignored.
 */
package com.obmemex.sdk86easy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.API.UserValidation.ValidationManager;
import com.obmemex.sdk86easy.API.UserValidation.ValidationManagerCallback;
import com.obmemex.sdk86easy.R;

public class MissCallIntentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validateUser();
    }

    private void validateUser() {
        new ValidationManager(this, new ValidationManagerCallback() {
            @Override
            public void onValidatedUser(boolean isValid) {
                if (isValid) {
                    showCallLog();
                } else {
                    finish();
                }
            }
        }).validateUser();
    }

    private void showCallLog() {
        if(CallScreenFrag.isInCall) {
            PrintLog.print("user is in call, ignore misscallnotification");
            finish();
        }else if (FragmentHolder.isActivityCreated) {
            finish();
            FragmentHolder.replaceFragment(R.layout.fragment_calllog);
        } else {
            Intent intent = new Intent(this, FragmentHolder.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            FragmentHolder.selectFragmentId = R.layout.fragment_calllog;
            finish();
            startActivity(intent);
        }
    }

}
