/*
 * Builds one display row for a file or directory from a File plus caller-supplied name, icon id
 * and path string. Directories are measured through DirectoryScanner, which supplies the total
 * size and the file count. Plain files use their own length. Both sizes become a two-decimal
 * string in KB or M. The last-modified time is formatted as text, and paths ending in ".js" are
 * flagged as scripts. All the derived values are computed once in the constructor, and the getters
 * only return stored fields.
 */
package app.tools;

import app.coroutine.DirectoryScanner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import top.ralravex.script.func.DirectoryStats;

public final class FileItem {
    public int childCount = 0;
    public String createdAt = "";
    public final String file;
    public String fileSize = "";
    public final int imageId;
    public boolean isScript = false;
    public final boolean isFile;
    public final String name;

    public FileItem(final File file, final int imageId, final String name, final boolean isFile, final String path) {
        this.imageId = imageId;
        this.name = name;
        this.isFile = isFile;
        this.file = path;
        // Only directories get a childCount; for plain files it stays 0.
        if (file.isDirectory()) {
            final DirectoryStats directory = DirectoryScanner.measureDirectoryContents(file);
            float size;
            String unit;
            // Bytes become KB, and anything above 1024 KB is shown in M; for example, 3145728
            // bytes gives 3072 KB, which is above 1024, so the text is "3.00 M", while exactly
            // 1048576 bytes stays "1024.00 KB".
            if ((size = directory.getTotalSize() / 1024.0f) > 1024.0f) {
                size /= 1024.0f;
                unit = "M";
            } else {
                unit = "KB";
            }
            this.fileSize = String.format(Locale.CHINESE, "%.2f", Float.valueOf(size)) + " " + unit;
            this.childCount = directory.getFileCount();
        } else {
            float size;
            String unit;
            if ((size = file.length() / 1024.0f) > 1024.0f) {
                size /= 1024.0f;
                unit = "M";
            } else {
                unit = "KB";
            }
            this.fileSize = String.format(Locale.CHINESE, "%.2f", Float.valueOf(size)) + " " + unit;
        }
        // Despite the field name, createdAt holds the last-modified time of the file.
        final Date date = new Date(file.lastModified());
        this.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
        // The check runs on the path string, not on the File, and it is case-sensitive, so ".JS"
        // is not flagged.
        if (path.endsWith(".js")) {
            this.isScript = true;
        }
    }

    public final int getChildCount() {
        return this.childCount;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final String getFile() {
        return this.file;
    }

    public final String getFileSize() {
        return this.fileSize;
    }

    public final int getImageId() {
        return this.imageId;
    }

    public final boolean getIsFile() {
        return this.isFile;
    }

    public final String getName() {
        return this.name;
    }
}
