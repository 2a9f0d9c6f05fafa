package com.ixvano.splashon_site.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class Utils {

    private static final Random sRandom = new Random();

    /**
     * ["3", "8"] with "," gives "3,8".
     */
    public static String join(ArrayList<String> list, String separator) {
        return TextUtils.join(separator, list);
    }

    /**
     * "a,b" gives [a, b]; an empty string gives an empty list.
     */
    public static ArrayList<String> commaSeparatedStringToArrayList(String str) {
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(str.split(",")));
    }

    /**
     * Deletes the files in dir last modified more than maxAgeMillis ago.
     */
    public static void deleteFilesInDirectory(File dir, long maxAgeMillis) {
        File[] files = dir.listFiles();
        if (files == null) return;
        long oldest = System.currentTimeMillis() - maxAgeMillis;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }

    /**
     * The file's bytes as Base64 text, or null when it can't be read.
     */
    public static String base64Encode(File file) {
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randInt(int min, int max) {
        return min + sRandom.nextInt(max - min + 1);
    }
}
