/*
 * Keeps app-wide state in static fields (device id, derived hash keys, feature address,
 * coordinates) beside small helpers: UTF-8 file write and read by path, appending lines to a
 * statistics file on external storage, MD5 hex hashing, and fetching a URL's body as text. Read
 * and fetch failures are caught and return an empty string, so "" stands both for a missing file
 * and for an empty one.
 */
package com.veltabex.inquirer;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Global
{
    /**
     * password and articlePassword start empty and are filled by GenerateHashKey and
     * GenerateArticleHashKey; NewsActivity sends the device id and password as query values.
     */
    public static String androidId = "";
    public static String password = "";
    public static String articlePassword = "";
    public static String url = "http://mobile-news.example/inqsnap/v3/feature";
    public static String latitude = "0";
    public static String longitude = "0";

    public static void WriteFile(String data, String path)
    {
        WriteFile(data, path, false);
    }

    private static void WriteFile(String data, String path, boolean append)
    {
        try {
            File file = new File(path);
            // mkdirs creates missing parent folders, so the first write into the app folder
            // succeeds; append chooses between overwriting the file and adding to its end.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file, append);
            out.write(data.getBytes("UTF-8"));
            out.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String ReadFile(String path)
    {
        try {
            // Any IOException, including a missing file, becomes "", which NewsActivity relies on
            // to treat an unwritten tutorial flag as not yet seen.
            return ReadStream(new FileInputStream(path));
        }
        catch (IOException e) {
            return "";
        }
    }

    private static String ReadStream(InputStream in) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until read reports end of stream, then decodes the whole
        // buffer once, so a multi-byte UTF-8 character split across two chunks is still decoded
        // whole.
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }

    public static void DeleteFile(String path)
    {
        new File(path).delete();
    }

    public static String GetTimeStamp()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static void UpdateStatistics(String line)
    {
        // Each call appends exactly one newline-terminated line to statistics.txt; the tests split
        // that file on newlines and match comma-separated fields.
        WriteFile(line + "\n", Environment.getExternalStorageDirectory().getAbsolutePath() + "/inquirer/statistics.txt", true);
    }

    public static void GenerateHashKey(String s)
    {
        password = GetMd5Hash(s);
    }

    public static void GenerateArticleHashKey(String s)
    {
        articlePassword = GetMd5Hash(s);
    }

    public static String GetMd5Hash(String s)
    {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // Signum 1 makes BigInteger read the digest as positive, and %032x pads with leading
            // zeros, so the result is always 32 hex digits; a digest whose first byte is 0x0f
            // starts with "0f", not "f".
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (NoSuchAlgorithmException | IOException e) {
            // MD5 and UTF-8 must be present on every Java platform, so this path is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    public static String GetUrl(String url)
    {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // disconnect runs in finally whether reading succeeds or throws; an HTTP error
                // status makes getInputStream throw, and that ends as "".
                return ReadStream(connection.getInputStream());
            }
            finally {
                connection.disconnect();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
