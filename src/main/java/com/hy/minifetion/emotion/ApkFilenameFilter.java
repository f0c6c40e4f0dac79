/*
 * Accepts a file name only when it ends with ".apk", case-sensitively; neither the directory
 * argument nor the stored parser is consulted.
 */
package com.hy.minifetion.emotion;

import java.io.File;
import java.io.FilenameFilter;

final class ApkFilenameFilter implements FilenameFilter
{
    
    ApkFilenameFilter(EmotionParser parser)
    {
        owner = parser;
    }
    
    final EmotionParser owner;
    
    @Override
    public final boolean accept(File dir, String filename)
    {
        return filename.endsWith(".apk");
    }
}
