/*
 * Accepts files whose absolute path starts with a given string; findIconFileWildcard uses it to
 * match covers by name prefix.
 */
package com.dalralio.bookmanager;

import java.io.File;
import java.io.FileFilter;

final class PrefixFileFilter implements FileFilter{
	private String prefix;
	
	public PrefixFileFilter(String filter){
		this.prefix = filter;
	}

	@Override
	public final boolean accept(File pathname) {
		return pathname.getAbsolutePath().startsWith(prefix);
	}	

}
