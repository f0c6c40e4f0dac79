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
        String getLogFileName = LogManager.toLogFileName(this.manager, fileName);
        LogManager logManager = manager;
        String str = fileName;
        if (LogManager.isExpired(str)) {
            manager.context.getFileStreamPath(getLogFileName).delete();
        }
    }
}
