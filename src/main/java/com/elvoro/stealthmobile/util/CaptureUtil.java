/*
 * Takes a snapshot from a PlayM4 player port and saves it as a JPEG file, a scaled thumbnail, or
 * both. Each public method first calls getPictureOnJPEG, which reads the picture size from the
 * player, allocates a buffer and asks the player to fill it with JPEG bytes, giving a JpegData or
 * null. createPicture writes those bytes as they are, while createThumbnailsPicture decodes them,
 * scales them to 88 by 72 and re-encodes them. Both writers return false on failure and delete the
 * file they opened.
 */
package com.elvoro.stealthmobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.MediaPlayer.PlayM4.Player;

public class CaptureUtil {
    /**
     * Target thumbnail size in pixels, used both to pick the decode sample size and as the final
     * scaled size.
     */
    private static final int THUMBNAIL_PICTURE_WIDTH = 88,
            THUMBNAIL_PICTURE_HEIGHT = 72;

    /**
     * Highest quality value that Bitmap.compress accepts on its 0 to 100 scale.
     */
    private static final int PICTURE_QUALITY = 100;

    public static boolean capturePicture(int playPort, String filePath) {
        JpegData data = getPictureOnJPEG(playPort);
        return data == null ? false : createPicture(data, filePath);
    }

    /**
     * The thumbnail is only tried after the full picture is written, and its result is ignored, so
     * true means the full picture exists even if the thumbnail failed.
     */
    public static boolean capturePictureAndThumbnails(int playPort,
            String filePath, String thumbnailsFilePath) {
        JpegData data = getPictureOnJPEG(playPort);
        boolean flag = false;
        if (data != null && createPicture(data, filePath)) {
            createThumbnailsPicture(data, thumbnailsFilePath);
            flag = true;
        }
        return flag;
    }

    public static boolean captureThumbnailsPicture(int playPort, String filePath) {
        JpegData data = getPictureOnJPEG(playPort);
        return data == null ? false : createThumbnailsPicture(data, filePath);
    }

    /**
     * Returns the File whether it already existed or was just created, and null only when creation
     * throws; an existing file is reused, and the FileOutputStream opened on it later truncates
     * it.
     */
    private static File createNewFile(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }

    private static boolean createPicture(JpegData data, String fileName) {
        boolean ret = false;
        File file = createNewFile(fileName);
        if (file != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // Only the first jpegSize bytes hold the JPEG; the buffer is sized from the
                // picture dimensions and is usually larger.
                fos.write(data.jpegBuffer, 0, data.jpegSize);
                fos.flush();
                fos.close();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                closeQuietly(fos);
                // Removes the partly written file, including one that existed before this call.
                file.delete();
            }
        }
        return ret;
    }

    private static boolean createThumbnailsPicture(JpegData data,
            String fileName) {
        boolean ret = false;
        File file = createNewFile(fileName);
        if (file != null) {
            // Decoding happens before the write. A decode failure gives a null bitmap, which
            // fails the compress inside the try: the file is deleted and false returned.
            Bitmap bmp = getThumbailBitmap(data.jpegBuffer, data.jpegSize,
                    data.picWidth, data.picHeight);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, fos);
                fos.flush();
                fos.close();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                closeQuietly(fos);
                file.delete();
            }
        }

        return ret;
    }

    private static void closeQuietly(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static JpegData getPictureOnJPEG(int playPort) {
        Player.MPInteger width = new Player.MPInteger();
        Player.MPInteger height = new Player.MPInteger();
        
        Player.getInstance().getPictureSize(playPort, width, height);
        
        // 多屏模式下，抓图会抓到两副图，需要将其高度值变为实际值。
        if(704 == width.value && 288 == height.value)
            height.value = 576;
        else if(704 == width.value && 240 == height.value)
            height.value = 480;
          
        // Buffer of width * height * 3 / 2 bytes, for example 704 * 576 * 3 / 2 = 608256; getJPEG
        // reports in size how many of them it filled.
        byte[] bytes = new byte[width.value * height.value * 3 / 2];
        Player.MPInteger size = new Player.MPInteger();

        JpegData data;
        // A false return from the player yields null, which every public method turns into false.
        if (!Player.getInstance().getJPEG(playPort, bytes, bytes.length, size)) {
            data = null;
        } else {
            data = new JpegData();
            data.jpegBuffer = bytes;
            data.jpegSize = size.value;
            data.picWidth = width.value;
            data.picHeight = height.value;
        }
        return data;
    }

    private static Bitmap getThumbailBitmap(byte[] bitmapByteArray,
            int bitmapDataLength, int picWidth, int picHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample size from the area ratio: for 704 by 576, 405504 / 6336 = 64 in integer division,
        // sqrt gives 8, minus 0.5 gives 7.5, truncated to 7, which the decoder rounds down to 4. A
        // picture under 6336 pixels gives 0, then abs(-0.5) = 0.5, truncated to 0, which decodes
        // at full size.
        options.inSampleSize = (int) Math.abs(Math.sqrt((picWidth * picHeight) / (THUMBNAIL_PICTURE_WIDTH * THUMBNAIL_PICTURE_HEIGHT)) - 0.5);
        Bitmap bmp = BitmapFactory.decodeByteArray(bitmapByteArray, 0,
                bitmapDataLength, options);
        // Scales to the exact thumbnail size after the coarse subsampling during decode; bytes
        // that do not decode give null.
        if (bmp != null) {
            bmp = Bitmap.createScaledBitmap(bmp, THUMBNAIL_PICTURE_WIDTH,
                    THUMBNAIL_PICTURE_HEIGHT, true);
        }
        return bmp;
    }
}
