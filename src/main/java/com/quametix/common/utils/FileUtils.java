/*
 * Reads whole text files into strings, either from the app's assets or from a file-system path,
 * line by line. readLine strips line terminators and none are added back, so lines are joined
 * directly; for example, "a\nb" becomes "ab".
 */
package com.quametix.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * Uses InputStreamReader's default charset. On an IOException the lines read so far are
     * returned, or "" if the asset could not be opened.
     */
    public static String readAssetText(Context context, String fileName) {
        StringBuffer sb = new StringBuffer();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line = null;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns null for a null or empty path. Otherwise it returns a builder that may be partial or
     * empty after an IOException, and the charset comes from a decoded name.
     */
    public static StringBuilder readFileText(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(filePath);
            // 使用InputStreamReader转换编码
            InputStreamReader inputStreamReader = new InputStreamReader(fis, StringDecoder.decode("", ""));
            // 读入多个字符到字符缓冲区
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line);
            }
            // Closing the BufferedReader also closes the wrapped streams.
            bufferedReader.close();
            inputStreamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }
}
