/*
 * Exposes Android's shared media collections to Rhino scripts. It copies local files or content
 * URIs into Pictures, Movies, Music, Downloads and Documents, deletes entries by URI, and lists
 * collections as JavaScript arrays of plain objects. On Android 10 and later, writes go through a
 * ContentResolver insert with IS_PENDING set to 1; the bytes are then streamed into the new URI
 * and the flag is cleared. Earlier versions write into public external folders and ask the media
 * scanner to index the file. Video, audio, downloads and documents share copyMediaFile, which
 * picks a collection, MIME type and default folder from a media-type string, while images use
 * their own path with resolveMimeType and resolveFileName. Failures are logged and returned as
 * null, false or an empty result rather than thrown.
 */
package top.ralravex.script.js;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

/**
 * 多媒体文件管理类
 * <p>
 * 支持图片、视频、音频、文档、Downloads 文件夹的统一管理。
 * <p>
 * 优先使用 MediaStore API（Android 10+），兼容旧版本。
 */
public class MediaStore {

    /**
     * Supplies the ContentResolver for every query, insert and delete. The constructor stores it
     * without checks, and only saveContentImageToGallery tests it for null before use.
     */
    private final Context context;
    /**
     * Log tag for all messages except those from saveContentImageToGallery, which logs under
     * "saveImage" instead.
     */
    private static final String TAG = "MediaStore";

    public MediaStore(Context context) {
        this.context = context;
    }

    // =================================================================
    // 图片操作
    // =================================================================

    /**
     * 将图片保存到相册（MediaStore）
     * <p>
     * 从本地文件路径复制到 Android 设备的图片媒体库。
     * 在 Android 10+ 上使用 MediaStore.Images API，
     * 在旧版本上通过传统文件存储方式保存。
     *
     * @param sourcePath 源图片文件的绝对路径
     * @return 图片的 content:// URI 字符串，保存失败返回 null
     */
    public String saveImage(String sourcePath) {
        // Passing null for both extras keeps the source file's own name, with an extension
        // appended if it has none, and uses the default Pictures folder.
        return saveImage(sourcePath, null, null);
    }

    /**
     * 将图片保存到相册并指定文件名与相册子目录
     *
     * @param sourcePath 源图片文件的绝对路径
     * @param displayName 保存后的文件名（含扩展名），可为 null（使用原文件名）
     * @param albumName 图库中的子目录名，如 "Pictures/MyAlbum"，可为 null
     * @return 图片的 content:// URI 字符串，保存失败返回 null
     */
    public String saveImage(String sourcePath, String displayName, String albumName) {
        // Every failure below, including I/O and provider errors, ends in the outer catch, so
        // callers only ever receive a URI string or null.
        try {
            File sourceFile = new File(sourcePath);
            // A missing source is rejected before any media row is created, so nothing has to be
            // rolled back.
            if (!sourceFile.exists()) {
                Log.e(TAG, "源文件不存在：" + sourcePath);
                return null;
            }

            // resolveMimeType falls back to image/jpeg for a missing or unrecognised extension.
            // resolveFileName then uses that type to append an extension when the chosen name has
            // none, e.g. a source named "shot" becomes "shot.jpg".
            String mimeType = resolveMimeType(sourcePath);
            String finalFileName = resolveFileName(displayName, sourceFile.getName(), mimeType);

            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, finalFileName);
            if (mimeType != null) {
                values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, mimeType);
            }
            // DATE_ADDED and DATE_MODIFIED take seconds, hence the division by 1000, while
            // DATE_TAKEN takes milliseconds and gets the raw clock; a reading of 5123 ms would
            // store 5, 5 and 5123.
            long nowSec = System.currentTimeMillis() / 1000;
            values.put(android.provider.MediaStore.Images.Media.DATE_ADDED, nowSec);
            values.put(android.provider.MediaStore.Images.Media.DATE_MODIFIED, nowSec);
            values.put(android.provider.MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

            Uri uri;
            // Stays null on Android 10+. On older versions it holds the target file path that is
            // handed to the media scanner after copying.
            String absolutePathToScan = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10+ albumName becomes the whole RELATIVE_PATH, so it has to include
                // the top folder, as in "Pictures/MyAlbum". The older branch below resolves such a
                // path from the storage root, and any other albumName under Pictures.
                String relativePath = (albumName != null) ? albumName : Environment.DIRECTORY_PICTURES;
                values.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, relativePath);
                // IS_PENDING 1 keeps the new row hidden from other apps until the bytes are
                // written and the flag is reset to 0 further down.
                values.put(android.provider.MediaStore.Images.Media.IS_PENDING, 1);
                // insert returns the content URI of the new, still-empty row; a null result means
                // the provider refused it and is handled after both branches.
                uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                File directory;
                if (albumName != null && (albumName.equals(Environment.DIRECTORY_PICTURES)
                        || albumName.startsWith(Environment.DIRECTORY_PICTURES + "/"))) {
                    directory = new File(Environment.getExternalStorageDirectory(), albumName);
                } else if (albumName != null) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
                } else {
                    directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                }
                // The folder must exist before the provider can place a file in it. If mkdirs
                // fails, the method returns before inserting any row.
                if (!directory.exists() && !directory.mkdirs()) {
                    Log.e(TAG, "无法创建目录：" + directory.getAbsolutePath());
                    return null;
                }
                // The absolute target path goes into the DATA column, so the row points at this
                // file, and is also kept for the scan after copying.
                File targetFile = new File(directory, finalFileName);
                absolutePathToScan = targetFile.getAbsolutePath();
                values.put(android.provider.MediaStore.Images.Media.DATA, absolutePathToScan);
                uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            // Covers both branches: without a row there is nothing to open an output stream on.
            if (uri == null) {
                Log.e(TAG, "创建 URI 失败");
                return null;
            }

            // Resources close in reverse order, so the output stream is closed, and its bytes
            // committed, before IS_PENDING is cleared below.
            try (java.io.InputStream in = new java.io.FileInputStream(sourceFile);
                 java.io.OutputStream out = resolver.openOutputStream(uri)) {
                // openOutputStream can return null. Throwing routes that case into the same
                // cleanup as a failed copy.
                if (out == null) {
                    Log.e(TAG, "无法打开输出流：" + uri);
                    throw new java.io.IOException("无法打开输出流：" + uri);
                }
                // Copies in 8 KB chunks, so memory use stays fixed whatever the file size. read
                // returns -1 only at end of stream.
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                out.flush();
            } catch (Exception e) {
                // On Android 10+ the pending row is deleted so no empty hidden entry stays behind.
                // The exception is then rethrown to the outer catch, which logs it and returns
                // null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    resolver.delete(uri, null, null);
                }
                throw e;
            }

            // Resetting IS_PENDING to 0 publishes the finished file to galleries and other apps.
            // values is cleared first so that the update touches only that column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(android.provider.MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            } else if (absolutePathToScan != null) {
                // Older versions have no pending flag. Scanning the written path lets the media
                // index read the file's metadata.
                android.media.MediaScannerConnection.scanFile(context,
                        new String[]{absolutePathToScan},
                        (mimeType != null) ? new String[]{mimeType} : null,
                        null);
            }

            Log.d(TAG, "图片已保存：" + uri);
            // On every version the result is the content URI of the inserted row, unlike
            // saveContentImageToGallery, which returns a file path on older versions.
            return uri.toString();

        } catch (Exception e) {
            Log.e(TAG, "保存图片失败：" + e.getMessage());
            return null;
        }
    }

    /**
     * 删除相册中的图片
     *
     * @param uri 图片的 content URI
     * @return 是否删除成功
     */
    public boolean deleteImage(String uri) {
        try {
            // Any content URI is accepted. Nothing restricts the delete to image rows, so the call
            // removes whatever the URI names if the app is allowed to.
            Uri imageUri = Uri.parse(uri);
            int rows = context.getContentResolver().delete(imageUri, null, null);
            // Zero affected rows, because the item is already gone or was not matched, gives
            // false. Parse and permission errors are caught and also give false.
            return rows > 0;
        } catch (Exception e) {
            Log.e(TAG, "删除图片失败：" + e.getMessage());
            return false;
        }
    }

    /**
     * 获取相册中所有图片信息（不加载像素，仅返回元数据）
     *
     * @return 图片列表数组
     */
    public NativeArray getImages() {
        // Created before the query and filled in place. A null cursor or an early failure yields
        // an empty array, and a failure mid-loop yields the rows read so far.
        NativeArray images = new NativeArray(0);
        Uri collection = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                android.provider.MediaStore.Images.Media._ID,
                android.provider.MediaStore.Images.Media.DISPLAY_NAME,
                android.provider.MediaStore.Images.Media.DATA,
                android.provider.MediaStore.Images.Media.SIZE,
                android.provider.MediaStore.Images.Media.DATE_ADDED
        };
        // Rows come newest first by DATE_ADDED. Try-with-resources closes the cursor even when
        // building an entry throws.
        try (Cursor cursor = context.getContentResolver().query(
                collection, projection, null, null,
                android.provider.MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks a
                // column; the catch below turns that into an empty array.
                int idCol    = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media._ID);
                int nameCol  = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DISPLAY_NAME);
                int pathCol  = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
                int sizeCol  = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.SIZE);
                int dateCol  = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATE_ADDED);

                int index = 0;
                while (cursor.moveToNext()) {
                    long   imgId   = cursor.getLong(idCol);
                    String name    = cursor.getString(nameCol);
                    String path    = cursor.getString(pathCol);
                    long   imgSize = cursor.getLong(sizeCol);
                    long   dateAdd = cursor.getLong(dateCol);

                    NativeObject img = new NativeObject();
                    img.put("id",   img, imgId);
                    img.put("name", img, name);
                    img.put("path", img, path);
                    // The item URI is the collection URI with the row id appended, e.g. id 42
                    // gives the collection URI followed by "/42". deleteImage and queryMediaInfo
                    // accept this form.
                    img.put("uri",  img, Uri.withAppendedPath(collection, String.valueOf(imgId)).toString());
                    img.put("size", img, imgSize);
                    img.put("date", img, dateAdd);
                    // Entries are stored at dense indexes starting at 0, so scripts see an
                    // ordinary array whose length equals the number of rows.
                    images.put(index++, images, img);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取图片列表失败：" + e.getMessage());
        }
        return images;
    }

    // =================================================================
    // 视频操作
    // =================================================================

    /**
     * 将视频保存到 Movies 目录（MediaStore）
     *
     * @param sourcePath 源视频文件路径
     * @return 视频的 content:// URI，保存失败返回 null
     */
    public String saveVideo(String sourcePath) {
        // The nulls make copyMediaFile keep the source name and, on Android 10+, use Movies as the
        // relative path through getDefaultPath.
        return saveVideo(sourcePath, null, null);
    }

    /**
     * 将视频保存到媒体库并指定文件名和相对目录
     *
     * @param sourcePath 源视频文件路径
     * @param displayName 保存的文件名
     * @param albumName 相对目录，为 null 时使用 Movies 目录
     * @return 视频的 content:// URI，保存失败返回 null
     */
    public String saveVideo(String sourcePath, String displayName, String albumName) {
        // On Android 10+ albumName is used unchanged as RELATIVE_PATH, so it must be a full
        // relative path. Unlike saveContentImageToGallery, no folder prefix is added.
        return copyMediaFile(sourcePath, displayName, albumName, "video");
    }

    /**
     * 删除视频
     *
     * @param uri 视频的 content URI
     * @return 是否删除成功
     */
    public boolean deleteVideo(String uri) {
        try {
            Uri videoUri = Uri.parse(uri);
            // Same rules as deleteImage: true only when at least one row was removed, false on
            // zero rows or any exception.
            return context.getContentResolver().delete(videoUri, null, null) > 0;
        } catch (Exception e) {
            Log.e(TAG, "删除视频失败：" + e.getMessage());
            return false;
        }
    }

    /**
     * 获取视频列表信息
     *
     * @return 视频信息列表
     */
    public NativeArray getVideos() {
        // Follows the getImages pattern, with a duration key added. Failures leave an empty or
        // partly filled array.
        NativeArray videos = new NativeArray(0);
        Uri collection = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                android.provider.MediaStore.Video.Media._ID,
                android.provider.MediaStore.Video.Media.DISPLAY_NAME,
                android.provider.MediaStore.Video.Media.DATA,
                android.provider.MediaStore.Video.Media.SIZE,
                android.provider.MediaStore.Video.Media.DURATION,
                android.provider.MediaStore.Video.Media.DATE_ADDED
        };
        try (Cursor cursor = context.getContentResolver().query(
                collection, projection, null, null,
                android.provider.MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                int idCol   = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Video.Media._ID);
                int nameCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Video.Media.DISPLAY_NAME);
                int pathCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Video.Media.DATA);
                int sizeCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Video.Media.SIZE);
                // DURATION is copied exactly as the provider stores it, in milliseconds.
                int durCol  = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Video.Media.DURATION);
                int dateCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Video.Media.DATE_ADDED);

                int index = 0;
                while (cursor.moveToNext()) {
                    long   vidId   = cursor.getLong(idCol);
                    String name    = cursor.getString(nameCol);
                    String path    = cursor.getString(pathCol);
                    long   vidSize = cursor.getLong(sizeCol);
                    long   dur     = cursor.getLong(durCol);
                    long   dateAdd = cursor.getLong(dateCol);

                    NativeObject vid = new NativeObject();
                    vid.put("id",       vid, vidId);
                    vid.put("name",     vid, name);
                    vid.put("path",     vid, path);
                    vid.put("uri",      vid, Uri.withAppendedPath(collection, String.valueOf(vidId)).toString());
                    vid.put("size",     vid, vidSize);
                    vid.put("duration", vid, dur);
                    vid.put("date",     vid, dateAdd);
                    videos.put(index++, videos, vid);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取视频列表失败：" + e.getMessage());
        }
        return videos;
    }

    // =================================================================
    // 音频操作
    // =================================================================

    /**
     * 将音频复制到 Music 目录（MediaStore）
     *
     * @param sourcePath 源音频文件路径
     * @param displayName 保存的文件名
     * @return 音频的 content:// URI，保存失败返回 null
     */
    public String saveAudio(String sourcePath, String displayName) {
        // The folder is fixed to Music, and there is no album parameter. A null displayName keeps
        // the source file name.
        return copyMediaFile(sourcePath, displayName, Environment.DIRECTORY_MUSIC, "audio");
    }

    /**
     * 获取音频列表信息
     *
     * @return 音频信息列表
     */
    public NativeArray getAudios() {
        // Entries carry no date key: DATE_ADDED is used only in the sort clause and is not
        // projected.
        NativeArray audios = new NativeArray(0);
        Uri collection = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                android.provider.MediaStore.Audio.Media._ID,
                android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
                android.provider.MediaStore.Audio.Media.DATA,
                android.provider.MediaStore.Audio.Media.SIZE,
                android.provider.MediaStore.Audio.Media.DURATION,
                android.provider.MediaStore.Audio.Media.ARTIST,
                android.provider.MediaStore.Audio.Media.ALBUM
        };
        try (Cursor cursor = context.getContentResolver().query(
                collection, projection, null, null,
                android.provider.MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                int idCol     = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media._ID);
                int nameCol   = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DISPLAY_NAME);
                int pathCol   = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DATA);
                int sizeCol   = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.SIZE);
                int durCol    = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DURATION);
                int artistCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ARTIST);
                int albumCol  = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ALBUM);

                int index = 0;
                while (cursor.moveToNext()) {
                    NativeObject audio = new NativeObject();
                    audio.put("id",       audio, cursor.getLong(idCol));
                    audio.put("name",     audio, cursor.getString(nameCol));
                    audio.put("path",     audio, cursor.getString(pathCol));
                    // The id column is read a second time to build the same collection-plus-id URI
                    // used in getImages.
                    audio.put("uri",      audio, Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(idCol))).toString());
                    audio.put("size",     audio, cursor.getLong(sizeCol));
                    audio.put("duration", audio, cursor.getLong(durCol));
                    audio.put("artist",   audio, cursor.getString(artistCol));
                    audio.put("album",    audio, cursor.getString(albumCol));
                    audios.put(index++, audios, audio);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取音频列表失败：" + e.getMessage());
        }
        return audios;
    }

    // =================================================================
    // Downloads 文件夹操作
    // =================================================================

    /**
     * 将文件保存到 Downloads 文件夹
     * <p>
     * Android 10+ 使用 MediaStore.Downloads，Android 9 及以下使用传统方式。
     *
     * @param sourcePath 源文件路径
     * @param displayName 保存的文件名
     * @return 文件的 content:// URI，保存失败返回 null
     */
    public String saveToDownloads(String sourcePath, String displayName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return copyMediaFile(sourcePath, displayName, Environment.DIRECTORY_DOWNLOADS, "download");
        } else {
            // Android 9 及以下使用传统方式
            return saveToDownloadsLegacy(sourcePath, displayName);
        }
    }

    /**
     * 获取 Downloads 文件夹中的文件列表
     * <p>
     * 返回包含文件名、路径、URI、大小等信息的列表。
     * Android 10+ 使用 MediaStore.Downloads API，Android 9 及以下使用传统文件遍历。
     *
     * @return Downloads 文件夹中的文件列表
     */
    public NativeArray getDownloads() {
        // The two sources produce different keys. MediaStore entries have id but no path;
        // file-system entries have path but no id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getDownloadsFromMediaStore();
        } else {
            return getDownloadsLegacy();
        }
    }

    // =================================================================
    // Documents 文件夹操作
    // =================================================================

    /**
     * 将文档/文件保存到 Documents 目录（MediaStore）
     * <p>
     * 将本地文件复制到 Android 设备的 Documents 媒体库。
     * 在 Android 10+ 上使用 MediaStore.Files API，在旧版本上通过传统文件存储方式保存。
     *
     * @param sourcePath 源文件路径（绝对路径）
     * @return 文件的 content:// URI 字符串，保存失败返回 null
     */
    public String saveToDocuments(String sourcePath) {
        // A null name keeps the source file's own name.
        return saveToDocuments(sourcePath, null);
    }

    /**
     * 将文档/文件保存到 Documents 目录（MediaStore）并指定文件名
     * <p>
     * 将本地文件复制到 Android 设备的 Documents 媒体库。
     * 在 Android 10+ 上使用 MediaStore.Files API，在旧版本上通过传统文件存储方式保存。
     *
     * @param sourcePath 源文件路径（绝对路径）
     * @param displayName 保存后的文件名，可为 null（使用原文件名）
     * @return 文件的 content:// URI 字符串，保存失败返回 null
     */
    public String saveToDocuments(String sourcePath, String displayName) {
        // 使用 copyMediaFile 的逻辑，但文档通过 MediaStore.Files 插入以支持所有文件类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10+ the file is inserted into MediaStore.Files under Documents with
            // MEDIA_TYPE set to none, which is what getDocumentsFromMediaStore filters on.
            return copyMediaFile(sourcePath, displayName, Environment.DIRECTORY_DOCUMENTS, "document");
        } else {
            // Android 9 及以下使用传统方式
            return saveToDocumentsLegacy(sourcePath, displayName);
        }
    }

    /**
     * 获取 Documents 文件夹中的文件列表
     * <p>
     * 返回 Documents 目录下的文件列表。
     * Android 10+ 使用 MediaStore.Files API，Android 9 及以下使用传统文件遍历。
     *
     * @return Documents 中的文件列表（包含文件名、路径、URI 等信息）
     */
    public NativeArray getDocuments() {
        // The MediaStore listing adds id and mimeType keys; the legacy listing gives path instead
        // of id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getDocumentsFromMediaStore();
        } else {
            return getDocumentsLegacy();
        }
    }

    // =================================================================
    // 通用方法
    // =================================================================

    /**
     * 将 URI 对应的图片保存到相册
     * <p>
     * 从另一个 content:// URI 复制到媒体库。
     *
     * @param sourceUri 源图片的 content URI
     * @return Android 10+ 返回新的 content:// URI 字符串，旧版本返回文件绝对路径，保存失败返回 null
     */
    public String saveContentImageToGallery(String sourceUri) {
        // Nulls produce a generated "IMG_" name and place the image in the Pictures folder.
        return saveContentImageToGallery(sourceUri, null, null);
    }

    /**
     * 将 URI 对应的图片保存到相册并指定名称
     *
     * @param sourceUri 源图片的 content URI
     * @param displayName 保存后的文件名（含扩展名），null 则自动生成
     * @param albumName 子目录名（如 "MyApp/Photos"），null 则默认 Pictures 目录
     * @return Android 10+ 返回新的 content:// URI 字符串，旧版本返回文件绝对路径，保存失败返回 null
     */
    public String saveContentImageToGallery(String sourceUri, String displayName, String albumName) {
        Context ctx = this.context;
        // A null context or source returns null at once, before any stream is opened.
        if (ctx == null || sourceUri == null) return null;

        android.content.ContentResolver resolver = ctx.getContentResolver();
        Uri imageUri = Uri.parse(sourceUri);

        // The input stream is opened once and shared by both branches. Try-with-resources closes
        // it on every exit, including the early returns.
        try (InputStream inStream = resolver.openInputStream(imageUri)) {
            if (inStream == null) {
                Log.e("saveImage", "无法打开源图片 InputStream：" + sourceUri);
                return null;
            }

            // 判断 MIME 类型决定扩展名
            String mimeType = resolver.getType(imageUri);
            // getType asks the source provider for the type; when it is unknown, JPEG is assumed.
            if (mimeType == null) mimeType = "image/jpeg";
            // Only image/png maps to ".png". Any other type, e.g. image/webp, gets ".jpg" in a
            // generated name while MIME_TYPE keeps the real type.
            String ext = mimeType.equals("image/png") ? ".png" : ".jpg";

            // A generated name is "IMG_" plus the millisecond clock plus the extension. A
            // caller-supplied name is used as given, with no extension added.
            String fileName = (displayName != null) ? displayName
                    : "IMG_" + System.currentTimeMillis() + ext;

            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(android.provider.MediaStore.Images.Media.MIME_TYPE,    mimeType);
            long nowSec = System.currentTimeMillis() / 1000;
            values.put(android.provider.MediaStore.Images.Media.DATE_ADDED, nowSec);
            values.put(android.provider.MediaStore.Images.Media.DATE_MODIFIED, nowSec);
            values.put(android.provider.MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+：使用 MediaStore 标准方式
                String relPath = (albumName == null) ? Environment.DIRECTORY_PICTURES
                        : (albumName.equals(Environment.DIRECTORY_PICTURES)
                                || albumName.startsWith(Environment.DIRECTORY_PICTURES + "/")
                                || albumName.equals(Environment.DIRECTORY_DCIM)
                                || albumName.startsWith(Environment.DIRECTORY_DCIM + "/"))
                        ? albumName : Environment.DIRECTORY_PICTURES + "/" + albumName;
                // relPath always starts with Pictures or DCIM. null gives "Pictures",
                // "Pictures/Trip" and "DCIM/Camera" are kept, and "MyApp/Photos" becomes
                // "Pictures/MyApp/Photos".
                values.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, relPath);
                values.put(android.provider.MediaStore.Images.Media.IS_PENDING, 1);
                // The row is inserted hidden, IS_PENDING 1, so other apps cannot see a
                // half-written image.
                Uri outUri = resolver.insert(
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (outUri == null) {
                    Log.e("saveImage", "创建输出 URI 失败");
                    return null;
                }
                // Only the output stream is scoped here, so it is closed before the row is
                // published below; the shared input stream stays open until the outer block ends.
                try (java.io.OutputStream out = resolver.openOutputStream(outUri)) {
                    if (out == null) throw new java.io.IOException("无法打开输出流：" + outUri);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = inStream.read(buf)) != -1) out.write(buf, 0, len);
                } catch (Exception e) {
                    // The pending row is removed on any copy failure, and the rethrow reaches the
                    // outer catch, which returns null.
                    resolver.delete(outUri, null, null);
                    throw e;
                }
                // IS_PENDING is set to 0 on its own so the finished image becomes visible under
                // outUri.
                values.clear();
                values.put(android.provider.MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(outUri, values, null, null);
                return outUri.toString();
            } else {
                // Android 9 及以下：直接写文件并通知媒体库
                java.io.File dir;
                // Here albumName is always nested under Pictures, even when it already begins with
                // Pictures or DCIM: "MyApp/Photos" gives Pictures/MyApp/Photos, and "DCIM/Camera"
                // gives Pictures/DCIM/Camera.
                if (albumName != null) {
                    dir = new java.io.File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), albumName);
                } else {
                    dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                }
                // Returns before any write when the folder is missing and cannot be created.
                if (!dir.exists() && !dir.mkdirs()) {
                    Log.e("saveImage", "无法创建目录：" + dir.getAbsolutePath());
                    return null;
                }
                // No row is inserted on this branch. The file is written directly and then
                // scanned, which is why the result is an absolute path rather than a URI.
                java.io.File outFile = new java.io.File(dir, fileName);
                try (java.io.OutputStream out = new java.io.FileOutputStream(outFile)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = inStream.read(buf)) != -1) out.write(buf, 0, len);
                }
                // The scan gets the resolved MIME type, which after the default above is never
                // null.
                android.media.MediaScannerConnection.scanFile(ctx,
                        new String[]{outFile.getAbsolutePath()},
                        new String[]{mimeType}, null);
                return outFile.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e("saveImage", "保存图片失败：" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 从 content:// URI 读取文件内容为字节数组
     *
     * @param uri content URI 字符串
     * @return 文件字节数组，失败返回 null
     */
    public byte[] readFromUri(String uri) {
        // Null means failure: a bad URI, a provider error, or a null stream. An empty source gives
        // a zero-length array, not null.
        try {
            Uri fileUri = Uri.parse(uri);
            try (java.io.InputStream in = context.getContentResolver().openInputStream(fileUri)) {
                if (in == null) return null;
                byte[] buf = new byte[8192];
                // The whole content is buffered in memory, so the result takes as much space as
                // the source.
                java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                int len;
                while ((len = in.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                return baos.toByteArray();
            }
        } catch (Exception e) {
            Log.e(TAG, "从 URI 读取失败：" + e.getMessage());
            return null;
        }
    }

    /**
     * 获取 MediaStore URI 对应的文件信息
     *
     * @param uri content:// URI
     * @return 文件信息字典（name, size, mimeType 等），失败返回空对象
     */
    public NativeObject queryMediaInfo(String uri) {
        // Created before the try, so any failure still returns an object, left empty.
        NativeObject info = new NativeObject();
        try {
            Uri fileUri = Uri.parse(uri);
            // The MediaColumns names are shared across collections, so one projection serves
            // image, video, audio, download and file URIs alike.
            String[] projection = {
                    android.provider.MediaStore.MediaColumns.DISPLAY_NAME,
                    android.provider.MediaStore.MediaColumns.SIZE,
                    android.provider.MediaStore.MediaColumns.MIME_TYPE
            };
            try (Cursor cursor = context.getContentResolver().query(
                    fileUri, projection, null, null, null)) {
                // Only the first row is read. A URI that matches nothing leaves the object empty.
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndex returns -1 instead of throwing, so a provider that omits a
                    // column simply leaves that key out.
                    int nameIdx = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DISPLAY_NAME);
                    int sizeIdx = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.SIZE);
                    int mimeIdx = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.MIME_TYPE);
                    if (nameIdx != -1) info.put("name",     info, cursor.getString(nameIdx));
                    if (sizeIdx != -1) info.put("size",     info, cursor.getLong(sizeIdx));
                    if (mimeIdx != -1) info.put("mimeType", info, cursor.getString(mimeIdx));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "查询媒体信息失败：" + e.getMessage());
        }
        return info;
    }

    // =================================================================
    // 私有工具方法
    // =================================================================

    /**
     * 通用媒体文件复制方法（使用 MediaStore）
     *
     * @param sourcePath 源文件路径
     * @param displayName 保存的文件名
     * @param directory 媒体库相对目录
     * @param mediaType 媒体类型：image, video, audio, document, download
     * @return content URI
     */
    private String copyMediaFile(String sourcePath, String displayName, String directory, String mediaType) {
        // The steps are: validate the source, choose the name and MIME type, pick the collection,
        // insert a pending row, stream the bytes, then publish. Each failure returns null.
        try {
            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                Log.e(TAG, "源文件不存在：" + sourcePath);
                return null;
            }

            // Unlike saveImage, no extension is appended. A name without a dot yields a generic
            // type from getMimeType, e.g. "notes" as a download gives application/octet-stream.
            String finalName = (displayName != null) ? displayName : sourceFile.getName();
            String mimeType = getMimeType(finalName, mediaType);

            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, finalName);
            values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mimeType);

            // Null for an unknown media type, and for "download" or "document" before Android 10.
            // The public save methods send those two types here only on Android 10+.
            Uri collection = getCollectionUri(mediaType);
            if (collection == null) {
                return null;
            }

            // Android 10+ 使用新 API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A caller-supplied directory wins; getDefaultPath is used only when it is null.
                values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH,
                        directory != null ? directory : getDefaultPath(mediaType));
                values.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 1);

                // 对于文档，指定正确的媒体类型
                if ("document".equals(mediaType)) {
                    // For documents on Android 10+, getCollectionUri returns exactly this Files
                    // URI, so the check holds and MEDIA_TYPE_NONE is stored for the listing query
                    // to match.
                    if (collection.equals(android.provider.MediaStore.Files.getContentUri("external"))) {
                        values.put(android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE,
                                android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
                    }
                }
            }

            Uri uri = resolver.insert(collection, values);
            if (uri == null) {
                Log.e(TAG, "创建 URI 失败");
                return null;
            }

            // 写入文件内容
            try (java.io.InputStream in = new java.io.FileInputStream(sourceFile);
                 java.io.OutputStream out = resolver.openOutputStream(uri)) {
                // A null stream is turned into an exception so that the catch below removes the
                // inserted row.
                if (out == null) {
                    throw new java.io.IOException("无法打开输出流：" + uri);
                }
                if (out != null) {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                }
            } catch (Exception e) {
                // The row is deleted on failure whatever the version, then the rethrow reaches the
                // outer catch and the method returns null.
                resolver.delete(uri, null, null);
                throw e;
            }

            // Android 10+ 标记为已完成
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // values is cleared so that only IS_PENDING is updated, which publishes the
                // completed file.
                values.clear();
                values.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }

            Log.d(TAG, "文件已保存：" + uri);
            // The result is the content URI of the new row, in the collection-plus-id form the
            // listing methods also return.
            return uri.toString();

        } catch (Exception e) {
            Log.e(TAG, "复制媒体文件失败：" + e.getMessage());
            return null;
        }
    }

    /**
     * 保存文件到 Downloads（Android 9 及以下）
     */
    private String saveToDownloadsLegacy(String sourcePath, String displayName) {
        // Copies straight into the public Downloads folder without MediaStore and never overwrites
        // an existing file.
        try {
            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                Log.e(TAG, "源文件不存在：" + sourcePath);
                return null;
            }

            String finalName = (displayName != null) ? displayName : sourceFile.getName();
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Creating the folder is best effort. If it still does not exist, opening the output
            // stream throws and the method returns null.
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs();
            }

            File targetFile = new File(downloadsDir, finalName);
            // 如果文件已存在，添加数字后缀
            if (targetFile.exists()) {
                String nameWithoutExt;
                String ext;
                int lastDot = finalName.lastIndexOf('.');
                // lastDot > 0 keeps a name that starts with a dot whole, so ".nomedia" becomes
                // ".nomedia_1" rather than "_1.nomedia".
                if (lastDot > 0) {
                    nameWithoutExt = finalName.substring(0, lastDot);
                    ext = finalName.substring(lastDot);
                } else {
                    nameWithoutExt = finalName;
                    ext = "";
                }
                int index = 1;
                // Probes candidate names until one is free, raising index each time.
                while (targetFile.exists()) {
                    targetFile = new File(downloadsDir, nameWithoutExt + "_" + index + ext);
                    index++;
                }
            }

            // 复制文件
            try (java.io.InputStream in = new java.io.FileInputStream(sourceFile);
                 java.io.OutputStream out = new java.io.FileOutputStream(targetFile)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }

            // 通知媒体扫描器
            android.media.MediaScannerConnection.scanFile(context,
                    new String[]{targetFile.getAbsolutePath()},
                    null, null);

            Log.d(TAG, "文件已保存到下载目录：" + targetFile.getAbsolutePath());
            return Uri.fromFile(targetFile).toString();

        } catch (Exception e) {
            Log.e(TAG, "保存到下载目录失败（Legacy）：" + e.getMessage());
            return null;
        }
    }

    /**
     * 保存文件到 Documents（Android 9 及以下）
     */
    private String saveToDocumentsLegacy(String sourcePath, String displayName) {
        // Mirrors saveToDownloadsLegacy for the public Documents folder, including the
        // numeric-suffix rule for name clashes.
        try {
            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                Log.e(TAG, "源文件不存在：" + sourcePath);
                return null;
            }

            String finalName = (displayName != null) ? displayName : sourceFile.getName();
            File docsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            // Best effort, as in the Downloads variant: a folder that still does not exist makes
            // the copy throw, and the method returns null.
            if (!docsDir.exists()) {
                docsDir.mkdirs();
            }

            File targetFile = new File(docsDir, finalName);
            // Same suffixing as for Downloads, e.g. "a.txt" then "a_1.txt"; a leading-dot name
            // keeps its dot.
            if (targetFile.exists()) {
                String nameWithoutExt;
                String ext;
                int lastDot = finalName.lastIndexOf('.');
                if (lastDot > 0) {
                    nameWithoutExt = finalName.substring(0, lastDot);
                    ext = finalName.substring(lastDot);
                } else {
                    nameWithoutExt = finalName;
                    ext = "";
                }
                int index = 1;
                while (targetFile.exists()) {
                    targetFile = new File(docsDir, nameWithoutExt + "_" + index + ext);
                    index++;
                }
            }

            try (java.io.InputStream in = new java.io.FileInputStream(sourceFile);
                 java.io.OutputStream out = new java.io.FileOutputStream(targetFile)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }

            // Scanning registers the new file with the media index so the MediaStore listing on
            // newer systems can find it.
            android.media.MediaScannerConnection.scanFile(context,
                    new String[]{targetFile.getAbsolutePath()},
                    null, null);

            Log.d(TAG, "文件已保存到文档目录：" + targetFile.getAbsolutePath());
            return Uri.fromFile(targetFile).toString();

        } catch (Exception e) {
            Log.e(TAG, "保存到文档目录失败（Legacy）：" + e.getMessage());
            return null;
        }
    }

    /**
     * 获取 Downloads 文件夹文件列表（Android 10+）
     */
    private NativeArray getDownloadsFromMediaStore() {
        // Repeats the caller's version check, so a direct call on an older version still falls
        // back to the file listing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                NativeArray downloads = new NativeArray(0);
                Uri collection = android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                String[] projection = {
                        android.provider.MediaStore.Downloads._ID,
                        android.provider.MediaStore.Downloads.DISPLAY_NAME,
                        android.provider.MediaStore.Downloads.SIZE,
                        android.provider.MediaStore.Downloads.DATE_ADDED
                };

                // No sort order is given, so rows come in the provider's default order. Entries
                // also carry no path key, unlike the legacy listing.
                try (Cursor cursor = context.getContentResolver().query(collection, projection, null, null, null)) {
                    if (cursor != null) {
                        int idCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Downloads._ID);
                        int nameCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Downloads.DISPLAY_NAME);
                        int sizeCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Downloads.SIZE);
                        int dateCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Downloads.DATE_ADDED);

                        int index = 0;
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idCol);
                            String name = cursor.getString(nameCol);
                            long size = cursor.getLong(sizeCol);
                            long date = cursor.getLong(dateCol);

                            NativeObject file = new NativeObject();
                            file.put("id", file, id);
                            file.put("name", file, name);
                            file.put("uri", file, Uri.withAppendedPath(collection, String.valueOf(id)).toString());
                            file.put("size", file, size);
                            file.put("date", file, date);
                            downloads.put(index++, downloads, file);
                        }
                        // The return sits inside the cursor block, so a null cursor falls through
                        // to the legacy listing below.
                        return downloads;
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing column, switches to listing the folder directly.
                // Rows gathered before the failure are discarded because the array lives inside
                // the try.
                Log.w(TAG, "MediaStore.Downloads 不可用，降级使用文件系统方式：" + e.getMessage());
                return getDownloadsLegacy();
            }
        }
        return getDownloadsLegacy();
    }

    /**
     * 获取 Downloads 文件夹文件列表（Android 9 及以下）
     */
    private NativeArray getDownloadsLegacy() {
        // Lists only regular files at the top level of Downloads. Subfolders are skipped and not
        // descended into, and the order is whatever listFiles returns.
        NativeArray downloads = new NativeArray(0);
        try {
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (downloadsDir != null && downloadsDir.exists()) {
                File[] files = downloadsDir.listFiles();
                if (files != null) {
                    int index = 0;
                    for (File file : files) {
                        if (file.isFile()) {
                            NativeObject obj = new NativeObject();
                            obj.put("name", obj, file.getName());
                            obj.put("path", obj, file.getAbsolutePath());
                            obj.put("uri", obj, Uri.fromFile(file).toString());
                            obj.put("size", obj, file.length());
                            // lastModified is in milliseconds; dividing by 1000 gives seconds, the
                            // same unit as DATE_ADDED in the MediaStore listing.
                            obj.put("date", obj, file.lastModified() / 1000);
                            downloads.put(index++, downloads, obj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取下载文件列表失败（Legacy）：" + e.getMessage());
        }
        return downloads;
    }

    /**
     * 获取 Documents 文件夹文件列表（Android 10+）
     * <p>
     * 使用 MediaStore.Files API 查询 Documents 目录下的所有文件
     */
    private NativeArray getDocumentsFromMediaStore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                NativeArray documents = new NativeArray(0);
                // The Files collection spans every media type, so the selection below narrows it.
                Uri collection = android.provider.MediaStore.Files.getContentUri("external");
                String[] projection = {
                        android.provider.MediaStore.Files.FileColumns._ID,
                        android.provider.MediaStore.Files.FileColumns.DISPLAY_NAME,
                        android.provider.MediaStore.Files.FileColumns.SIZE,
                        android.provider.MediaStore.Files.FileColumns.DATE_ADDED,
                        android.provider.MediaStore.Files.FileColumns.MIME_TYPE
                };

                // 查询 Documents 目录下的文件（通过 RELATIVE_PATH 过滤）
                String selection = android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE +
                        "=? AND " + android.provider.MediaStore.Files.FileColumns.RELATIVE_PATH +
                        " LIKE ?";
                // MEDIA_TYPE_NONE drops image, video and audio rows, keeping the plain files that
                // copyMediaFile marks that way. The LIKE pattern matches any relative path
                // containing "Documents", including nested ones such as "Documents/Reports/".
                String[] selectionArgs = {
                        String.valueOf(android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_NONE),
                        "%Documents%"
                };

                try (Cursor cursor = context.getContentResolver().query(collection, projection,
                        selection, selectionArgs, android.provider.MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
                    if (cursor != null) {
                        int idCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns._ID);
                        int nameCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.DISPLAY_NAME);
                        int sizeCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.SIZE);
                        int dateCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.DATE_ADDED);
                        int mimeCol = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.MIME_TYPE);

                        int index = 0;
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idCol);
                            String name = cursor.getString(nameCol);
                            long size = cursor.getLong(sizeCol);
                            long date = cursor.getLong(dateCol);
                            String mimeType = cursor.getString(mimeCol);

                            NativeObject doc = new NativeObject();
                            doc.put("id", doc, id);
                            doc.put("name", doc, name);
                            doc.put("uri", doc, Uri.withAppendedPath(collection, String.valueOf(id)).toString());
                            doc.put("size", doc, size);
                            doc.put("date", doc, date);
                            doc.put("mimeType", doc, mimeType);
                            documents.put(index++, documents, doc);
                        }
                        // As in the Downloads variant, a null cursor skips this return and falls
                        // back to the file listing.
                        return documents;
                    }
                }
            } catch (Exception e) {
                // Any failure switches to listing the folder directly, and partial results are
                // discarded.
                Log.w(TAG, "MediaStore.Files 不可用，降级使用文件系统方式：" + e.getMessage());
                return getDocumentsLegacy();
            }
        }
        return getDocumentsLegacy();
    }

    /**
     * 获取 Documents 文件夹文件列表（Android 9 及以下）
     */
    private NativeArray getDocumentsLegacy() {
        // Same shape as getDownloadsLegacy: top-level regular files only, times in seconds, and no
        // id or mimeType key.
        NativeArray documents = new NativeArray(0);
        try {
            File docsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if (docsDir != null && docsDir.exists()) {
                File[] files = docsDir.listFiles();
                if (files != null) {
                    int index = 0;
                    for (File file : files) {
                        if (file.isFile()) {
                            NativeObject obj = new NativeObject();
                            obj.put("name", obj, file.getName());
                            obj.put("path", obj, file.getAbsolutePath());
                            obj.put("uri", obj, Uri.fromFile(file).toString());
                            obj.put("size", obj, file.length());
                            obj.put("date", obj, file.lastModified() / 1000);
                            documents.put(index++, documents, obj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取文档文件列表失败（Legacy）：" + e.getMessage());
        }
        return documents;
    }

    /**
     * 根据文件扩展名、媒体类型解析 MIME 类型
     *
     * @param fileName 文件名（含扩展名）
     * @param mediaType 媒体类型：image, video, audio, document, download
     * @return MIME 类型字符串
     */
    private String getMimeType(String fileName, String mediaType) {
        // Takes the text after the last dot and lowercases it: "Clip.MP4" gives "mp4". With no
        // dot, lastIndexOf is -1, so the whole name is used, e.g. "notes" becomes "notes", and
        // falls to the default of its group.
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        String mimeType;

        if ("image".equals(mediaType)) {
            mimeType = switch (ext) {
                case "jpg", "jpeg" -> "image/jpeg";
                case "png" -> "image/png";
                case "gif" -> "image/gif";
                case "webp" -> "image/webp";
                default -> "image/*";
            };
        } else if ("video".equals(mediaType)) {
            mimeType = switch (ext) {
                case "mp4" -> "video/mp4";
                case "avi" -> "video/x-msvideo";
                case "mov" -> "video/quicktime";
                default -> "video/*";
            };
        } else if ("audio".equals(mediaType)) {
            mimeType = switch (ext) {
                case "mp3" -> "audio/mpeg";
                case "wav" -> "audio/wav";
                case "flac" -> "audio/flac";
                default -> "audio/*";
            };
        } else if ("document".equals(mediaType) || "download".equals(mediaType)) {
            // Documents and downloads share one table of common office, archive, text and package
            // types, with application/octet-stream for anything else.
            mimeType = switch (ext) {
                case "pdf" -> "application/pdf";
                case "doc" -> "application/msword";
                case "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                case "xls" -> "application/vnd.ms-excel";
                case "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                case "ppt" -> "application/vnd.ms-powerpoint";
                case "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                case "zip" -> "application/zip";
                case "rar" -> "application/x-rar-compressed";
                case "txt" -> "text/plain";
                case "apk" -> "application/vnd.android.package-archive";
                default -> "application/octet-stream";
            };
        } else {
            // An unrecognised media type string gets the generic binary type whatever the
            // extension.
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * 根据媒体类型获取媒体库 URI
     */
    private Uri getCollectionUri(String mediaType) {
        // Collections for documents and downloads exist only from Android 10, so those cases yield
        // null earlier. A null result makes copyMediaFile return null before inserting.
        return switch (mediaType) {
            case "image" -> android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case "video" -> android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case "audio" -> android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            case "download" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    yield android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                }
                yield null;
            }
            case "document" -> {
                // Android 10+ 使用 MediaStore.Files API 来保存任意类型的文档
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    yield android.provider.MediaStore.Files.getContentUri("external");
                }
                yield null;
            }
            default -> null;
        };
    }

    /**
     * 获取默认存储路径
     */
    private String getDefaultPath(String mediaType) {
        // Gives the top-level public folder used as RELATIVE_PATH when copyMediaFile receives no
        // directory. Unknown types land in Documents.
        return switch (mediaType) {
            case "image" -> Environment.DIRECTORY_PICTURES;
            case "video" -> Environment.DIRECTORY_MOVIES;
            case "audio" -> Environment.DIRECTORY_MUSIC;
            case "download" -> Environment.DIRECTORY_DOWNLOADS;
            case "document" -> Environment.DIRECTORY_DOCUMENTS;
            default -> Environment.DIRECTORY_DOCUMENTS;
        };
    }

    /**
     * 解析 MIME 类型
     * <p>
     * 从文件路径的扩展名解析 MIME 类型，无法识别时默认为 image/jpeg。
     *
     * @param sourcePath 源文件路径
     * @return MIME 类型字符串（如 "image/png"、"image/jpeg"）
     */
    private String resolveMimeType(String sourcePath) {
        // 优先从 Android MimeTypeMap 获取
        String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(sourcePath);
        // When MimeTypeMap yields no extension, the text after the last dot is tried instead,
        // provided the dot is not the final character.
        if (ext == null || ext.isEmpty()) {
            int dot = sourcePath.lastIndexOf('.');
            if (dot >= 0 && dot < sourcePath.length() - 1) {
                ext = sourcePath.substring(dot + 1);
            }
        }
        if (ext != null && !ext.isEmpty()) {
            android.webkit.MimeTypeMap mtm = android.webkit.MimeTypeMap.getSingleton();
            String mime = mtm.getMimeTypeFromExtension(ext.toLowerCase());
            // Extensions are lowercased before lookup, so "PNG" and "png" map to the same type.
            if (mime != null) return mime;
        }
        // No extension, or one MimeTypeMap does not know, falls back to image/jpeg, so this method
        // never returns null.
        return "image/jpeg";
    }

    /**
     * 解析文件显示名称
     * <p>
     * 若最终文件名不含扩展名，根据 mimeType 推断并追加。
     *
     * @param displayName 输入的显示名称（可为 null）
     * @param defaultName 源文件名（displayName 为空时使用）
     * @param mimeType MIME 类型字符串
     * @return 最终带扩展名的文件名
     */
    private String resolveFileName(String displayName, String defaultName, String mimeType) {
        // A null or whitespace-only displayName falls back to the source name. Any dot in the
        // result counts as an extension, so "v1.2" is returned unchanged.
        String name = (displayName != null && !displayName.trim().isEmpty()) ? displayName : defaultName;
        // 若已含扩展名则直接返回
        if (name.contains(".")) return name;
        // 根据 mimeType 追加扩展名
        String ext = (mimeType != null) ? android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : null;
        // getExtensionFromMimeType returns null for a type it does not know, and jpg is then used,
        // e.g. "scan" becomes "scan.jpg".
        if (ext == null || ext.isEmpty()) ext = "jpg";
        return name + "." + ext;
    }
}
