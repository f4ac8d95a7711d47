package com.zenneto.ford.utils;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips fromFolder/zipName into toFolder on a background thread, then messages the handler:
 * what 0 when every entry was written, -1 when the archive could not be read or written out.
 */
public class Decompressor {

    private String zipName;
    private String fromFolder;
    private String toFolder;
    private Handler doneHandler;

    public Decompressor(String zipName, String fromFolder, String toFolder, Handler doneHandler) {
        this.zipName = zipName;
        this.fromFolder = fromFolder;
        this.toFolder = toFolder;
        this.doneHandler = doneHandler;
    }

    public void Run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = unzip();
                doneHandler.sendEmptyMessage(result ? 0 : -1);
            }
        }).start();
    }

    private boolean unzip() {
        ZipInputStream zipStream = null;
        try {
            File targetFolder = new File(toFolder);
            targetFolder.mkdirs();

            zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(new File(fromFolder, zipName))));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                File outFile = new File(targetFolder, entry.getName());
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                } else {
                    outFile.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(outFile);
                    try {
                        int count;
                        while ((count = zipStream.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                }
                zipStream.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
