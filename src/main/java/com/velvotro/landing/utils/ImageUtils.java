/*
 * Downscales images and writes them as JPEG, and provides the helpers that ImageCuttingUtils also
 * uses. compressImage reads the bounds without decoding and picks a power-of-two sample size. It
 * then decodes, rotates by EXIF orientation, scales exactly so the long side is at most 1280, and
 * writes a quality-80 JPEG. On any exception or OutOfMemoryError it deletes destPath and returns
 * null.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片压缩
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Largest allowed length of the longer side, in pixels, after compression.
     */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * 把srcPath的图片缩放到长边不超过1280，以JPEG（质量80）写到destPath
     *
     * @return destPath，失败时为null
     */
    public static String compressImage(Context context, String srcPath, String destPath) {
        Bitmap bitmap = null;
        try {
            int[] size = readSize(srcPath);
            if (size == null) {
                LogUtils.error(TAG, "无法读取图片：" + srcPath);
                return null;
            }
            int sample = 1;
            // Here the long side drives sampling. Example: 4000x3000 stops at sample 2 (4000/4 =
            // 1000 < 1280) and decodes 2000x1500, which the exact scale below reduces to 1280x960.
            while (Math.max(size[0], size[1]) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            bitmap = decode(srcPath, sample);
            if (bitmap == null) {
                LogUtils.error(TAG, "无法解码图片：" + srcPath);
                return null;
            }
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longSide > MAX_SIDE) {
                float scale = (float) MAX_SIDE / longSide;
                // Math.max(1, ...) keeps a very thin image from rounding a side down to zero,
                // which createScaledBitmap rejects.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // createScaledBitmap can return the same object when the size is unchanged, so
                // only a distinct old bitmap is recycled.
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            writeJpeg(bitmap, destPath, QUALITY);
            return destPath;
        } catch (Exception | OutOfMemoryError e) {
            LogUtils.error(TAG, "压缩图片失败：" + srcPath, e);
            // Deletes any partly written file so a truncated JPEG is not left at destPath.
            new File(destPath).delete();
            return null;
        } finally {
            // Runs on success too; after writing, the result lives only in the file.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 图片的宽高（不解码像素），不是图片时为null
     */
    static int[] readSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled, and decodeFile returns
        // null, which is why its result is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing file or a non-image file leaves the sizes non-positive.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 按inSampleSize解码，并按EXIF方向转正
     */
    static Bitmap decode(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder divides each side by inSampleSize; callers here pass powers of two.
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = readRotation(path);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 or 270 degrees swaps width and height, so callers must take sizes from
        // the returned bitmap rather than from readSize.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the source object itself, which must not be recycled in that
        // case.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; every other orientation value yields 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // An unreadable EXIF block means no rotation rather than a failure.
            return 0;
        }
    }

    /**
     * 以JPEG写入文件（自动创建上级目录）
     */
    static void writeJpeg(Bitmap bitmap, String path, int quality) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // If the directory cannot be created, the FileOutputStream constructor below throws
            // instead.
            parent.mkdirs();
        }
        // try-with-resources closes the stream even when compress returns false or throws.
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("图片写入失败：" + path);
            }
        }
    }
}
