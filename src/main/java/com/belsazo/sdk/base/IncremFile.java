/*
 * Builds a JSON document of the form {"array":[ ... ]} on disk, one record at a time. The path is
 * set with setFilename, and each save call first runs writeHead, which creates the file and writes
 * the opening flag only when the file is absent, then appends the record, optionally with a comma
 * in front. saveOverToFile appends the closing flag, and readContentFromFile adds it in memory if
 * it is still missing. rewriteFile replaces the whole content, and deleteDataFile removes the file
 * so the next save starts a fresh document. I/O errors are printed and swallowed, not thrown.
 */
package com.belsazo.sdk.base;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.http.util.EncodingUtils;

/**
 * 增量写入文件，向文件中添加一组数据，每一组数据之间用“,”【注意，如果文件为空或文件不存在或文件指定错误则不会在每一条记录前添加分割字符】分割，
 * 同时在开始处添加"{\"array\":[",在结束处添加"]}"。
 * 
 */

public class IncremFile {

    /**
     * Stays null until setFilename is called; every public method that touches the file checks it
     * through checkSaveFile and returns early (or returns null) while it is null or empty.
     */
    private String sFilename; // 保存地址文件名
    private final String sEndFlag = "]}"; // 结束
    private final String sStartFlag = "{\"array\":[";// 开始
    /**
     * 文件增量写入构造函数
     */
    public IncremFile() {
        init();
    }

    // 初始话成员变量
    private void init() {
        sFilename = null;
    }

    // 将数据写入文件
    private void appendStringToFile(String sString) {
        // 1.判断文件名，数据是否为空
        if (!checkSaveFile())
            return;
        if (sString == null || sString.isEmpty())
            return;
        // 2.写入数据
        BufferedWriter out = null;
        try {
            // The second argument true opens the file in append mode, so each call adds text after
            // what is already there. No charset is given, so the platform default encoding is
            // used.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sFilename, true)));
            out.write(sString);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the writer when write threw before the close inside the try could run.
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 写入文件头
    private boolean writeHead() {
        // 1.判断文件路径是正常
        if (!checkSaveFile())
            return false;
        // 2.创建文件，写入文件头
        boolean bWrite = false;
        File file = new File(sFilename);
        // 文件不存在，创建文件并写入文件头
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even if createNewFile failed. The append below opens the file with
            // FileOutputStream, which creates it anyway.
            bWrite = true;
            // 写入文件头、
            String sString = sStartFlag;
            appendStringToFile(sString);
        }
        // True only when the file did not exist at this call, meaning the opening flag was just
        // written and the next record is the first one.
        return bWrite;
    }
    // 写入文件尾
    private void writeTail() {
        // 1.判断文件路径是正常
        if (!checkSaveFile())
            return;
        // 2.写入文件尾
        File file = new File(sFilename);
        if (file.exists()) {
            String sString = sEndFlag;
            appendStringToFile(sString);
        }
    }

    // 添加一条数据到文件
    public void saveOneItem(String sString) {
        if (sString == null || sString.isEmpty())
            return;
        if (!checkSaveFile())
            return;
        // The result of writeHead is ignored, so no separator is added; the caller must put commas
        // in the records.
        writeHead();
        // 写入数据
        appendStringToFile(sString);
    }

    // 添加一条数据到文件，自动写分割标志
    public void saveOneItemAutoSeperate(String sString) {
        if (sString == null || sString.isEmpty())
            return;
        if (!checkSaveFile())
            return;
        // Example: with no file, saving "a" writes {"array":[ and then a. Saving "b" next finds
        // the file, so writeHead returns false and ",b" is appended, giving {"array":[a,b.
        boolean bSeperate = writeHead();
        if (!bSeperate)
            sString = "," + sString;
        // 写入数据
        appendStringToFile(sString);
    }
    
    // 文件数据写入结束
    public void saveOverToFile() {
        if (!checkSaveFile())
            return;
        // Continuing the example, this appends ]} to give {"array":[a,b]}.
        writeTail();
    }
    /**
     * 使用新的数据，重写文件，
     * 
     * @param sString
     */
    public void rewriteFile(String sString) {
        if (!checkSaveFile())
            return;
        if (sString == null || sString.isEmpty())
            return;
        FileOutputStream outputStream = null;
        File myFile = new File(sFilename);
        try {
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            outputStream = new FileOutputStream(myFile);
            // Replaces the whole content with exactly the given text; no start or end flag is
            // added. The bytes use the platform default charset.
            outputStream.write(sString.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    // 读取文件中的内容
    public String readContentFromFile() {
        if (!checkSaveFile())
            return null;
        String sString = "";
        FileInputStream in = null;
        File file = new File(sFilename);
        try {
            if (file.exists()) {
                in = new FileInputStream(file);
                // The buffer is sized to the whole file and decoded as UTF-8.
                byte[] buffer = new byte[(int) file.length()];
                in.read(buffer);
                sString = EncodingUtils.getString(buffer, "UTF-8");
                in.close();
            } else
                return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // An empty file gives null. Otherwise the end flag is added if missing, so reading
        // {"array":[a,b before saveOverToFile returns {"array":[a,b]}.
        if (sString == null || sString.isEmpty())
            return null;
        else {
            if (!sString.endsWith(sEndFlag))
                sString += sEndFlag;
        }
        return sString;
    }

    // 设置文件路径
    public void setFilename(String filename) {
        sFilename = filename;
    }

    // 判断文件保存路径是否为空
    private boolean checkSaveFile() {
        if (sFilename == null || sFilename.isEmpty())
            return false;
        else
            return true;
    }

    /**
     * 删除当前已经写入的文件
     */
    public void deleteDataFile() {
        if (!checkSaveFile())
            return;
        File file = new File(sFilename);
        // After deletion, the next save call sees no file and writes the opening flag again.
        if (file.exists())
            file.delete();
    }

}
