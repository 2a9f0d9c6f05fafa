package com.ixvano.splashon_site.utils;

import android.text.TextUtils;

import com.ixvano.splashon_site.data.model.Field;
import com.ixvano.splashon_site.data.model.GuestDetails;

import java.io.File;
import java.util.ArrayList;

public class GuestRegisterHelper {

    /**
     * Base64 encoding for file fields in GuestDetails.
     * The original file paths are added to sentFiles.
     */
    public static void base64EncodeGuestDetailsFiles(ArrayList<Field> eventFields, GuestDetails
        guestDetails, ArrayList<String> sentFiles) {
        // Each tag must name a public field of GuestDetails, because getField finds only public
        // members. The first missing tag stops the loop, and later tags stay unencoded.
        ArrayList<String> fileTags = getFieldsFromFileType(eventFields);

        Class<?> c = guestDetails.getClass();

        try {
            for(String fileTag : fileTags) {
                java.lang.reflect.Field f = c.getField(fileTag);
                String fileName = (String) f.get(guestDetails);

                if (!TextUtils.isEmpty(fileName)) {
                    // The path is recorded before encoding, so a file that is missing or empty is
                    // still listed while its field becomes null.
                    sentFiles.add(fileName);
                    f.set(guestDetails, base64EncodeFile(fileName));
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the file field to NULL for each non-empty guestDetails file field
     */
    public static void nullGuestDetailsFiles(ArrayList<Field> eventFields,
        GuestDetails guestDetails) {

        ArrayList<String> fileTags = getFieldsFromFileType(eventFields);

        Class<?> c = guestDetails.getClass();

        try {
            for(String fileTag : fileTags) {
                java.lang.reflect.Field f = c.getField(fileTag);
                String fileName = (String) f.get(guestDetails);

                // Null or empty fields are left unchanged.
                if (!TextUtils.isEmpty(fileName)) {
                    f.set(guestDetails, null);
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * From a list of EventFields, extract the Fields that are of type 'file' and returns
     * an ArrayList of its field.tag
     * @return an ArrayList of its field.tag
     */
    public static ArrayList<String> getFieldsFromFileType(ArrayList<Field> eventFields) {
        ArrayList<String> viewKeys = new ArrayList<String>();
        for(Field f : eventFields) {
            // Matches the type "file" exactly. A null type is skipped.
            if ("file".equals(f.type)) {
                viewKeys.add(f.tag);
            }
        }
        return viewKeys;
    }

    /**
     * Base64 encode a specific file, or null if it is missing or empty
     */
    public static String base64EncodeFile(String fileName) {
        File f = new File(fileName);
        if (f != null && f.exists() && f.length() > 0) {
            return Utils.base64Encode(f);
        }
        return null;
    }

    /**
     * Delete a file
     */
    public static void removeFile(String fileName) {
        File f = new File(fileName);
        // Only existing, non-empty files are deleted. Empty files are kept.
        if (f != null && f.exists() && f.length() > 0) {
            f.delete();
        }
    }

    /**
     * Loops through list of the files and remove them.
     */
    public static void removeFiles(ArrayList<String> files) {
        if (files != null) {
            for (String fileName : files) {
                removeFile(fileName);
            }
        }
    }
}
