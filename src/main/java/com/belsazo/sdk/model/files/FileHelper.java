/*
 * Static helpers that create one directory or one empty file if it is not already there, from an
 * absolute path or from a name under the external storage root; getInstance lazily creates a
 * shared instance.
 */
package com.belsazo.sdk.model.files;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileHelper {
    private static FileHelper mInstance;

    public static String createDirByAbsolutePath(String absoultePath) {
        if (absoultePath != null && !absoultePath.isEmpty()) {
            File f = new File(absoultePath);
            if (!f.exists()) {
                // mkdir creates only the last path segment, so a missing parent means nothing is
                // created; its result is not checked.
                f.mkdir();
            }
        }

        return absoultePath;
    }

    public static String createDirByName(String name) {
        if (name != null && !name.isEmpty()) {
            String sdcard = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            // For example, name "logs" with root "/sdcard" gives "/sdcard/logs/".
            File f = new File(sdcard + "/" + name + "/");
            if (!f.exists()) {
                f.mkdir();
            }
        }

        // Returns the given name, not the built path.
        return name;
    }

    public FileHelper getInstance() {
        if (mInstance == null)
            mInstance = new FileHelper();
        return mInstance;
    }

    /**
     * 创建一个文件（绝对地址）
     */
    public static boolean createFileByAbsolutePath(String fileAbsouleteUrl) {
        boolean resultFlag = false;
        if (!TextUtils.isEmpty(fileAbsouleteUrl)) {
            File normalFile = new File(fileAbsouleteUrl);

            if (!normalFile.exists()) {
                try {
                    normalFile.createNewFile();
                    // Set whenever createNewFile returns without throwing, whatever boolean it
                    // returns.
                    resultFlag = true;
                } catch (Exception e) {
                    // creation failed, report false
                }
            } else {
                // An existing path, whether a file or a directory, also counts as success.
                resultFlag = true;
            }
        }

        return resultFlag;
    }
}
