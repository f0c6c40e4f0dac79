/*
 * On a background thread, deletes the app-private log file named through LogManager.toLogFileName,
 * but only when LogManager.isExpired accepts the original name.
 */
package com.hy.util;

final class FileDeleteThread extends Thread {
    final LogManager manager;
    final String fileName;

    FileDeleteThread(LogManager logManager, String str) {
        manager = logManager;
        fileName = str;
    }

    @Override
    public final void run() {
        String logFileName = LogManager.toLogFileName(this.manager, fileName);
        if (LogManager.isExpired(fileName)) {
            manager.context.getFileStreamPath(logFileName).delete();
        }
    }
}
