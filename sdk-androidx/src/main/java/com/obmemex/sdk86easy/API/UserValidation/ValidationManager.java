/*
 * Reads stored validation settings once at construction and, on request, starts one of three
 * validation requests chosen by the stored app variant. The chosen request gets an anonymous
 * listener that logs the response fields and then reports success to the caller's
 * ValidationManagerCallback. The constructor fills the fields that validateUser switches on and
 * passes to each request.
 */
package com.obmemex.sdk86easy.API.UserValidation;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmemex.sdk86easy.API.PrintLog;

public class ValidationManager {
    private ValidationManagerCallback callback;
    private String appVariant, validateSessionId, validateChannel, hkNumber;

    /**
     * A missing preference comes back as an empty string, so a fresh install leaves appVariant as
     * "" and validateUser takes its default branch. The values are read only here, so later
     * changes to the preferences are not seen by this instance.
     */
    public ValidationManager(Context mContext, ValidationManagerCallback callback) {
        this.callback = callback;
        SharedPreferences preferences = mContext.getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE);
        appVariant = preferences.getString("appVariant", "");
        validateSessionId = preferences.getString("validateSessionId", "");
        validateChannel = preferences.getString("validateChannel", "");
        hkNumber = preferences.getString("hkNumber", "");
    }

    public void validateUser() {
        // The default label is written first, but Java still matches "sun" and "clubsim" against
        // their own cases. Any other value, "" included, takes the default branch.
        switch (appVariant) {
            default:
                PrintLog.print("Start Validate " + appVariant + " user");
                ValidationRequest validationRequest = new ValidationRequest(validateSessionId, validateChannel, hkNumber);
                validationRequest.addValidateUserListener(new ValidationUserCallback() {
                    @Override
                    public void onValidatedUser(ValidationResponse validationResponse) {
                        PrintLog.print("Validate User response", "code: " + validationResponse.code +
                                " result: " + validationResponse.result +
                                " description: " + validationResponse.description +
                                " data: " + validationResponse.data +
                                " errorCode: " + validationResponse.errorCode);
                        // true is passed whatever code, result or errorCode the response holds;
                        // the response is only logged.
                        callback.onValidatedUser(true);
                    }
                });
                break;
            case "sun":
                PrintLog.print("Start Validate sunmobile user");
                // This variant sends the session id and hkNumber but not validateChannel.
                ValidationRequestSunmobile validationRequestSunmobile = new ValidationRequestSunmobile(validateSessionId, hkNumber);
                validationRequestSunmobile.addValidateUserListener(new ValidationUserCallbackSunmobile() {
                    @Override
                    public void onValidateSunmobileUser(ValidationResponseSunmobile response) {
                        PrintLog.print("Validate User response", "code: " + response.code +
                                " message: " + response.message);
                        callback.onValidatedUser(true);
                    }
                });
                break;
            case "clubsim":
                PrintLog.print("Start Validate clubsim user");
                // Only the session id is passed for this variant.
                ValidationRequestClubsim validationRequestClubsim = new ValidationRequestClubsim(validateSessionId);
                validationRequestClubsim.addValidateUserListener(new ValidationUserCallbackClubsim() {
                    @Override
                    public void onValidatedClubsimUser(ValidationResponseClubsim response) {
                        PrintLog.print("Validate clubsim User response", "http response code: " + response.code +
                                " isOk: " + response.isOk +
                                " description: " + response.description +
                                " clubid: " + response.clubid);
                        callback.onValidatedUser(true);
                    }
                });
                break;
        }
    }
}
