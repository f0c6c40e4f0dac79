/*
 * Accepts names that start with "sms" or "fetion" and end with ".xml", such as "fetion-a.xml"; the
 * directory argument plays no part.
 */
package com.hy.minifetion.ui;

import java.io.File;
import java.io.FilenameFilter;

final class BackupFileFilter implements FilenameFilter
{
	final PreferenceActionHandler owner;

	BackupFileFilter(PreferenceActionHandler paramOwner)
	{
		this.owner = paramOwner;
	}

	public final boolean accept(File paramFile, String paramString)
	{
		return ((paramString.startsWith("sms")) || (paramString.startsWith("fetion"))) && (paramString.endsWith(".xml"));
	}
}
