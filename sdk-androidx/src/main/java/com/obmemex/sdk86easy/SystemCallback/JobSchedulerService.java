/*
 * Every 50th run of this scheduled job re-registers push notifications when the user is logged in
 * with voice on, the IP check reports success outside "CN", and user validation passes. The flow
 * goes from the job start to CheckIpRequest, then ValidationManager, then
 * BroadsoftPushNotification, each step started from the previous step's callback. Settings are
 * read from the "86EasyPreferences" shared preferences, and results are logged to the server. Runs
 * that are not the 50th only log and finish.
 */
package com.obmemex.sdk86easy.SystemCallback;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;

import com.obmemex.sdk86easy.API.BroadsoftNotification.BroadsoftPushNotification;
import com.obmemex.sdk86easy.API.Location.CheckIpCallback;
import com.obmemex.sdk86easy.API.Location.CheckIpRequest;
import com.obmemex.sdk86easy.API.Location.CheckIpResponse;
import com.obmemex.sdk86easy.API.PrintLog;
import com.obmemex.sdk86easy.API.UserValidation.ValidationManager;
import com.obmemex.sdk86easy.API.UserValidation.ValidationManagerCallback;

public class JobSchedulerService extends JobService
{
    /**
     * Counts job starts across all instances of this service. Because it is static, it keeps its
     * value only while the process lives and starts again from 0 after a restart.
     */
    private static int count = 0;

    @Override
    public boolean onStartJob(final JobParameters params)
    {
        PrintLog.print("JobScheduler JobService onStart");
        count++;
        // The counter is checked after the increment, so the check runs on the 50th, 100th, and
        // later starts. For example, a count of 49 becomes 50, is reset to 0, and the check goes
        // ahead.
        if(count == 50)
        {
            count = 0;
            PrintLog.print("JobService After 50 cycles");
            SharedPreferences sharedPreferences = getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE);
            boolean voiceOn_Off = sharedPreferences.getBoolean("voiceOn_Off", false);
            boolean isLogin = sharedPreferences.getBoolean("isLogin", false);

            // only when voice service is on and the user is logged in
            if (voiceOn_Off && isLogin)
            {
                CheckIpRequest checkIpRequest = new CheckIpRequest(this);
                checkIpRequest.addCheckIpListner(new CheckIpCallback()
                {
                    @Override
                    public void onReceiveCheckIpResponse(CheckIpResponse response)
                    {
                        String checkCountryCode = response.countryCode;
                        // Only a response code of "0" leads on. Any other code ends this cycle
                        // silently.
                        if (response.code.equals("0"))
                        {
                            // A country code of "CN" skips re-registration. Any other code,
                            // including an empty one, continues.
                            if (!(checkCountryCode.equals("CN")))
                            {
                                SharedPreferences preferences = getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE);
                                String appVariant = preferences.getString("appVariant", "");
                                // An empty appVariant, which is also the default when the key is
                                // missing, stops the flow before validation and is reported to the
                                // server.
                                if (!(appVariant.equals("")))
                                {
                                    ValidationManagerCallback callback = new ValidationManagerCallback()
                                    {
                                        @Override
                                        public void onValidatedUser(boolean isValid)
                                        {
                                            // The callback runs only after validateUser finishes.
                                            // Re-registration uses the stored fcmToken, which may
                                            // be the empty default.
                                            if(isValid)
                                            {
                                                SharedPreferences tokenPreferences = getSharedPreferences("86EasyPreferences", Context.MODE_PRIVATE);
                                                String fcmToken = tokenPreferences.getString("fcmToken", "");
                                                String regResult = String.valueOf(BroadsoftPushNotification.pushNotificationRegister(getApplicationContext(),fcmToken));
                                                PrintLog.printToServer("JobScheduler","reg again result:" + regResult);
                                            }
                                            else
                                            {
                                                PrintLog.printToServer("JobScheduler","validate failed, not reg again");
                                            }
                                            jobFinished(params, false);
                                        }
                                    };
                                    ValidationManager validationManager = new ValidationManager(JobSchedulerService.this,callback);
                                    validationManager.validateUser();
                                }
                                else
                                {
                                    PrintLog.printToServer("JobScheduler","SharedPreference has empty appVariant");
                                    jobFinished(params, false);
                                }
                            }
                            else
                            {
                                jobFinished(params, false);
                            }
                        }
                        else
                        {
                            jobFinished(params, false);
                        }
                    }
                });
                checkIpRequest.sendPost();
                // The job goes on until the chain above reports it finished.
                return true;
            }
            else if (!(isLogin))
            {
                // This is reached only when the user is not logged in. Being logged in with voice
                // off matches neither branch and logs nothing.
                PrintLog.printToServer("JobScheduler","App is not login in JobScheduler, don not check ip");
            }
        }
        // This runs on every start that starts no IP check, including the 49 of each 50. The job
        // is done, and the periodic schedule stays as it is.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        PrintLog.print("JobScheduler JobService onStop");
        // Returning false tells the scheduler not to reschedule the job when it is stopped early.
        return false;
    }

}
