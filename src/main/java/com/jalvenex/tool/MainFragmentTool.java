/*
 * Loads the home screen lists from cached files and decodes images at reduced size. readFile fills
 * static Configuration fields: the four home lists, the shared allList that each is appended to,
 * the head strings and four counters. The bitmap helper decodes each file twice, first for its
 * bounds and then with the sample size from calculateInSampleSize.
 */
package com.jalvenex.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MainFragmentTool {
    /**
     * Each later read runs only if the previous read returned non-null, so a missing "data2" stops
     * "data3", "data4" and "head" from being read. Lists are appended to allList without clearing
     * it, so a second call adds them again.
     */
    public static void readFile(Context context) {
        String jsonResult = FileUtils.externalReadFile("home", "data1");
        if (jsonResult != null) {
            Configuration.mListItems = JsonListTool.parseHoneDataJson(
                    jsonResult, context, false);
            Configuration.allList.add(Configuration.mListItems);
        }
        if (jsonResult != null) {
            jsonResult = FileUtils.externalReadFile("home", "data2");
            Configuration.mListItems2 = JsonListTool.parseHoneDataJson(
                    jsonResult, context, false);
            Configuration.allList.add(Configuration.mListItems2);
        }
        if (jsonResult != null) {
            jsonResult = FileUtils.externalReadFile("home", "data3");
            Configuration.mListItems3 = JsonListTool.parseHoneDataJson(
                    jsonResult, context, false);
            Configuration.allList.add(Configuration.mListItems3);
        }
        if (jsonResult != null) {
            jsonResult = FileUtils.externalReadFile("home", "data4");
            Configuration.mListItems4 = JsonListTool.parseHoneDataJson(
                    jsonResult, context, false);
            Configuration.allList.add(Configuration.mListItems4);
        }
        if (jsonResult != null) {
            jsonResult = FileUtils.externalReadFile("home", "head");
            Configuration.cities = JsonListTool.parseCitiesJson(jsonResult);
        }

        // The counters rise on every call, whether or not any file was found.
        Configuration.DATA_COUNT1++;
        Configuration.DATA_COUNT2++;
        Configuration.DATA_COUNT3++;
        Configuration.DATA_COUNT4++;
    }
    
    /**
     * The first pass with inJustDecodeBounds only fills outWidth and outHeight. The second decodes
     * pixels scaled down by inSampleSize, e.g. 4 turns 2000x1600 into 500x400. Returns null when
     * the file cannot be decoded.
     */
    public static Bitmap decodeSampleBitmapFromResorce(File tempFile, int resWidth ,
            int resHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig=Bitmap.Config.ARGB_4444;
        options.inPurgeable = true;
        BitmapFactory.decodeFile(tempFile.getPath(), options);
        options.inSampleSize = calculateInSampleSize(options, resWidth,
                resHeight);
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(tempFile.getPath(), options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        if (bm != null) {
            bm.compress(Bitmap.CompressFormat.JPEG,60, baos);
        }
        byte image[]=baos.toByteArray();
        return bm;
    }
    
    /**
     * Returns 4 for every input, so the decode keeps one pixel in four along each side.
     */
    public static int calculateInSampleSize(BitmapFactory.Options option,
            int reqWidth, int reqHeight) {
        final int height = option.outHeight;
        final int width = option.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int heightR = Math.round((float) height / (float) reqHeight);
            final int widthR = Math.round((float) width / (float) reqWidth);
        }
        return 4;
    }

}
