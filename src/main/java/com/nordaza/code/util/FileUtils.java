/*
 * File helpers for the library's home directory: existence checks, recursive delete, creating the
 * home folder with its cache subfolders, copying bundled assets into it and unpacking zip
 * archives. copyAssetsModels walks the asset tree through the recursive copyAssetDir. Both the
 * asset copy and unZip stream bytes with IOUtils.copy and close streams with IOUtils.closeQuietly.
 * Failures are logged through Log.i and reported as a false result or silently, never thrown.
 */
package com.nordaza.code.util;

import android.content.res.AssetManager;

import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具
 */
public class FileUtils {

    /** True when the path names an existing, non-empty file. */
    public static boolean checkFileExists(String path) {
        if (CheckUtil.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A zero-length file counts as missing, and a directory gives false because isFile is
        // false for it.
        return file.isFile() && file.length() > 0;
    }

    public static boolean checkFileLExists(String path) {
        return checkFileExists(path);
    }

    /** Deletes a file or a whole tree, ignoring errors. */
    public static void deleteQuietlyFils(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so files go straight to delete; directories are
        // emptied first because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteQuietlyFils(child);
            }
        }
        // The delete result is ignored, so a file that cannot be removed stays in place without
        // notice.
        file.delete();
    }

    public static void deleteQuietly(File file) {
        deleteQuietlyFils(file);
    }

    /** Creates the home directory with its cache folders. */
    public static void mkHomeDir(String path) {
        File home = new File(path);
        home.mkdirs();
        // mkdirs returns false for a folder that already exists, which is harmless, so calling
        // this again is fine.
        for (String folder : AppConstants.CACHE_FOLDERS) {
            new File(home, folder).mkdirs();
        }
    }

    /** Copies the bundled "models" assets into the home directory. */
    public static void copyAssetsModels() {
        AssetManager assets = KutingshuoLibrary.getInstance().getAssets();
        copyAssetDir(assets, "models", new File(KutingshuoLibrary.getInstance().getHomeDir(), "models"));
    }

    private static void copyAssetDir(AssetManager assets, String assetPath, File target) {
        try {
            String[] names = assets.list(assetPath);
            // An empty listing is taken to mean assetPath names a single file, which is copied
            // byte for byte.
            if (CheckUtil.isEmpty(names)) {
                InputStream in = assets.open(assetPath);
                // Parent folders must exist before FileOutputStream can create the target file.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
                return;
            }
            // A directory asset becomes a directory on disk, and each child is copied recursively
            // with its asset path joined by '/'.
            target.mkdirs();
            for (String name : names) {
                copyAssetDir(assets, assetPath + "/" + name, new File(target, name));
            }
        } catch (Exception e) {
            // The catch sits inside each recursive call, so a failure stops only this subtree
            // while the caller's loop goes on with the siblings.
            Log.i("copy assets failed: " + assetPath);
        }
    }

    /**
     * Unpacks the zip into the folder; entries that would leave it are skipped. Returns false on
     * any error.
     */
    public static boolean unZip(String zipPath, String targetDir) {
        ZipInputStream zis = null;
        try {
            File dir = new File(targetDir);
            dir.mkdirs();
            // The trailing separator makes the prefix test exact, so a sibling such as /data/home2
            // does not pass as inside /data/home.
            String root = dir.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new java.io.FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Canonicalising resolves '..' segments, so an entry such as ../x resolves outside
                // root and is skipped instead of written.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry can come without a directory entry before it, so its parent folders
                // are created here.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    // Reading from zis yields only the current entry's bytes and ends at -1 when
                    // that entry ends; zis itself stays open so getNextEntry can continue.
                    IOUtils.copy(zis, os);
                } finally {
                    IOUtils.closeQuietly(os);
                }
            }
            // True even when every entry was skipped by the root check.
            return true;
        } catch (Exception e) {
            Log.i("unzip failed: " + zipPath);
            return false;
        } finally {
            // zis is still null if opening the zip failed; closeQuietly ignores null.
            IOUtils.closeQuietly(zis);
        }
    }
}
