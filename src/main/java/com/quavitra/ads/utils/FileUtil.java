/*
 * Small file helpers that read the first line of a text file and overwrite a file with a string,
 * both swallowing every exception by printing its stack trace instead of throwing it.
 */
package com.quavitra.ads.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FileUtil {
    /**
     * Returns only the first line, trimmed, so a file whose first line is "  abc " and has more
     * lines after it yields "abc"; an empty path, a missing file, an empty file or any read error
     * all give an empty string.
     */
    public static final String readText(String path){
        if (TextUtils.isEmpty(path)) {return "";}

        String result = "";
        BufferedReader reader = null;

        try {
            File fp = new File(path);
            if (!fp.exists()){
                return result;
            }

            reader = new BufferedReader(new FileReader(fp));
            String tempString = reader.readLine();
            if (tempString!=null){
                result = tempString.trim();
            }
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
        finally {
            if (reader!=null){
                try {
                    reader.close();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Creates the file if absent, then FileWriter replaces any earlier contents rather than
     * appending; failures, such as a missing parent directory, are only printed, so callers cannot
     * tell whether the write happened.
     */
    public static final void writeText(String path, String content){
        if (TextUtils.isEmpty(path)) {return;}

        BufferedWriter writer = null;

        try {
            File fp = new File(path);
            if (!fp.exists()){
                fp.createNewFile();
            }

            writer = new BufferedWriter(new FileWriter(fp));
            writer.write(content);
            writer.flush();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (writer!=null){
                try {
                    writer.close();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
