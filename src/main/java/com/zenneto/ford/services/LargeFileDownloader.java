package com.zenneto.ford.services;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.enums.DownloaderStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] (a URL) into external storage + Constants.FilePaths.DownloadPath under the
 * name params[1]. The progress handler gets what = percent (0..100) whenever it changes, when the
 * server sends the length. When done, the done handler gets what 0 for Success, -1 for
 * DownloadError (no connection, an HTTP error or a broken transfer) and -2 for FileSaveError (the
 * file could not be created or written). A cancelled download sends nothing and its partial file
 * is removed.
 */
public class LargeFileDownloader extends AsyncTask<String, Integer, DownloaderStatus> {

    private Handler doneHandler;
    private Handler progressHandler;

    public LargeFileDownloader(Handler doneHandler, Handler progressHandler) {
        this.doneHandler = doneHandler;
        this.progressHandler = progressHandler;
    }

    @Override
    protected DownloaderStatus doInBackground(String... params) {
        String fileUrl = params[0];
        String fileName = params[1];

        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.FilePaths.DownloadPath);
        File targetFile = new File(folder, fileName);

        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            long totalLength;
            try {
                connection = (HttpURLConnection) new URL(fileUrl).openConnection();
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return DownloaderStatus.DownloadError;
                totalLength = connection.getContentLength();
                input = connection.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                return DownloaderStatus.DownloadError;
            }

            try {
                folder.mkdirs();
                output = new FileOutputStream(targetFile);
            } catch (IOException e) {
                e.printStackTrace();
                return DownloaderStatus.FileSaveError;
            }

            byte[] buffer = new byte[8192];
            long downloaded = 0;
            int lastPercent = -1;
            while (true) {
                if (isCancelled()) {
                    output.close();
                    output = null;
                    targetFile.delete();
                    return null;
                }

                int count;
                try {
                    count = input.read(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    return DownloaderStatus.DownloadError;
                }
                if (count == -1)
                    break;

                try {
                    output.write(buffer, 0, count);
                } catch (IOException e) {
                    e.printStackTrace();
                    return DownloaderStatus.FileSaveError;
                }

                downloaded += count;
                if (totalLength > 0) {
                    int percent = (int) (downloaded * 100 / totalLength);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(percent);
                    }
                }
            }

            try {
                output.close();
                output = null;
            } catch (IOException e) {
                e.printStackTrace();
                return DownloaderStatus.FileSaveError;
            }
            return DownloaderStatus.Success;
        } catch (IOException e) {
            e.printStackTrace();
            return DownloaderStatus.FileSaveError;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
            }
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressHandler.sendEmptyMessage(values[0]);
    }

    @Override
    protected void onPostExecute(DownloaderStatus status) {
        if (status == DownloaderStatus.Success)
            doneHandler.sendEmptyMessage(0);
        else if (status == DownloaderStatus.DownloadError)
            doneHandler.sendEmptyMessage(-1);
        else
            doneHandler.sendEmptyMessage(-2);
    }
}
