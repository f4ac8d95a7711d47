package com.zenneto.lib.logtracker.service;

import android.content.Context;
import android.os.AsyncTask;

import com.zenneto.lib.logtracker.util.CacheSaver;
import com.zenneto.lib.logtracker.util.DatabaseUtils;
import com.zenneto.lib.logtracker.util.Logger;

import java.util.List;

/**
 * The tasks and the request are inner classes, so each is made through an instance, as in new
 * AsyncProcesses().new EventTrackerTask(context, request).
 */
public class AsyncProcesses {

    /**
     * The endpoint and the JSON body of one POST call.
     */
    public class AsyncProcessRequest {
        String mEndpoint;
        String mPostData;

        public AsyncProcessRequest(String endpoint, String postData) {
            mEndpoint = endpoint;
            mPostData = postData;
        }
    }

    /**
     * Posts the request's body to its endpoint; runs itself on construction, like the push
     * library's tasks.
     */
    private abstract class PostTask extends AsyncTask<Void, Void, Boolean> {
        Context mContext;
        AsyncProcessRequest mRequest;
        String mEventName; //what the log lines call this call
        MakeAPICalls.ServiceStatus mErrorMessage; //this call's own error, read before another call resets the shared one

        PostTask(Context c, AsyncProcessRequest request, String eventName) {
            mContext = c;
            mRequest = request;
            mEventName = eventName;

            //Start the processes
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any non-null result counts as success.
            boolean isSuccess = (new MakeAPICalls().PostAPI(mRequest.mEndpoint, mRequest.mPostData) != null);
            mErrorMessage = MakeAPICalls.ErrorMessage;
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess) {
                Logger.i(mEventName + " -> Success");
            } else {
                Logger.e(mEventName + " -> " + mErrorMessage);
            }
        }
    }

    /**
     * Sends the online launch; when it succeeds, the launches stored while offline are sent too and,
     * once all of them are sent, flushed. Runs itself on construction.
     */
    public class AppLauncherTask extends PostTask {
        public AppLauncherTask(Context c, AsyncProcessRequest request) {
            super(c, request, "APP_LAUNCHED_ONLINE");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Sends the online launch and keeps its error in mErrorMessage.
            boolean isSuccess = super.doInBackground();

            if (isSuccess) {
                DatabaseUtils databaseUtils = new DatabaseUtils(mContext);
                List<String> offlineEntryList = databaseUtils.getOfflineLaunchEntryList();

                // A null list sends and flushes nothing. An empty one still flushes and logs 0
                // entries sent.
                if (offlineEntryList != null) {
                    boolean isAllSent = true;
                    for (String offlineEntry : offlineEntryList) {
                        // Each stored entry is posted as it is, to the online launch's endpoint.
                        if (new MakeAPICalls().PostAPI(mRequest.mEndpoint, offlineEntry) == null) {
                            // The rest stay stored for the next online launch.
                            isAllSent = false;
                            break;
                        }
                    }

                    if (isAllSent) {
                        // DatabaseUtils closes itself after each call; a new one is opened for the flush.
                        new DatabaseUtils(mContext).flushOfflineLaunchEntryList();
                        Logger.i("APP_LAUNCHED_OFFLINE -> " + offlineEntryList.size() + " OFFLINE Entries Sent");
                    } else {
                        Logger.e("APP_LAUNCHED_OFFLINE -> " + MakeAPICalls.ErrorMessage);
                    }
                }
            }

            // Only the online launch decides the result; the offline sends are just logged.
            return isSuccess;
        }
    }

    /**
     * Sends the activation; only a successful one marks the app as activated, so a failed one is
     * sent again on the next online launch.
     */
    public class MakeActivationTask extends PostTask {
        public MakeActivationTask(Context c, AsyncProcessRequest request) {
            super(c, request, "APP_ACTIVATED");
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess) {
                new CacheSaver(mContext).setIsAppActivated(true);
            }
            super.onPostExecute(isSuccess);
        }
    }

    /**
     * Sends a location; the outcome is only logged.
     */
    public class LocationTrackerTask extends PostTask {
        public LocationTrackerTask(Context c, AsyncProcessRequest request) {
            super(c, request, "LOCATION_TRACKED");
        }
    }

    /**
     * Sends a custom event or an exception report.
     */
    public class EventTrackerTask extends PostTask {
        public EventTrackerTask(Context c, AsyncProcessRequest request) {
            super(c, request, "EVENT_TRACKED");
        }
    }
}
