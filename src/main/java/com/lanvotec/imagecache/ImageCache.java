package com.lanvotec.imagecache;

import android.graphics.Bitmap;
import android.os.Environment;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Static, process-wide cache that stores bitmaps as PNG files named "<key>.cache" under the
 * external storage directory. The in-memory list cachedFileNames mirrors the keys believed to be
 * on disk.
 */
public class ImageCache {
    static {
        // Runs when the class loads, so cacheRoot is set and the index is loaded before any public
        // method runs.
        setCacheRoot("elmetia/images");
    }

    /**
     * Cache root directory on the external storage device.
     */
    private static String cacheRoot;

    /**
     * Cache directory on the external storage device, below the cache root.
     */
    private static String cacheDir;
    private static ArrayList<String> cachedFileNames;
    /**
     * Once the index holds this many keys, saveImage evicts before adding another.
     */
    private static int maxCacheSize = 2000;

    /**
     * Change the directory used for caching images and files.
     *
     * @param root The relative path to store the images in
     */
    public static final synchronized void setCacheRoot(String root) {
        // Normalises the path to a leading and trailing slash. For example, "elmetia/images"
        // becomes "/elmetia/images/", and cacheDir becomes "/elmetia/images/image_cache/".
        if (!root.startsWith("/"))
            root = "/" + root;
        if (!root.endsWith("/"))
            root = root + "/";
        cacheRoot = root;
        cacheDir = cacheRoot + "image_cache/";

        // Rebuilds the index for the new directory, so keys from any previous root are discarded.
        loadCacheIndex();
    }

    /**
     * Load a list of all the available images into a static cache
     */
    private static final void loadCacheIndex() {
        if (cacheRoot == null) {
            return;
        }
        // A fresh, empty list is created before the storage check. The index is therefore
        // non-null, but empty, when the card is not mounted.
        cachedFileNames = new ArrayList<String>();
        String state = Environment.getExternalStorageState();
        // Must have sdcard write access, and the cache must be sdcard based
        if (!Environment.MEDIA_MOUNTED.equals(state))
            return;

        // Check the cache folder exists
        String folderPath = Environment.getExternalStorageDirectory() + cacheDir;
        File folder = new File(folderPath);
        if (!folder.exists()) {
            boolean success = folder.mkdirs();
            if (success) {
                // Folder is created successfully, so make a .nomedia file
                // So the images are not added to the media
                // gallery in the Gallery app
                try {
                    OutputStream output = new FileOutputStream(new File(folder, ".nomedia"));
                    output.close();
                } catch (Exception e) {
                }
            }
            // A directory that was just created holds no cache files, so there is nothing to
            // index.
            return;
        }

        // Add the image names to the index
        File[] images = folder.listFiles();
        // null when the folder cannot be listed (not a directory, or not readable): nothing to index
        int len = images == null ? 0 : images.length;
        for (int i = 0; i < len; i++) {
            String fileName = images[i].getName();
            if (fileName.endsWith(".cache")) {
                // Strips the ".cache" suffix, so the index holds bare keys in the same form that
                // BitmapUtil.generateKey returns.
                cachedFileNames.add(fileName.substring(0, fileName.length() - ".cache".length()));
            }
        }
    }

    /**
     * Save the image to the cache. The index is used by one thread at a time (the methods that
     * touch it are synchronized on this class).
     *
     * @param async whether the image is saved on a separate thread
     */
    public static final void cacheImage(final String url, final Bitmap bitmap, boolean async) {
        // In async mode the write runs on a new, unpooled thread, and the caller returns before
        // the file exists.
        if (async) {
            // Create separate thread to save the image
            Thread t = new Thread() {
                @Override
                public void run() {
                    saveImage(url, bitmap);
                }
            };
            t.start();
        } else {
            saveImage(url, bitmap);
        }
    }

    private static void evictOldestImages() {
        // Sorts keys oldest-first by file modification time. Pairs where either file is missing
        // compare as equal.
        Collections.sort(cachedFileNames, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFiles((String) lhs, (String) rhs);
            }

            public int compareFiles(String fileName1, String fileName2) {
                File file1 = new File(cacheFilePath(fileName1));
                File file2 = new File(cacheFilePath(fileName2));
                if (file1.exists() && file2.exists()) {
                    long diff = file1.lastModified() - file2.lastModified();
                    return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
                }
                return 0;
            }
        });
        // Removes at least 200 entries from the front of the sorted list. Past 2200 entries it
        // removes the excess over 2000; for example, 2500 entries means 500 are removed.
        int imagesToDelete = Math.max(200, cachedFileNames.size() - maxCacheSize);
        for (int i = 0; i < imagesToDelete; i++) {
            File f = new File(cacheFilePath(cachedFileNames.get(0)));
            if (f.exists()) {
                f.delete();
            }
            // The key is dropped from the index even when its file was already gone.
            cachedFileNames.remove(0);
        }

    }

    private static final synchronized void saveImage(String url, Bitmap bitmap) {
        if (cacheRoot == null) {
            return;
        }
        try {
            // Eviction happens before the duplicate check, so it can run even when this url is
            // already cached.
            if (cachedFileNames.size() >= maxCacheSize) {
                evictOldestImages();
            }
            KTLog.v("KTImageCache", "cacheImage,url->" + url);
            // Name the image file
            String key = BitmapUtil.generateKey(url);
            KTLog.v("KTImageCache", "cacheImage,fileName->" + key);
            // Check image isn't already added to our cache
            if (cachedFileNames.contains(key))
                return;

            // Check the cache folder exists
            String folderPath = Environment.getExternalStorageDirectory() + cacheDir;
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Save this image
            String filePath = folder + "/" + key + ".cache";
            FileOutputStream outputStream = new FileOutputStream(filePath);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } finally {
                outputStream.close();
            }
            // Add image to local cache, once its file is written
            cachedFileNames.add(key);
        } catch (Exception e) {
            KTLog.e("KTImageCache", "cacheImage failed, url->" + url, e);
        }
    }

    /**
     * Convert a cache key into its full file name
     */
    private static final String cacheFilePath(String key) {
        // cacheDir already ends in "/", so the path contains a double slash. That resolves to the
        // same file.
        return Environment.getExternalStorageDirectory() + cacheDir + "/" + key + ".cache";
    }

    /**
     * Check our image cache for the image
     */
    public static final synchronized Bitmap loadCachedImage(String url, int maxW, int maxH) {
        KTLog.v("KTImageCache", "loadCachedImage,url->" + url + ",maxW->" + maxW + ",maxH->" + maxH);
        if (cacheRoot == null) {
            return null;
        }
        Bitmap bitmap = null;
        String state = Environment.getExternalStorageState();
        // Must have sdcard write access, and the cache must be sdcard based
        String fileName = BitmapUtil.generateKey(url);
        KTLog.v("KTImageCache", "loadCachedImage,fileName->" + fileName);
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                // Check the external storage cache
                File f = new File(cacheFilePath(fileName));
                // The disk is the source of truth here: a missing file is dropped from the index,
                // and a found file is added to it if absent.
                if (f.exists() == false) {
                    // No longer available so remove from our local cache
                    cachedFileNames.remove(fileName);
                } else {
                    if(!cachedFileNames.contains(fileName)){
                        cachedFileNames.add(fileName);
                    }
                    // The image is decoded through BitmapUtil.optimizeBitmap within maxW and maxH.
                    // The method returns null on any failure.
                    bitmap = BitmapUtil.optimizeBitmap(f.toString(), maxW, maxH);
                }
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * Returns "" rather than null when the key is unindexed, the card is not mounted, or the file
     * is gone. Only keys already in the index are checked on disk.
     */
    public static final synchronized String getCachedImagePath(String url) {
        String key = BitmapUtil.generateKey(url);
        if (cacheRoot == null) {
            return "";
        }
        if (cachedFileNames != null && cachedFileNames.contains(key)) {
            String path = "";
            String state = Environment.getExternalStorageState();
            // Must have sdcard write access, and the cache must be sdcard based
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    File avatar = new File(Environment.getExternalStorageDirectory() + cacheDir + "/" + key + ".cache");
                    if (avatar.exists() == false) {
                        // No longer available so remove from our local cache
                        cachedFileNames.remove(key);
                    } else {
                        path = avatar.toString();
                    }
                } catch (Exception e) {
                }
            }
            return path;
        }
        return "";
    }
}
