package com.zenneto.ford.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.zenneto.ford.enums.Constants;

/**
 * Alert and confirm dialogs. A dialog can only be closed with one of its buttons, and the chosen
 * button reaches the caller's handler in msg.what: 1 for the positive button, 0 for the negative
 * one.
 */
public class DialogOperators {

    /**
     * Request code of the connection settings opened from the offline alert; the activity runs
     * its checks again when the settings screen returns.
     */
    public static int CONN_SETTINGS_CODE = 1020;

    public static void ShowAlert(Context context, String message, String title) {
        ShowAlert(context, message, title, null);
    }

    /**
     * The handler, if given, gets what 1 when the alert is closed with its button.
     */
    public static void ShowAlert(Context context, String message, String title, final Handler handler) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (handler != null)
                            handler.sendEmptyMessage(1);
                    }
                })
                .show();
    }

    public static void ShowConfirm(Context context, String message, String title, Handler handler) {
        ShowConfirm(context, message, title, "Evet", "Hayır", handler);
    }

    public static void ShowConfirm(Context context, String message, String title, String positiveText, String negativeText, final Handler handler) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(1);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(0);
                    }
                })
                .show();
    }

    /**
     * Offered when there is no connection: "Yenile" messages refreshHandler, "Ayarlar" opens the
     * connection settings for result with CONN_SETTINGS_CODE, "Yoksay" messages ignoreHandler.
     */
    public static void ShowOfflineAlertWithIgnore(final Activity activity, final Handler refreshHandler, final Handler ignoreHandler) {
        new AlertDialog.Builder(activity)
                .setTitle(Constants.Strings.AppName)
                .setMessage("İnternet bağlantısı bulunamadı.\nLütfen internet bağlantınızı kontrol ediniz.")
                .setCancelable(false)
                .setPositiveButton("Yenile", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshHandler.sendEmptyMessage(1);
                    }
                })
                .setNeutralButton("Ayarlar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), CONN_SETTINGS_CODE);
                    }
                })
                .setNegativeButton("Yoksay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ignoreHandler.sendEmptyMessage(0);
                    }
                })
                .show();
    }
}
