/*
 * Decodes image files with downsampling, saves bitmaps as PNG files in the album folder, overlays
 * one bitmap on another and cuts an image into a grid of tiles. cutImagesFromBitmap ties these
 * together: it decodes the image at up to 2048 pixels a side, slices it row by row, and saves each
 * tile through savePNGToSD. It recycles every bitmap it creates. Saved names come from a
 * millisecond timestamp plus a suffix, with a counter added when a name is taken.
 */
package com.vellatec.platform.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import company.szkj.smartbusiness.ApplicationLL;

/**
 * 位图读取、保存、合并、切图
 */
public class BitmapReadUtils {

    private static final String TAG = "BitmapReadUtils";
    /**
     * Upper bound for each side of a bitmap decoded by decode2KBitmapFromFile.
     */
    private static final int MAX_2K = 2048;

    /**
     * 时光相册目录：<文件根目录>/album，应用启动时创建
     */
    public static String getBitmapReadUtilsCachePath() {
        return new File(ApplicationLL.getFilesRoot(), "album").getAbsolutePath();
    }

    /**
     * 采样解码，宽高都不超过 2048，失败返回 null
     */
    public static Bitmap decode2KBitmapFromFile(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A file that is missing or not decodable leaves a non-positive size, so null is
            // returned.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // Powers of two, so the decoder uses the sample size exactly.
            int sampleSize = 1;
            // Doubles until both sides fit. Example: for 5000x3000, 5000/2 = 2500 is still above
            // 2048, so the size becomes 4, giving about 1250x750.
            while (options.outWidth / sampleSize > MAX_2K || options.outHeight / sampleSize > MAX_2K) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception | OutOfMemoryError e) {
            LogUtil.e(TAG, "decode2KBitmapFromFile " + path, e);
            return null;
        }
    }

    /**
     * 直接解码文件，失败返回 null
     */
    public static Bitmap readFileToBitmap(String path) {
        // Full-size decode with no sampling. Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 按目标宽高采样解码（结果不小于目标尺寸），最后一个参数不使用
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, Object unused) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A zero or negative target keeps sample size 1, which is a full-size decode.
        if (reqWidth > 0 && reqHeight > 0) {
            int halfWidth = options.outWidth / 2;
            int halfHeight = options.outHeight / 2;
            // Keeps doubling while half the size, divided by the sample, still reaches both
            // targets, so the result stays at least the requested size. Example: 4000x3000 with a
            // 1000x1000 target has halves of 2000x1500. With sample 1 the test passes, so the
            // sample becomes 2. With sample 2, 1500/2 = 750 fails, so the decode is 2000x1500.
            while (halfWidth / sampleSize >= reqWidth && halfHeight / sampleSize >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 保存为 PNG 到时光相册目录，文件名为时间戳加 namePart，返回路径，失败返回 null
     */
    public static String savePNGToSD(Bitmap bitmap, String namePart) {
        String dir = getBitmapReadUtilsCachePath();
        // Locale.CHINA fixes the pattern's digits, so names look like
        // yyyyMMdd_HHmmss_SSS_namePart.png.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
        String base = (namePart == null || namePart.length() == 0) ? stamp : stamp + "_" + namePart;
        File file = new File(dir, base + ".png");
        // Several saves may fall in the same millisecond; keep every name unique.
        int index = 1;
        // Example: if base.png exists, base_1.png is tried next, then base_2.png, and so on.
        while (file.exists()) {
            file = new File(dir, base + "_" + index + ".png");
            index++;
        }
        OutputStream os = null;
        try {
            // The album directory is not created here. If it is missing, the open fails and null
            // is returned.
            os = new BufferedOutputStream(new FileOutputStream(file));
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e(TAG, "savePNGToSD " + file, e);
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 返回底图大小的新位图，top 画在 (0,0)
     */
    public static Bitmap mergeBitmap(Bitmap bottom, Bitmap top) {
        // The result always has the bottom bitmap's size and ARGB_8888 config. Parts of top
        // outside it are clipped, and top's transparent pixels let bottom show through.
        Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bottom, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }

    /**
     * 按模式切图：0→1行2列，1→1行3列，2→2行2列，3→2行3列，4→3行3列；
     * 每块保存为 PNG 到时光相册，按行优先返回路径
     */
    public static List<String> cutImagesFromBitmap(String path, int mode) {
        List<String> paths = new ArrayList<>();
        Bitmap source = decode2KBitmapFromFile(path);
        if (source == null) {
            return paths;
        }
        int rows;
        int cols;
        switch (mode) {
            case 0:
                rows = 1;
                cols = 2;
                break;
            case 1:
                rows = 1;
                cols = 3;
                break;
            case 2:
                rows = 2;
                cols = 2;
                break;
            case 3:
                rows = 2;
                cols = 3;
                break;
            default:
                rows = 3;
                cols = 3;
                break;
        }
        // Integer division drops the remainder, so up to cols-1 pixels on the right and rows-1
        // pixels at the bottom are left out. Example: 2048 pixels in 3 columns gives 682-pixel
        // tiles covering 2046 pixels.
        int pieceWidth = source.getWidth() / cols;
        int pieceHeight = source.getHeight() / rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                Bitmap piece = Bitmap.createBitmap(source, col * pieceWidth, row * pieceHeight, pieceWidth, pieceHeight);
                // Tiles are numbered from 1 in row-major order with the nine_ prefix in every
                // mode. In a 3x3 grid, row 1 column 2 gives 1*3+2+1, so nine_6.
                String piecePath = savePNGToSD(piece, "nine_" + (row * cols + col + 1));
                // A failed save is skipped, so the list can hold fewer paths than there are tiles.
                if (piecePath != null) {
                    paths.add(piecePath);
                }
                // Each tile is recycled right after saving, so only one tile is held besides the
                // source.
                piece.recycle();
            }
        }
        source.recycle();
        return paths;
    }
}
