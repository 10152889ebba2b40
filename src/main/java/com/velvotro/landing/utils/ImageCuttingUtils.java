/*
 * Produces circular avatar images. The source file is decoded once at a reduced size. For each
 * requested size key, the centered square is scaled, drawn as a circle on a white square and
 * written as a quality-90 JPEG. Reading the size, decoding with EXIF rotation and writing come
 * from ImageUtils. The decoded bitmap and each circle are recycled in finally blocks, even when a
 * write fails.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

/**
 * 圆形裁剪
 */
public class ImageCuttingUtils {

    /**
     * Output side lengths in pixels for the keys s, m and l.
     */
    private static final int SMALL = 100;
    private static final int MEDIUM = 300;
    private static final int LARGE = 640;

    /**
     * 从图片中央裁出圆形，按targets的键写出：s 100px、m 300px、l 640px；JPEG，圆外为白色
     *
     * @param source  file://地址
     * @param targets 尺寸键（s、m、l）到输出路径
     */
    public static void cutCircleImage(Context context, Uri source, Map<String, String> targets) throws IOException {
        String path = getPath(source);
        int[] size = ImageUtils.readSize(path);
        if (size == null) {
            throw new IOException("无法读取图片：" + source);
        }
        int sample = 1;
        // The sample doubles only while the short side would still be at least 640 after the next
        // halving, so a source that is large enough never decodes below LARGE. Example: 3000x4000
        // goes 1 to 2 to 4 and stops at 3000/8 = 375, decoding about 750x1000.
        while (Math.min(size[0], size[1]) / (sample * 2) >= LARGE) {
            sample *= 2;
        }
        Bitmap bitmap = ImageUtils.decode(path, sample);
        if (bitmap == null) {
            throw new IOException("无法解码图片：" + source);
        }
        try {
            for (Map.Entry<String, String> entry : targets.entrySet()) {
                // An unknown key throws IllegalArgumentException part-way through the loop, so
                // files for keys handled earlier may already be written.
                int side = getSide(entry.getKey());
                Bitmap circle = cutCircle(bitmap, side);
                try {
                    ImageUtils.writeJpeg(circle, entry.getValue(), 90);
                } finally {
                    circle.recycle();
                }
            }
        } finally {
            bitmap.recycle();
        }
    }

    private static String getPath(Uri source) throws IOException {
        String uri = source.toString();
        if (uri.startsWith("file://")) {
            // 原样取路径，文件名中的#、%等不按地址解析
            return uri.substring("file://".length());
        }
        // A string with no scheme is taken as a plain file path.
        if (source.getScheme() == null) {
            return uri;
        }
        throw new IOException("不支持的图片地址：" + source);
    }

    private static int getSide(String key) {
        switch (key) {
            case "s":
                return SMALL;
            case "m":
                return MEDIUM;
            case "l":
                return LARGE;
            default:
                throw new IllegalArgumentException("未知的尺寸：" + key);
        }
    }

    /**
     * 中央正方形区域缩放到side×side，圆外填白色
     */
    private static Bitmap cutCircle(Bitmap source, int side) {
        int square = Math.min(source.getWidth(), source.getHeight());
        float left = (source.getWidth() - square) / 2f;
        float top = (source.getHeight() - square) / 2f;
        // Example: a 750x1000 bitmap with side 300 gives square 750, left 0, top 125 and scale
        // 0.4.
        float scale = (float) side / square;

        Matrix matrix = new Matrix();
        // Translating before scaling moves the square's corner to (0,0) and then shrinks the
        // square's width to side.
        matrix.setTranslate(-left, -top);
        matrix.postScale(scale, scale);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);

        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // JPEG keeps no transparency, so the whole square is filled white before the circle is
        // drawn over it.
        canvas.drawColor(Color.WHITE);
        float radius = side / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }
}
