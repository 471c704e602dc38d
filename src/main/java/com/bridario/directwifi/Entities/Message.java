package com.bridario.directwifi.Entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;

/**
 * One chat message as the sockets carry it. Types: 1 text, 2 image, 3 video, 4 audio, 5 file,
 * 6 drawing. A file message carries its bytes and name; its path is where it lies on this device.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mType;
    private String mText;
    private InetAddress senderAddress;
    private String chatName;
    private byte[] byteArray;
    private String fileName;
    private String filePath;
    private boolean isMine;

    public Message(int type, String text, InetAddress sender, String name) {
        mType = type;
        mText = text;
        senderAddress = sender;
        chatName = name;
    }

    public int getmType() {
        return mType;
    }

    public String getmText() {
        return mText;
    }

    public String getChatName() {
        return chatName;
    }

    public void setSenderAddress(InetAddress senderAddress) {
        this.senderAddress = senderAddress;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean isMine) {
        this.isMine = isMine;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Bitmap byteArrayToBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes a received file's bytes under external storage's Directwifi folder; getFilePath then
     * points at it.
     */
    public void saveByteArrayToFile(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Directwifi");
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(byteArray);
            filePath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
