package top.ralravex.script.func;

/**
 * What DirectoryScanner.measureDirectoryContents counts under a folder: regular files and the sum
 * of their lengths.
 */
public final class DirectoryStats {
    public int fileCount;
    public long totalSize;

    public int getFileCount() {
        return fileCount;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
