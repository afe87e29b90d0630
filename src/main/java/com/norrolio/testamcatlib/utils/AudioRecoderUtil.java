package com.norrolio.testamcatlib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File names for recordings and downloads, and the WAV header written in front of recorded PCM.
 * Files live in the app's external files folder named by the caller.
 */
public class AudioRecoderUtil {

    /**
     * Path of folderName/fileName with the extension, which may be given with or without its dot
     * (".wav" or "png"). Returns null when the folder cannot be had.
     */
    public static String getFilename(Context context, String folderName, String fileExtension, String fileName) {
        File folder = getFolder(context, folderName);
        if (folder == null) {
            return null;
        }
        String extension = fileExtension == null ? "" : fileExtension;
        if (!extension.isEmpty() && !extension.startsWith(".")) {
            extension = "." + extension;
        }
        return new File(folder, fileName + extension).getAbsolutePath();
    }

    /**
     * Path of the temporary raw recording folderName/tempFileName, or null when the folder cannot
     * be had.
     */
    public static String getTempFilename(Context context, String folderName, String tempFileName) {
        File folder = getFolder(context, folderName);
        if (folder == null) {
            return null;
        }
        return new File(folder, tempFileName).getAbsolutePath();
    }

    private static File getFolder(Context context, String folderName) {
        if (context == null) {
            return null;
        }
        File folder = context.getExternalFilesDir(folderName);
        if (folder == null || (!folder.exists() && !folder.mkdirs())) {
            return null;
        }
        return folder;
    }

    /**
     * Writes the 44-byte RIFF/WAVE header of a PCM file: totalDataLen is the RIFF chunk size (audio
     * bytes + 36) and totalAudioLen the size of the data chunk. All numbers are little-endian.
     */
    public static void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen,
                                           long longSampleRate, int channels, long byteRate, int bitsPerSample) throws IOException {
        byte[] header = new byte[44];
        putString(header, 0, "RIFF");
        putInt(header, 4, totalDataLen);
        putString(header, 8, "WAVE");
        putString(header, 12, "fmt ");
        putInt(header, 16, 16); // size of the fmt chunk
        putShort(header, 20, 1); // format 1 = PCM
        putShort(header, 22, channels);
        putInt(header, 24, longSampleRate);
        putInt(header, 28, byteRate);
        putShort(header, 32, channels * bitsPerSample / 8); // block align
        putShort(header, 34, bitsPerSample);
        putString(header, 36, "data");
        putInt(header, 40, totalAudioLen);
        out.write(header, 0, 44);
    }

    private static void putString(byte[] header, int offset, String value) {
        for (int i = 0; i < value.length(); i++) {
            header[offset + i] = (byte) value.charAt(i);
        }
    }

    private static void putInt(byte[] header, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            header[offset + i] = (byte) ((value >> (8 * i)) & 0xff);
        }
    }

    private static void putShort(byte[] header, int offset, int value) {
        header[offset] = (byte) (value & 0xff);
        header[offset + 1] = (byte) ((value >> 8) & 0xff);
    }
}
