package com.zenneto.lib.cloudnotification.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.zenneto.lib.cloudnotification.util.CacheSaver;
import com.zenneto.lib.cloudnotification.util.Logger;

public class AsyncProcesses {

    /**
     * Runs itself on construction, so creating one is enough to start the registration call;
     * calling execute again would throw.
     */
    public class RegisterDeviceTask extends AsyncTask<Void, Void, Boolean> {
        Context mContext;
        String mEndpoint;
        Handler mHandlerCallback; //notified about a successful device registration
        MakeAPICalls.ServiceStatus mErrorMessage; //this call's own error, read before another call resets the shared one

        public RegisterDeviceTask(Context c, String endpoint) {
            mContext = c;
            mEndpoint = endpoint;

            //Start the processes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //Use this for API Level 11 or 12+ - Honeycomb
                // From API 11 the default executor is serial; the thread pool lets these tasks run
                // alongside other AsyncTasks.
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else //Use this for under API Level 11
            {
                execute();
            }
        }

        public RegisterDeviceTask(Context c, String endpoint, Handler handlerCallback) {
            mContext = c;
            mEndpoint = endpoint;
            mHandlerCallback = handlerCallback;

            //Start the processes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //Use this for API Level 11 or 12+ - Honeycomb
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else //Use this for under API Level 11
            {
                execute();
            }
        }

        /**
         * Success only means the server answered with ResultMessage "Success"; the response body
         * is discarded.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSuccess = (new MakeAPICalls().RestAPI(mEndpoint) != null);
            mErrorMessage = MakeAPICalls.ErrorMessage;
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            //Save cache -> IsGCMTokenSaved
            CacheSaver csr = new CacheSaver(mContext);
            // Written on failure too, so a failed call clears an earlier saved flag.
            csr.setIsGCMTokenSaved(isSuccess);

            if (isSuccess) {
                Logger.i("DEVICE_REGISTERED -> Success");

                if (mHandlerCallback != null) //Handler is only set by the caller that wants to be notified
                {
                    mHandlerCallback.sendEmptyMessage(0); //Nothing special is passed as 'what argument to the handler, 0 is used by default
                }

            } else {
                // ErrorMessage is static and reset by every new MakeAPICalls, so a concurrent task
                // may have replaced or cleared it by now; this call's own copy is logged.
                Logger.e("DEVICE_REGISTERED -> " + mErrorMessage);
            }
        }
    }

    /**
     * Same flow as RegisterDeviceTask but for a token change; it also updates the saved-token
     * flag.
     */
    public class RefreshDeviceTask extends AsyncTask<Void, Void, Boolean> {
        Context mContext;
        String mEndpoint;
        Handler mHandlerCallback; //notified about a successful device refresh
        MakeAPICalls.ServiceStatus mErrorMessage; //this call's own error, as in RegisterDeviceTask

        public RefreshDeviceTask(Context c, String endpoint) {
            mContext = c;
            mEndpoint = endpoint;

            //Start the processes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //Use this for API Level 11 or 12+ - Honeycomb
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else //Use this for under API Level 11
            {
                execute();
            }
        }

        public RefreshDeviceTask(Context c, String endpoint, Handler handlerCallback) {
            mContext = c;
            mEndpoint = endpoint;
            mHandlerCallback = handlerCallback;

            //Start the processes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //Use this for API Level 11 or 12+ - Honeycomb
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else //Use this for under API Level 11
            {
                execute();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSuccess = (new MakeAPICalls().RestAPI(mEndpoint) != null);
            mErrorMessage = MakeAPICalls.ErrorMessage;
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            //Save cache -> IsGCMTokenSaved
            CacheSaver csr = new CacheSaver(mContext);
            csr.setIsGCMTokenSaved(isSuccess);

            if (isSuccess) {
                Logger.i("DEVICE_REFRESHED -> Success");

                if (mHandlerCallback != null) //Handler is only set by the caller that wants to be notified
                {
                    mHandlerCallback.sendEmptyMessage(0); //Nothing special is passed as 'what argument to the handler, 0 is used by default
                }

            } else {
                Logger.e("DEVICE_REFRESHED -> " + mErrorMessage);
            }
        }
    }

    /**
     * Sends JSON by POST; unlike register and refresh it leaves the saved-token flag untouched and
     * has no callback.
     */
    public class UpdateDeviceTask extends AsyncTask<Void, Void, Boolean> {
        Context mContext;
        String mEndpoint;
        String mPostData;
        MakeAPICalls.ServiceStatus mErrorMessage; //this call's own error, as in RegisterDeviceTask

        public UpdateDeviceTask(Context c, String endpoint, String postData) {
            mContext = c;
            mEndpoint = endpoint;
            mPostData = postData;

            //Start the processes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //Use this for API Level 11 or 12+ - Honeycomb
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else //Use this for under API Level 11
            {
                execute();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSuccess = (new MakeAPICalls().PostAPI(mEndpoint, mPostData) != null);
            mErrorMessage = MakeAPICalls.ErrorMessage;
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess) {
                Logger.i("DEVICE_UPDATED -> Success");
            } else {
                Logger.e("DEVICE_UPDATED -> " + mErrorMessage);
            }
        }

    }

    /**
     * Result is ignored on the main thread; Processes.SetSandboxDeviceTask is the blocking variant
     * that returns it.
     */
    public class SetSandboxDeviceTask extends AsyncTask<Void, Void, Boolean> {
        Context mContext;
        String mEndpoint;

        public SetSandboxDeviceTask(Context c, String endpoint) {
            mContext = c;
            mEndpoint = endpoint;

            //Start the processes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //Use this for API Level 11 or 12+ - Honeycomb
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else //Use this for under API Level 11
            {
                execute();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return (new MakeAPICalls().RestAPI(mEndpoint) != null);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

        }
    }
}
