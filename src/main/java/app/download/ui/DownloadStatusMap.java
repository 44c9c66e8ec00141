/*
 * Gives each listed DownloadStatus a fixed integer code from 1 to 10, looked up by indexing this
 * array with the status's ordinal().
 */
package app.download.ui;

import app.download.core.DownloadStatus;

public final class DownloadStatusMap {

    /**
     * The array is sized to the enum's constant count, so every ordinal is a valid index, and any
     * constant not assigned below reads as 0.
     */
    public static final int[] ordinalMap = new int[DownloadStatus.values().length];

    static {
        // Keying on ordinal() keeps each code tied to its constant even if the enum's declaration
        // order changes.
        ordinalMap[DownloadStatus.COMPLETED.ordinal()] = 1;
        ordinalMap[DownloadStatus.DOWNLOADING.ordinal()] = 2;
        ordinalMap[DownloadStatus.QUEUED.ordinal()] = 3;
        ordinalMap[DownloadStatus.PAUSED.ordinal()] = 4;
        ordinalMap[DownloadStatus.CANCELLED.ordinal()] = 5;
        ordinalMap[DownloadStatus.FAILED.ordinal()] = 6;
        ordinalMap[DownloadStatus.ADDED.ordinal()] = 7;
        ordinalMap[DownloadStatus.NONE.ordinal()] = 8;
        ordinalMap[DownloadStatus.DELETED.ordinal()] = 9;
        ordinalMap[DownloadStatus.REMOVED.ordinal()] = 10;
    }
}
