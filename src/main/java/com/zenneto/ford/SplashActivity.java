/*
 * Runs the app's startup screen: it makes sure permissions are granted, checks connectivity,
 * downloads the project data into BaseApplication.Session and then asks the server whether a newer
 * content package exists for the cached version. The two server calls run one after the other as
 * background tasks, each started from the previous step's onPostExecute, and both are stored in
 * processSrv so the back button can cancel whichever is running. When an update exists, the zip is
 * downloaded with a progress ring, the content folder is emptied and refilled from the zip, the
 * version and timestamp are recorded, and MainActivity opens. Without an update, a welcome text
 * fades in and MainActivity opens after 2.5 seconds. Failures show a retry or exit dialog, where
 * retry calls prepareActivity again and so restarts the whole chain.
 */
package com.zenneto.ford;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenneto.ford.cache.CacheUtils;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.enums.DownloaderStatus;
import com.zenneto.ford.enums.ServiceStatus;
import com.zenneto.ford.models.PackageUpdateModel;
import com.zenneto.ford.services.LargeFileDownloader;
import com.zenneto.ford.services.Services;
import com.zenneto.ford.utils.Decompressor;
import com.zenneto.ford.utils.DialogOperators;
import com.zenneto.ford.utils.FileOperators;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.NetworkOperators;
import com.zenneto.ford.utils.PermissionOperators;
import com.zenneto.ford.views.ExtendedActivity;
import com.zenneto.lib.logtracker.UniversalLogTracker;
import com.zenneto.views.holocircularprogressbar.HoloCircularProgressBar;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Startup screen that drives the permission, data, update and unpacking steps before handing over
 * to MainActivity.
 */
public class SplashActivity extends ExtendedActivity {

    /**
     * Matches the PermissionActivity result in onActivityResult; any other request code skips the
     * permission branch there.
     */
    private final static int PERMISSIONS_REQUEST_CODE = 9875;

    /**
     * External storage root, assigned in onCreate; the cache, download and content paths from
     * Constants.FilePaths are all appended to its absolute path, so no task may run before
     * onCreate sets it.
     */
    private File ROOT_FOLDER = null;

    /**
     * Arka plan servisinin sadece bir tane çalışmasını sağlamak için verilmiş referans değişkendir.
     */
    private AsyncTask<Void, Void, Boolean> processSrv = null;
    /**
     * Running package download, set in downloadZipFile and cleared when uncompressorStarter
     * receives the downloader's result message; back cancels it while it is set.
     */
    private AsyncTask<String,Integer,DownloaderStatus> downloaderSrv = null;

    /**
     * Set once the user chooses to continue offline; after that prepareActivity skips the
     * connectivity dialog, and a failed update check goes on to MainActivity instead of showing
     * the error dialog.
     */
    private boolean isIgnoredOffline = false;
    /**
     * True from the start of unzipZipFile until activityStarter runs; while true, onBackPressed
     * does nothing, so the user cannot leave after the content folder has been deleted and while
     * it is being refilled.
     */
    private boolean isUnzipperRunning = false;

    //<editor-fold desc="LifeCycles">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Resolved before any task starts, because both update steps build their file paths from
        // this root.
        ROOT_FOLDER = Environment.getExternalStorageDirectory();

        // Location is checked before storage, and either one missing sends the user to the same
        // PermissionActivity; the outcome returns through onActivityResult, so prepareActivity
        // here runs only when both are already granted.
        PermissionOperators permissionOperators = new PermissionOperators();
        // Uygulamanın ihtiyac duyduğu izinleri al
        if (!permissionOperators.isLocationPermissionGranded(SplashActivity.this))
            startActivityForResult(new Intent(SplashActivity.this, PermissionActivity.class), PERMISSIONS_REQUEST_CODE);
        else if(!permissionOperators.isStoragePermissionGranded(SplashActivity.this))
            startActivityForResult(new Intent(SplashActivity.this, PermissionActivity.class), PERMISSIONS_REQUEST_CODE);
        else{
            // Same three steps as the RESULT_OK branch in onActivityResult; the fatal error flag
            // is reset before any service call is made.
            UniversalLogTracker.locationTracker(SplashActivity.this);
            BaseApplication.IS_FATAL_ERROR_OCCURED = false;
            prepareActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely during extraction; otherwise both tasks are cancelled with
        // interruption and the references cleared before the activity finishes.
        if(!isUnzipperRunning) {
            if(processSrv != null) {
                processSrv.cancel(true);
                processSrv = null;
            }
            if(downloaderSrv != null){
                downloaderSrv.cancel(true);
                downloaderSrv = null;
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the connection settings screen always re-runs preparation, whatever the
        // result code, so connectivity is checked again.
        if(requestCode == DialogOperators.CONN_SETTINGS_CODE)
            prepareActivity();

        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // A permission screen that returns anything but RESULT_OK closes the splash, because
            // the app cannot continue without those permissions.
            if(resultCode == Activity.RESULT_OK) {
                UniversalLogTracker.locationTracker(SplashActivity.this);
                BaseApplication.IS_FATAL_ERROR_OCCURED = false;
                prepareActivity();
            } else
                finish();
        }
    }

    //</editor-fold>

    //<editor-fold desc="Prepare Activity">
    @Override
    protected void prepareActivity() {

        // Font ayarla
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        // Applies the extra-light font to every view under the root layout; this runs on each
        // retry as well, since retries re-enter this method.
        FontTypefaceChanger.OverrideFonts(SplashActivity.this, rootLayout, Constants.FontFaces.ExtraLight);

        ((ProgressBar)findViewById(R.id.progressIndetermineSplash)).setVisibility(View.VISIBLE);

        // Passed to the offline dialog as the retry action; calling prepareActivity again repeats
        // the connectivity check from the start.
        Handler refreshConnections = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                prepareActivity();
            }
        };

        // ınternet bağlantısı varmı kontrol et
        if (!NetworkOperators.CheckInternetConnection(SplashActivity.this) && !isIgnoredOffline) {
            // The second handler is the ignore action: it sets isIgnoredOffline and re-enters
            // prepareActivity, which then skips this dialog and starts the service chain.
            DialogOperators.ShowOfflineAlertWithIgnore(
                    SplashActivity.this,
                    refreshConnections,
                    new Handler() {
                        @Override
                        public void dispatchMessage(Message msg) {
                            isIgnoredOffline = true;
                            prepareActivity();
                        }
                    });
        }
        else {
            // Transition names exist only from API 21, so the logo gets the shared-element name
            // "LOGO" only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View imgLogo = findViewById(R.id.imgSplashLogo);
                imgLogo.setTransitionName("LOGO");
            }
            // Starts the chain: project data first, then the update check from its onPostExecute.
            new ExecuteGetDatasService().Run();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Get App Service">
    private class ExecuteGetDatasService {
        /**
         * Holds the results that the background thread writes and onPostExecute reads on the main
         * thread.
         */
        private ExecuteGetDatasService() { }

        /**
         * Raw properties response; it may be non-null even when the overall call fails, and it is
         * parsed in either case.
         */
        private JSONObject servicePropertiesResult = null;
        /**
         * Data tree response; whether it is null decides if the first step counts as a success.
         */
        private JSONObject serviceDataTreeResult = null;
        private JSONObject servicePagesResult = null;

        @SuppressLint("NewApi")
        private void Run() {
            // Runs on the thread pool rather than the default serial executor, and stores the task
            // in processSrv so onBackPressed can cancel it.
            processSrv = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private class requestTask extends AsyncTask<Void, Void, Boolean> {

            @Override
            protected Boolean doInBackground(Void... datas) {
                // Success depends only on the data tree: if the properties call returns null the
                // step still succeeds, but any exception from either call makes it fail.
                Boolean resp = true;
                try {
                    servicePropertiesResult = new Services(SplashActivity.this).getProjectProperties();
                    serviceDataTreeResult = new Services(SplashActivity.this).getProjectDataTree();
                    resp = serviceDataTreeResult != null;
                } catch (Exception e) {
                    resp = false;
                }
                return resp;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Cleared first so that a back press after this point does not cancel a task that
                // has already finished.
                processSrv = null;
                if(servicePropertiesResult != null){
                    try {
                        // The session map is replaced on every run; if two entries share a Name,
                        // the first one is kept because of the containsKey check. For example,
                        // [{A,1},{A,2}] stores A=1.
                        if(servicePropertiesResult.has("Properties")){
                            BaseApplication.Session.PROJECT_PROPERTIES = new HashMap<String, String>();
                            JSONArray props = servicePropertiesResult.getJSONArray("Properties");
                            for(int i = 0; i < props.length(); i++) {
                                JSONObject prop = props.getJSONObject(i);
                                if(!BaseApplication.Session.PROJECT_PROPERTIES.containsKey(prop.getString("Name")))
                                    BaseApplication.Session.PROJECT_PROPERTIES.put(prop.getString("Name"), prop.getString("Value"));
                            }
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }
                // On success the tree and a fresh update time go into the session before promoted
                // pages are collected and the update check starts.
                if (result) {
                    BaseApplication.Session.DATA_PROJECT_TREE = serviceDataTreeResult;
                    BaseApplication.Session.LAST_UPDATE = new Date();

                    try{
                        // A parse failure here is only printed, so the update check still runs
                        // even if no promoted pages were collected.
                        JSONArray pages = serviceDataTreeResult.getJSONArray("Pages");
                        getMainScreenParamRecursive(pages);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The cached package version is passed to the update check; that step may
                    // replace it with "0" if the lastUpdate marker file is missing.
                    CacheUtils cacheUtils = new CacheUtils(SplashActivity.this);
                    new ExecuteCheckUpdateService(cacheUtils.getVersion()).Run();
                } else {
                    // The dialog reports the chosen button through msg.what: 1 restarts
                    // preparation, and any other value closes the activity.
                    Handler afterReturnOption = new Handler() {
                        @Override
                        public void dispatchMessage(Message msg) {
                            if(msg.what == 1)
                                prepareActivity();
                            else
                                finish();
                        }
                    };

                    // Picks the message from the status left in Services.ErrorMessage; several
                    // statuses share the same text, and any status not listed falls back to a
                    // generic message.
                    if (Services.ErrorMessage == ServiceStatus.CantConnect) {
                        DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Sunucu bağlantısı kurulamadı.", Constants.Strings.AppName, "YENİLE", "ÇIKIŞ", afterReturnOption);
                    } else if (Services.ErrorMessage == ServiceStatus.InvalidResponse) {
                        DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Sunucu geçersiz bir işlem yürüttü.", Constants.Strings.AppName, "YENİLE", "ÇIKIŞ", afterReturnOption);
                    } else if (Services.ErrorMessage == ServiceStatus.ServiceFail) {
                        DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Sunucu geçersiz bir işlem yürüttü.", Constants.Strings.AppName, "YENİLE", "ÇIKIŞ", afterReturnOption);
                    } else if (Services.ErrorMessage == ServiceStatus.ServiceFailCantConnect) {
                        DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Lütfen daha sonra tekrar deneyiniz.", Constants.Strings.AppName, "YENİLE", "ÇIKIŞ", afterReturnOption);
                    } else if (Services.ErrorMessage == ServiceStatus.ServiceFailDatabaseError) {
                        DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Sunucu geçersiz bir işlem yürüttü.", Constants.Strings.AppName, "YENİLE", "ÇIKIŞ", afterReturnOption);
                    } else if (Services.ErrorMessage == ServiceStatus.ServiceFailDeactivatedProject) {
                        DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Sunucu bakım nedeniyle kapalı. Lütfen daha sonra tekrar deneyiniz.", Constants.Strings.AppName, "YENİLE", "ÇIKIŞ", afterReturnOption);
                    } else if (Services.ErrorMessage == ServiceStatus.UIError) {
                        DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Sistem geçersiz bir işlem yürüttü.", Constants.Strings.AppName, "YENİLE", "ÇIKIŞ", afterReturnOption);
                    } else {
                        DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Hata nedeniyle işlem durduruldu.", Constants.Strings.AppName, "YENİLE", "ÇIKIŞ", afterReturnOption);
                    }
                }
            }

            /**
             * Walks the page tree depth first and gathers every page marked isPromoting into
             * MAIN_SCREEN_VEHICLES, keyed by its PromotingSortOrder.
             */
            private boolean getMainScreenParamRecursive(JSONArray pages){
                boolean resp = false;
                boolean checkRecursiveResult = false;
                // The map is created only once and never cleared here, so entries from an earlier
                // run remain unless the same sort order overwrites them.
                if(BaseApplication.Session.MAIN_SCREEN_VEHICLES == null){
                    BaseApplication.Session.MAIN_SCREEN_VEHICLES = new HashMap<Integer, JSONObject>();
                }
                try{
                    for(int i = 0; i < pages.length(); i++){
                        JSONObject page = pages.getJSONObject(i);
                        // org.json getBoolean throws when the key is missing, which ends the walk
                        // at that page through the catch below.
                        if(page.getBoolean("isPromoting")){
                            // HashMap put replaces the value on a duplicate key, so of two
                            // promoted pages with sort order 3, the one visited later wins.
                            BaseApplication.Session.MAIN_SCREEN_VEHICLES.put(
                                    page.getInt("PromotingSortOrder"),
                                    page
                            );
                        }
                        // getJSONArray throws when "Pages" is absent, so a leaf page without that
                        // key also ends the walk through the catch.
                        if(page.getJSONArray("Pages") != null && page.getJSONArray("Pages").length() > 0){
                            // The loop stops early only when a nested call returns true; resp is
                            // never set to true, so every call returns false and the whole tree is
                            // visited.
                            checkRecursiveResult = getMainScreenParamRecursive(page.getJSONArray("Pages"));
                            if(checkRecursiveResult)
                                return true;
                        }
                    }
                }catch (Exception ex){
                    // Logs the exception and returns false; pages collected before the failure
                    // stay in the map.
                    UniversalLogTracker.exceptionFailTracker(SplashActivity.this, this.getClass(),ex);
                    ex.printStackTrace();
                }
                return resp;
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Check Update Service">
    private class ExecuteCheckUpdateService {
        /**
         * Starts as the cached version and is overwritten with "0" in doInBackground when the
         * marker file is absent.
         */
        private String lastPackageVersion = null;
        private ExecuteCheckUpdateService (String lastPackageVersion) {
            this.lastPackageVersion = lastPackageVersion;
        }

        /**
         * Update answer read in onPostExecute and again later by uncompressorStarter and
         * activityStarter, so it must stay set until extraction ends.
         */
        private PackageUpdateModel serviceResult = null;

        @SuppressLint("NewApi")
        private void Run() {
            // Reuses processSrv; the data task has already cleared it in its onPostExecute before
            // this task starts, so only one task is ever stored there.
            processSrv = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private class requestTask extends AsyncTask<Void, Void, Boolean> {

            @Override
            protected Boolean doInBackground(Void... datas) {
                Boolean resp = true;
                try {
                    // The marker file is written only after a successful extraction, so if it is
                    // missing the server is asked relative to version "0", whatever the cached
                    // version says.
                    File checkTempLastUpdateFile = new File(ROOT_FOLDER.getAbsolutePath() + Constants.FilePaths.CachePath + "/lastUpdate");
                    if(!checkTempLastUpdateFile.exists()){
                        lastPackageVersion = "0";
                    }
                    // A null answer or an exception makes this step fail; the reason is read later
                    // from Services.ErrorMessage.
                    serviceResult = new Services(SplashActivity.this).checkPackageUpdate(lastPackageVersion);
                    resp = serviceResult != null;
                } catch (Exception e) {
                    e.printStackTrace();
                    resp = false;
                }
                return resp;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                processSrv = null;
                if (result) {
                    final ImageView imgSplashBg = (ImageView)findViewById(R.id.imgSplashBackground);
                    final HoloCircularProgressBar progressCircular = ((HoloCircularProgressBar)findViewById(R.id.progressSplash));
                    final TextView txtSplashProgress = ((TextView)findViewById(R.id.txtSplashProgress));
                    final TextView txtWelcome = (TextView)findViewById(R.id.txtSplashWelcome);
                    final ProgressBar progressIndetermineSplash = ((ProgressBar)findViewById(R.id.progressIndetermineSplash));

                    // With an update, the indeterminate spinner is swapped for the background
                    // image, the percentage ring and its text before the download starts.
                    if (serviceResult.isUpdateAvailable) {

                        imgSplashBg.setVisibility(View.VISIBLE);
                        progressCircular.setVisibility(View.VISIBLE);
                        txtSplashProgress.setVisibility(View.VISIBLE);
                        progressIndetermineSplash.setVisibility(View.INVISIBLE);


                        // The zip is named after lastVersionCode; the same name is used again in
                        // uncompressorStarter to find the file to unpack.
                        downloadZipFile(serviceResult.packageUrl, serviceResult.lastVersionCode);
                    } else {
                        // Waits 2500 ms while the welcome text fades in; the isFinishing check
                        // stops MainActivity from opening if the user pressed back during the
                        // wait.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing())
                                    return;
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
                                finish();
                            }
                        }, 2500);
                        txtWelcome.clearAnimation();
                        txtWelcome.setAnimation(AnimationUtils.loadAnimation(SplashActivity.this, android.R.anim.fade_in));
                        txtWelcome.setVisibility(View.VISIBLE);

                        progressIndetermineSplash.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Once offline mode was accepted, a failed update check is treated like "no
                    // update" and the app continues with the content it already has.
                    if(isIgnoredOffline) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing())
                                    return;
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
                                finish();
                            }
                        }, 2500);
                        final TextView txtWelcome = (TextView) findViewById(R.id.txtSplashWelcome);
                        final ProgressBar progressIndetermineSplash = ((ProgressBar) findViewById(R.id.progressIndetermineSplash));

                        txtWelcome.clearAnimation();
                        txtWelcome.setAnimation(AnimationUtils.loadAnimation(SplashActivity.this, android.R.anim.fade_in));
                        txtWelcome.setVisibility(View.VISIBLE);

                        progressIndetermineSplash.setVisibility(View.INVISIBLE);
                    }else{
                        // Same retry or exit handling as the data step: what 1 restarts
                        // preparation, and any other value closes the activity.
                        Handler afterReturnOption = new Handler() {
                            @Override
                            public void dispatchMessage(Message msg) {
                                if(msg.what == 1)
                                    prepareActivity();
                                else
                                    finish();
                            }
                        };

                        ((ProgressBar) findViewById(R.id.progressIndetermineSplash)).setVisibility(View.INVISIBLE);

                        if (Services.ErrorMessage == ServiceStatus.CantConnect) {
                            DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Sunucu bağlantısı kurulamadı.", Constants.Strings.AppName, "Yenile", "Çıkış", afterReturnOption);
                        } else if (Services.ErrorMessage == ServiceStatus.InvalidResponse) {
                            DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Sunucu geçersiz bir işlem yürüttü.", Constants.Strings.AppName, "Yenile", "Çıkış", afterReturnOption);
                        } else if (Services.ErrorMessage == ServiceStatus.ServiceFail) {
                            DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Sunucu geçersiz bir işlem yürüttü.", Constants.Strings.AppName, "Yenile", "Çıkış", afterReturnOption);
                        } else if (Services.ErrorMessage == ServiceStatus.ServiceFailCantConnect) {
                            DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Lütfen daha sonra tekrar deneyiniz.", Constants.Strings.AppName, "Yenile", "Çıkış", afterReturnOption);
                        } else if (Services.ErrorMessage == ServiceStatus.ServiceFailDatabaseError) {
                            DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Sunucu geçersiz bir işlem yürüttü.", Constants.Strings.AppName, "Yenile", "Çıkış", afterReturnOption);
                        } else if (Services.ErrorMessage == ServiceStatus.ServiceFailDeactivatedProject) {
                            DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Sunucu bakım nedeniyle kapalı. Lütfen daha sonra tekrar deneyiniz.", Constants.Strings.AppName, "Yenile", "Çıkış", afterReturnOption);
                        } else if (Services.ErrorMessage == ServiceStatus.UIError) {
                            DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Sistem geçersiz bir işlem yürüttü.", Constants.Strings.AppName, "Yenile", "Çıkış", afterReturnOption);
                        } else {
                            DialogOperators.ShowConfirm(SplashActivity.this, "Giriş yapılamıyor. Hata nedeniyle işlem durduruldu.", Constants.Strings.AppName, "Yenile", "Çıkış", afterReturnOption);
                        }
                    }
                }
            }

            /**
             * Percentages from the downloader drive the ring and label on the main thread, and the
             * final result is routed to uncompressorStarter.
             */
            private void downloadZipFile(final String fileUrl, final String versionCode) {
                Handler progressHandler = new Handler(){
                    @Override
                    public void dispatchMessage(Message msg) {
                        // Makes the ring visible again if needed, then shows msg.what as the
                        // percentage; for example 42 shows the ring at 42 and the label "% 42".
                        if(((HoloCircularProgressBar)findViewById(R.id.progressSplash)).getVisibility() != View.VISIBLE) {
                            ((HoloCircularProgressBar) findViewById(R.id.progressSplash)).setVisibility(View.VISIBLE);
                        }
                        ((HoloCircularProgressBar) findViewById(R.id.progressSplash)).setProgressPercentage(msg.what);
                        ((TextView) findViewById(R.id.txtSplashProgress)).setText("% " + msg.what);
                    }
                };
                // Runs on the serial executor, with the URL and the target file name as
                // parameters; for example version "12" downloads to "12.zip".
                downloaderSrv = new LargeFileDownloader(uncompressorStarter, progressHandler).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, fileUrl, versionCode + ".zip");
            }

            /**
             * Receives the download result: what -1 is logged as a connection failure and -2 as a
             * file system failure, both ending in an alert that closes the activity, and any other
             * value starts extraction.
             */
            Handler uncompressorStarter = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // Cleared before branching, so back no longer tries to cancel a download that
                    // has already finished.
                    downloaderSrv = null;
                    if(msg.what == -1){
                        UniversalLogTracker.customEventTracker(SplashActivity.this, "PACKAGE_UPGRADE_FAILED_DUE_CONNECTION");
                        DialogOperators.ShowAlert(SplashActivity.this, "Bağlantı hatası. Paket indirilemiyor.", "Bayi Uygulaması", new Handler(){
                            @Override
                            public void dispatchMessage(Message msg) {
                                finish();
                            }
                        });
                    }else if(msg.what == -2){
                        UniversalLogTracker.customEventTracker(SplashActivity.this, "PACKAGE_UPGRADE_FAILED_DUE_FILESYSTEM");
                        DialogOperators.ShowAlert(SplashActivity.this, "Dosya sistemi hatası. Paket indirilemiyor.", "Bayi Uygulaması", new Handler(){
                            @Override
                            public void dispatchMessage(Message msg) {
                                finish();
                            }
                        });
                    }else {
                        // Extraction starts before the welcome text is shown; the activity opens
                        // later from activityStarter, not from here.
                        unzipZipFile(serviceResult.lastVersionCode + ".zip");
                        final TextView txtWelcome = (TextView)findViewById(R.id.txtSplashWelcome);
                        txtWelcome.clearAnimation();
                        txtWelcome.setAnimation(AnimationUtils.loadAnimation(SplashActivity.this, android.R.anim.fade_in));
                        txtWelcome.setVisibility(View.VISIBLE);
                    }
                }
            };

            private void unzipZipFile(String fileName) {
                // Set before the content folder is deleted, so back is ignored from this point
                // until activityStarter runs.
                isUnzipperRunning = true;

                ((TextView)findViewById(R.id.txtSplashWelcome)).clearAnimation();
                ((TextView)findViewById(R.id.txtSplashWelcome)).setAnimation(AnimationUtils.loadAnimation(SplashActivity.this, android.R.anim.fade_in));
                ((TextView)findViewById(R.id.txtSplashWelcome)).setText("Hazırlanıyor");

                // Empties the content folder so the new package replaces the old one completely
                // instead of being merged into it.
                FileOperators.DeleteFileRecursive(ROOT_FOLDER.getAbsolutePath() + Constants.FilePaths.ContentPath);

                // Unpacks the downloaded zip from the download path into the content path and
                // signals activityStarter when it is done.
                new Decompressor(fileName, ROOT_FOLDER.getAbsolutePath() + Constants.FilePaths.DownloadPath, ROOT_FOLDER.getAbsolutePath() + Constants.FilePaths.ContentPath, activityStarter).Run();
            }

            // İçerik açma işlemi bittikten sonra çalışan handler
            Handler activityStarter = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // İçerik işlemi çalışmıyor
                    isUnzipperRunning = false;

                    // Writes the marker file with the current epoch milliseconds; its presence is
                    // what makes later update checks send the cached version instead of "0".
                    FileOperators.CreateTextFile(SplashActivity.this, ROOT_FOLDER.getAbsolutePath() + Constants.FilePaths.CachePath, "lastUpdate", String.valueOf(new Date().getTime()));

                    CacheUtils cacheUtils = new CacheUtils(SplashActivity.this);
                    // Stores the new version and update time so that the next launch sends this
                    // version to checkPackageUpdate.
                    cacheUtils.setVersion(serviceResult.lastVersionCode);
                    cacheUtils.setLastUpdate(new Date().getTime());

                    UniversalLogTracker.customEventTracker(SplashActivity.this, "PACKAGE_UPGRADE_SUCCESS");

                    // Opens MainActivity with the same transition as the no-update path, then
                    // finishes so the splash is not kept on the back stack.
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
                    finish();
                }
            };
        }
    }

    //</editor-fold>
}
