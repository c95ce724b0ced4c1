package com.cytaza.android2.utils;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.util.Pair;

import com.google.common.io.Files;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * FILE_SIZE_UNITS is read from string resources when the class loads, so MainApplication must be
 * able to supply resource strings before first use.
 */
@Singleton
public class FileUtils {
    /**
     * Order matters: the decomposed form is tried before the composed one.
     */
    private static final Normalizer.Form[] UNICODE_NORMALIZATION_FORMS =
            new Normalizer.Form[]{Normalizer.Form.NFD, Normalizer.Form.NFC};
    /**
     * Indexed by power of 1024 in getReadableFileSize, from 0 for bytes to 4 for terabytes.
     */
    private static final String[] FILE_SIZE_UNITS = new String[]{
            MainApplication.getResourceString(R.string.fileSizeUnitBytes),
            MainApplication.getResourceString(R.string.fileSizeUnitKilobytes),
            MainApplication.getResourceString(R.string.fileSizeUnitMegabytes),
            MainApplication.getResourceString(R.string.fileSizeUnitGigabytes),
            MainApplication.getResourceString(R.string.fileSizeUnitTerabytes)};


    @Inject
    public FileUtils() {

    }

    /**
     * Deletes a file or tree and returns the bytes freed. With a filter, only accepted plain files
     * are removed and every directory is kept. Without one, everything goes, including
     * fileOrDirectory itself. A null root throws NullPointerException.
     */
    public long recursiveDelete(File fileOrDirectory, FileFilter filter) {
        if (fileOrDirectory == null) {
            throw new NullPointerException();
        }

        long bytesDeleted = 0;
        try {
            if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                if (files != null) {
                    for (File child : files) {
                        // Checked before each child, so an interrupted thread stops between
                        // entries and the partial count is returned. isInterrupted leaves the flag
                        // set for the caller.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("recursiveDelete is interrupted");
                        }

                        bytesDeleted += recursiveDelete(child, filter);
                    }
                }

                if (filter == null) {
                    // Runs after the children are gone, since a non-empty directory cannot be
                    // removed.
                    deleteFile(fileOrDirectory); // Delete directory itself
                }
            } else {
                if (filter == null || filter.accept(fileOrDirectory)) {
                    // Length is read while the file still exists.
                    long length = fileOrDirectory.length();
                    bytesDeleted += length;

                    if (!deleteFile(fileOrDirectory)) {
                        bytesDeleted -= length;
                    }
                }
            }
        } catch (InterruptedException e) {
        }

        return bytesDeleted;
    }

    /**
     * Renames to the path plus the current millis, e.g. "a.txt" to "a.txt123", then deletes that.
     * Returns false for null, a failed rename or a failed delete.
     */
    boolean deleteFile(File file) {
        boolean deleted = false;

        if (file != null) {
            File renamed = new File(file.getAbsolutePath() + System.currentTimeMillis());
            if (file.renameTo(renamed)) {
                deleted = renamed.delete();
            }
        }

        return deleted;
    }

    public File createFile(String pathname) {
        return new File(pathname);
    }

    public File createFile(File dir, String name) {
        return new File(dir, name);
    }

    /**
     * Joins as a string, so path may hold several separator-joined segments. dir must not be null.
     */
    public File appendPathToFile(File dir, String path) {
        return createFile(dir.getAbsolutePath() + File.separatorChar + path);
    }

    public boolean pathExists(String path) {
        return new File(path).exists();
    }

    /**
     * Returns the path unchanged if it exists. Otherwise it tries NFD then NFC, skipping forms the
     * path is already in, and returns the first variant that exists, or the original.
     */
    public String normalizeUnicodeInFilePath(String path) {
        if (pathExists(path)) {
            return path;
        }
        for (Normalizer.Form form : UNICODE_NORMALIZATION_FORMS) {
            if (!Normalizer.isNormalized(path, form)) {
                String normalizedPath = Normalizer.normalize(path, form);
                if (pathExists(normalizedPath)) {
                    return normalizedPath;
                }
            }
        }
        return path;
    }

    /**
     * Recursively calculates the size of a directory.
     *
     * @param dir Directory to calculate the size of
     * @return Directory size in bytes
     */
    public long getDirectorySize(File dir) {
        // A missing directory or an unreadable listing counts as 0. Directory entries add nothing
        // themselves; only file lengths are summed.
        long result = 0;
        if (dir.exists()) {
            File[] fileList = dir.listFiles();

            if (null != fileList) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        result += getDirectorySize(fileList[i]);
                    } else {
                        result += fileList[i].length();
                    }
                }
            }
        }
        return result;
    }


    /**
     * Should never return null.
     *
     * @return A pair of number string with the rounded up file size and a string suffix like "Kb", "Mb" etc.
     */
    public Pair<String, String> getReadableFileSize(long size) {
        // Zero and negative sizes give "0" with an empty unit. This also keeps log10 away from
        // non-positive input.
        if (size <= 0) {
            return new Pair<>("0", "");
        }
        // digitGroups is floor(log base 1024 of size). For example, 1,500,000 gives 2, and
        // 1,500,000 / 1024² ≈ 1.43 formats as "1.4" with the megabytes unit. FILE_SIZE_UNITS
        // covers groups 0 to 4, i.e. sizes below 1024^5 bytes.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");

        return new Pair<>(decimalFormat.format(size / Math.pow(1024, digitGroups)),
                FILE_SIZE_UNITS[digitGroups]);
    }

    /**
     * Checks whether a file can be written, based on the state of the storage it lives on.
     *
     * @param absoluteFile The file to check. May be null.
     * @return true if the storage is mounted, or its state is unknown and {@link File#canWrite()}
     * returns true
     * @see {@link EnvironmentCompat#getStorageState(File)}
     */
    public boolean canWriteCompat(File absoluteFile) {
        if (absoluteFile != null) {
            String state = EnvironmentCompat.getStorageState(absoluteFile);
            if (Environment.MEDIA_MOUNTED.equals(state)
                    || (Environment.MEDIA_UNKNOWN.equals(state) && absoluteFile.canWrite())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Constructs a File path from a base directory and a list of segments (any of which may
     * also be a file path, not just a file name or subdirectory).
     *
     * @param base     The base directory. May be null
     * @param segments The list of segments. Must not be null.
     * @return A File pointing to the path given by combining the base, if provided, and segments
     */
    public File buildPath(File base, String... segments) {
        // A null base makes the first segment the start of the path. With no segments the base is
        // returned as is, possibly null.
        File cur = base;
        for (String segment : segments) {
            if (cur == null) {
                cur = new File(segment);
            } else {
                cur = new File(cur, segment);
            }
        }
        return cur;
    }

    /**
     * Ensures that the passed directory exists by attempting to create it if it doesn't.
     *
     * @param directory Directory that you want to ensure exists
     * @return Passed directory if it already exists; null if creation was unsuccessful; otherwise, a
     * handle to the created directory
     */
    public File ensureDirExists(File directory) {
        // The second exists() covers the directory being created by someone else between the first
        // check and mkdirs.
        if (!directory.exists() && !directory.mkdirs() && !directory.exists()) {
            DpsLog.v(DpsLogCategory.UTILS, "Failed to ensure existence of directory: %s",
                    directory);
            directory = null;
        }
        return directory;
    }

    public String readFirstLine(File file, Charset charset) throws IOException {
        return Files.readFirstLine(file, charset);
    }

    public void write(byte[] from, File to) throws IOException {
        Files.write(from, to);
    }

    public void touch(File file) throws IOException {
        Files.touch(file);
    }

    /**
     * Get the remaining space on the SD card in bytes.
     *
     * @return the remaining space on the SD card in bytes.
     */
    public long getAvailableSpaceOnSdCard() {
        // Measures the primary external storage directory from Environment.
        // StatFs.getAvailableBytes needs API level 18.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long bytesAvailable = stat.getAvailableBytes();
        return bytesAvailable;
    }

    /**
     * Copies the contents of <code>src</code> to <code>dst</code> using
     * {@link FileChannel}. If <code>dst</code> doesn't exist, it is created.
     *
     * @param src
     * @param dst
     * @throws IOException
     */
    public void copy(File src, File dst) throws IOException {
        // Both channels are closed in finally, so a failure opening dst still closes src.
        // FileOutputStream creates or truncates dst.
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }
}
