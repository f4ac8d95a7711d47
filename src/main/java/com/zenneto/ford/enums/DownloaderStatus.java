/*
 * Three outcomes a download can report: success, download failure, save failure.
 */
package com.zenneto.ford.enums;

public enum DownloaderStatus {
    Success,
    DownloadError,
    FileSaveError
}
