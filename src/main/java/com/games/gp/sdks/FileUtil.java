/*
 * Reads a whole stream into a UTF-8 string in 4096-byte chunks and always closes the stream, even
 * when reading fails. readJSONArray parses a file's contents the same way, so both I/O errors and
 * JSON errors reach the caller.
 */
package com.games.gp.sdks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

public class FileUtil {
    public static String read(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    public static JSONArray readJSONArray(File file) throws Exception {
        return new JSONArray(read(new FileInputStream(file)));
    }
}
