/*
 * Recursively totals the number of non-directory entries and their byte lengths under a directory;
 * a missing path or a plain file yields zero counts.
 */
package app.coroutine;

import java.io.File;

import top.ralravex.script.func.DirectoryStats;

public abstract class DirectoryScanner {
	
	public static DirectoryStats measureDirectoryContents(File dir) {
		DirectoryStats item = new DirectoryStats();
		item.fileCount = 0;
		item.totalSize = 0L;
		
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			
			// listFiles returns null when the directory cannot be read, so that directory
			// contributes nothing.
			if (files == null) {
				return item;
			}
			
			for (File f : files) {
				if (f.isDirectory()) {
					DirectoryStats childStats = measureDirectoryContents(f);
					item.fileCount += childStats.fileCount;
					item.totalSize += childStats.totalSize;
				} else {
					item.fileCount++;
					item.totalSize += f.length();
				}
			}
		}
		
		return item;
	}
}
