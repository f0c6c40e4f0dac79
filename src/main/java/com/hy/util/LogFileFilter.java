/*
 * Accepts any file name ending in ".log", case-sensitively, whatever the directory.
 */
package com.hy.util;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileFilter implements FilenameFilter {
    final LogManager manager;

    LogFileFilter(LogManager logManager) {
        manager = logManager;
    }

    @Override
    public final boolean accept(File file, String str) {
        return str.endsWith(".log");
    }
}
