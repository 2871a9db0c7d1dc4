// Stand-in for the RxGalleryFinal picker's bitmap helpers, written for this project from its callers.
package cn.finalteam.rxgalleryfinal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /** Longest side of a big thumbnail, in pixels. */
    private static final int BIG_SIZE = 1280;

    /**
     * Writes the image in source, turned upright and scaled down so its longest side is at most
     * 1280 px, as a JPEG to outPath (which may be source's own path). If the image can't be read
     * or the file can't be written, nothing changes.
     */
    public static void createThumbnailBig(File source, String outPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return;
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= BIG_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(1f, (float) BIG_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation(source.getPath()));
        Bitmap thumbnail = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Written beside the target first, so a failed write leaves the target whole.
        File temp = new File(outPath + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            Log.e("BitmapUtils", "createThumbnailBig failed for " + outPath, e);
            temp.delete();
        }
        if (temp.exists() && !temp.renameTo(new File(outPath))) {
            temp.delete();
        }
        if (thumbnail != bitmap) {
            thumbnail.recycle();
        }
        bitmap.recycle();
    }

    /** Degrees the image must turn clockwise to stand upright, from its EXIF orientation. */
    private static int rotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
