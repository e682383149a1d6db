/*
 * Reads and writes files under a jalvenex folder at the root of external storage, each method
 * building its own path from Environment and most of them first checking that the storage is
 * mounted. The dir-based methods work in a subfolder named by dir, while saveWealtherId,
 * saveReadWealther and readWealtherId share one filename.txt placed directly inside jalvenex: the
 * first appends to it, the second overwrites it and the third reads it back. Text is written with
 * String.getBytes and read back with the platform default charset. Most failures are caught inside
 * each method and end as a printed stack trace or as a null, false or empty result.
 */
package com.jalvenex.tool;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/*
 * 文件工具类，主要用于文件读写
 */
public class FileUtils {

    private static String TAG = "FileUtils";

    /**
     * 
     * <p>
     * Description: 保存图片
     * </p>
     * @param dir
     *            文件夹名称
     * @param str_url
     *            图片的路径
     * @param filename_img
     *            文件的名称
     */
    public static void externSaveImg(String dir, String str_url,
            String filename_img) {
        // Downloads str_url into the app folder under external storage, in dir/filename_img. Any
        // failure, such as a bad URL, a timeout or an I/O error, is only printed, so callers
        // cannot tell success from failure; a download that breaks off leaves no file behind.
        FileOutputStream fos = null;
        InputStream is = null;
        File file = null;
        try {
            // Without mounted external storage nothing is downloaded and the call only writes a
            // log line.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // For dir "pics" this yields <external root>/jalvenex/pics; each method repeats
                // the same concatenation, so changing the base folder means changing every copy of
                // it.
                String sdBasePath = Environment.getExternalStorageDirectory()
                        .getAbsoluteFile()
                        + File.separator
                        + "jalvenex"
                        + File.separator + dir;
                CNTrace.d("sdk存在");
                File DirectoryPath = new File(sdBasePath);
                if (!DirectoryPath.exists()) {
                    // mkdirs also creates jalvenex itself when it is absent; its boolean result is
                    // ignored, so a failure here only surfaces when the output stream is opened.
                    DirectoryPath.mkdirs();
                }
                file = new File(sdBasePath, filename_img);
                CNTrace.d(str_url);
                URL url_img = new URL(str_url);
                URLConnection conn = url_img.openConnection();
                // Limits only the connect phase, to 5000 ms; reading the body uses the
                // connection's default read timeout.
                conn.setConnectTimeout(5 * 1000);
                CNTrace.d(str_url);
                is = conn.getInputStream();
                CNTrace.d(str_url);
                // 定义输出流
                fos = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1, logging each chunk's size, so
                // the file grows as chunks arrive.
                byte buf[] = new byte[1024];
                int length = 0;
                while ((length = is.read(buf)) != -1) {
                    CNTrace.d(length + "");
                    fos.write(buf, 0, length);
                }

            } else {
                CNTrace.d("sdk不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // fos is non-null only once the target file has been opened, so a failure while
            // connecting leaves any older file of that name in place.
            if (fos != null) {
                file.delete(); // a partial picture
            }
        } finally {

            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * <p>
     * Description: 储存内容，已存在的文件会被覆盖
     * </p>
     * @param dir
     *            文件夹名称
     * @param filename
     *            文件的名称
     * @param content
     *            要写入的内容
     */
    public static void externalSaveFile(String dir, String filename,
            String content) {
        FileOutputStream fos = null;
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String sdBasePath = Environment.getExternalStorageDirectory()
                        .getAbsoluteFile()
                        + File.separator
                        + "jalvenex"
                        + File.separator + dir;
                File DirectoryPath = new File(sdBasePath);
                if (!DirectoryPath.exists()) {
                    DirectoryPath.mkdirs();
                }
                File file = new File(sdBasePath, filename);
                // Removing the old file and then opening a non-appending stream means the file
                // ends up holding exactly the bytes of content.
                if (file.exists()) {
                    file.delete();
                }
                fos = new FileOutputStream(file);
                // getBytes uses the platform default charset, the same one externalReadFile
                // decodes with.
                fos.write(content.getBytes());
            } else {
                CNTrace.d("sdk不存在");
            }
        } catch (Exception e) {
            // A null content throws after the stream is already open, which leaves an empty file
            // where the old one was.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * <p>
     * Description:读取文件夹中的内容
     * </p>
     * @param dir
     *            文件夹名称
     * @param filename
     *            文件的名称
     * @return 文件内容，文件不存在或读取失败时为 null
     */
    public static String externalReadFile(String dir, String filename) {
        // Stays null when storage is not mounted or a read fails; exceptions reaching the catch
        // below are dropped without any log.
        String str = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String sdBasePath = Environment.getExternalStorageDirectory()
                        .getAbsoluteFile()
                        + File.separator
                        + "jalvenex"
                        + File.separator + dir;
                File file = new File(sdBasePath, filename);
                if (file.exists()) {
                    is = new FileInputStream(file);
                } else {
                    // Returning from inside try still runs finally, where is and bos are both
                    // null, so nothing is closed.
                    return null;
                }
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                // Decodes with the platform default charset; an existing empty file gives ""
                // rather than null, which tells it apart from a missing file.
                str = bos.toString();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (is != null)
                    is.close();
                if (bos != null)
                    bos.close();
            } catch (Exception el) {
                el.printStackTrace();
            }
        }
        return str;

    }

    /**
     * 
     * <p>
     * Description: 读取内容的时候是否存在文件
     * </p>
     * @param dir
     *            文件夹名称
     * @param filename
     *            文件的名称
     * @return
     */
    public static boolean externalExitsFile(String dir, String filename) {
        // Starts false, so an exception before the check also reports the file as absent.
        boolean result = false;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String sdBasePath = Environment.getExternalStorageDirectory()
                        .getAbsoluteFile()
                        + File.separator
                        + "jalvenex"
                        + File.separator + dir;
                // exists is also true for a directory, so a folder named filename counts as
                // present.
                File file = new File(sdBasePath, filename);
                if (file.exists()) {
                    result = true;
                }

            } else {
                // Unmounted storage returns false directly, the same answer as for a missing file.
                return false;
            }
        } catch (Exception e) {
            try {
                if (is != null)
                    is.close();
                if (bos != null)
                    bos.close();
            } catch (Exception el) {
                el.printStackTrace();
            }
        }
        return result;

    }

    /**
     * Deletes every file saved under dir; nothing happens when the folder is absent.
     */
    public static void externalDeleteFiles(String dir) {
        // This method does not check the mount state; listFiles returns null when the folder is
        // absent, is not a directory or cannot be listed.
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                + File.separator + "jalvenex" + File.separator + dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct entries are removed; File.delete fails on a non-empty subfolder and
                // each boolean result is ignored, so some entries may remain.
                file.delete();
            }
        }
    }

    /**
     * Does the same lookup and copy as externalReadFile but returns the raw bytes; null means
     * unmounted storage, a missing file or a dropped read error, and an empty file yields a
     * zero-length array.
     */
    public static byte[] externalReadImg(String dir, String filename) {
        byte[] bytes = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String sdBasePath = Environment.getExternalStorageDirectory()
                        .getAbsoluteFile()
                        + File.separator
                        + "jalvenex"
                        + File.separator + dir;
                File file = new File(sdBasePath, filename);
                if (file.exists()) {
                    is = new FileInputStream(file);
                } else {
                    return null;
                }
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bytes = bos.toByteArray();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (is != null)
                    is.close();
                if (bos != null)
                    bos.close();
            } catch (Exception el) {
                el.printStackTrace();
            }
        }
        return bytes;

    }

    /**
     * Appends content to jalvenex/<filename>.txt, which sits directly in the base folder rather
     * than in a subfolder; readWealtherId reads this file back.
     */
    public static void saveWealtherId(Context context, String filename,
            String content) {
        FileOutputStream fos = null;
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // For filename "city" the target is <external root>/jalvenex/city.txt.
                String sdBasePath = Environment.getExternalStorageDirectory()
                        .getAbsoluteFile()
                        + File.separator
                        + "jalvenex"
                        + File.separator + filename + ".txt";
                File ff = new File(Environment.getExternalStorageDirectory()
                        .getAbsoluteFile()
                        + File.separator
                        + "jalvenex" + File.separator);
                // Only jalvenex has to exist because the file sits directly inside it.
                if (!ff.exists()) {
                    ff.mkdirs();
                }
                File file = new File(sdBasePath);
                // 追加写入
                fos = new FileOutputStream(file, true);

                // Nothing separates appended entries: calling with "a" and then "b" leaves "ab",
                // and readWealtherId returns that joined text.
                fos.write(content.getBytes());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites jalvenex/<filename>.txt with content, replacing anything saveWealtherId appended;
     * it creates no folder, so when jalvenex is absent, opening the stream fails and only a stack
     * trace is printed.
     */
    public static void saveReadWealther(Context context, String filename,
            String content) {
        FileOutputStream fos = null;
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String sdBasePath = Environment.getExternalStorageDirectory()
                        .getAbsoluteFile()
                        + File.separator
                        + "jalvenex"
                        + File.separator + filename + ".txt";
                File file = new File(sdBasePath);
                fos = new FileOutputStream(file);

                fos.write(content.getBytes());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
            }
        }
    }

    /*
     * 读取文件内容
     */
    public static String readWealtherId(Context context, String filename) {
        // Collects the file's lines into str; unmounted storage or a missing file leaves str
        // empty, so the method returns "" rather than null.
        BufferedReader brd = null;
        FileReader is = null;
        StringBuffer str = new StringBuffer();
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String sdBasePath = Environment.getExternalStorageDirectory()
                        .getAbsoluteFile()
                        + File.separator
                        + "jalvenex"
                        + File.separator + filename + ".txt";
                File file = new File(sdBasePath);
                is = new FileReader(file);
                brd = new BufferedReader(is);

                String tempstr = "";
                // readLine drops line terminators and the lines are appended back to back, so
                // "12\n34" on disk comes back as "1234".
                while ((tempstr = brd.readLine()) != null) {
                    str.append(tempstr);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the FileReader releases the file handle that the BufferedReader wraps.
                if (is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str.toString();
    }

}
