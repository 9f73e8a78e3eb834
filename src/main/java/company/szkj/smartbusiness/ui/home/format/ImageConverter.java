/*
 * Saves a Bitmap in a chosen image format and measures file or folder sizes. convertToFormat maps
 * an IMAGE_FORMAT_* code to a Bitmap.CompressFormat, or hands BMP to BmpConverter because compress
 * has no BMP option. The size helpers sum bytes over a file or, recursively, a folder. They then
 * either scale the total to a fixed unit as a two-decimal double or choose the unit themselves and
 * return text.
 */
package company.szkj.smartbusiness.ui.home.format;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ImageConverter {

    public static final int SIZETYPE_B = 1; //获取文件大小单位为B的double值
    public static final int SIZETYPE_KB = 2; //获取文件大小单位为KB的double值
    public static final int SIZETYPE_MB = 3; //获取文件大小单位为MB的double值
    public static final int SIZETYPE_GB = 4; //获取文件大小单位为GB的double值
    /**
     * These codes equal the option positions in ImageFormatConvertActivity's list (PNG, JPG, JPEG,
     * WEBP, BMP), which passes the position straight in.
     */
    public static final int IMAGE_FORMAT_PNG = 0;
    public static final int IMAGE_FORMAT_JPG = 1;
    public static final int IMAGE_FORMAT_JPEG = 2;
    public static final int IMAGE_FORMAT_WEBP = 3;
    public static final int IMAGE_FORMAT_BMP = 4;

    /**
     * Unknown codes fall back to PNG; failures are only printed, and the BMP writer's boolean
     * result is dropped.
     */
    public static void convertToFormat(Bitmap bitmap, String outputPath, int formatType) {
        // 自定义BMP格式
        if (formatType == IMAGE_FORMAT_BMP) {
            BmpConverter.saveAsBmp(bitmap, outputPath);
            return;
        }
        Bitmap.CompressFormat format;
        switch (formatType) {
            case IMAGE_FORMAT_JPG:
            case IMAGE_FORMAT_JPEG:
                format = Bitmap.CompressFormat.JPEG;
                break;
            case IMAGE_FORMAT_WEBP:
                format = Bitmap.CompressFormat.WEBP;
                break;
            case IMAGE_FORMAT_PNG:
            default:
                format = Bitmap.CompressFormat.PNG;
                break;
        }
        try (FileOutputStream fos = new FileOutputStream(outputPath)) {
            // Quality 100 is the highest setting; PNG is lossless and ignores the value.
            bitmap.compress(format, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得文件或文件夹大小
     *
     * @param sizeType 获取大小的类型1为B、2为KB、3为MB、4为GB
     * @return double值的大小
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = 0;
        // Any exception leaves blockSize at 0, so the method then returns 0.
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return FormetFileSize(blockSize, sizeType);
    }

    /**
     * Picks the unit itself, e.g. 1536 bytes gives "1.50KB".
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return FormetFileSize(blockSize);
    }

    /**
     * 取得文件大小，返回字节为单位
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                size = fis.available();
            }
        } else {
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 取得文件夹大小
     */
    private static long getFileSizes(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 转换文件大小
     */
    private static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 转换文件大小,指定转换的类型
     */
    private static double FormetFileSize(long fileS, int sizeType) {
        // A decimal point in every locale, so Double.valueOf can read the text back.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double fileSize;
        switch (sizeType) {
            case SIZETYPE_B:
                fileSize = Double.valueOf(df.format((double) fileS));
                break;
            case SIZETYPE_KB:
                fileSize = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case SIZETYPE_MB:
                fileSize = Double.valueOf(df.format((double) fileS / 1048576));
                break;
            case SIZETYPE_GB:
                fileSize = Double.valueOf(df.format((double) fileS / 1073741824));
                break;
            default:
                fileSize = 0;
                break;
        }
        return fileSize;
    }
}
