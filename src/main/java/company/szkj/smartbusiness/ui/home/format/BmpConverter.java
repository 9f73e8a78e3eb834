/*
 * Writes an Android Bitmap as an uncompressed 24-bit BMP file: a 14-byte file header, a 40-byte
 * info header, then the pixel rows. Pixels are read once as packed ARGB ints. The alpha byte is
 * dropped and each row is padded to a multiple of four bytes, using the same row size in the
 * header and the pixel data.
 */
package company.szkj.smartbusiness.ui.home.format;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BmpConverter {

    /**
     * Returns false only when opening or writing the file throws an IOException.
     */
    public static boolean saveAsBmp(Bitmap bitmap, String filePath) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bmpHeader = createBmpFileHeader(width, height);
        byte[] bmpInfoHeader = createBmpInfoHeader(width, height);
        byte[] bmpData = convertPixelsToBmpData(pixels, width, height);
        // 写入文件
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            fos.write(bmpHeader);
            fos.write(bmpInfoHeader);
            fos.write(bmpData);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static byte[] createBmpFileHeader(int width, int height) {
        ByteBuffer buffer = ByteBuffer.allocate(14);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // "BM"标识
        buffer.put((byte) 'B');
        buffer.put((byte) 'M');
        // 文件大小 = 文件头(14) + 信息头(40) + 像素数据
        int dataSize = ((width * 3 + 3) & ~3) * height; // 每行需要4字节对齐
        buffer.putInt(14 + 40 + dataSize);
        // 保留字段
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);
        // 数据偏移
        buffer.putInt(14 + 40);
        return buffer.array();
    }

    private static byte[] createBmpInfoHeader(int width, int height) {
        ByteBuffer buffer = ByteBuffer.allocate(40);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(40); // 头部大小
        buffer.putInt(width);
        // A positive height marks bottom-up row order, which convertPixelsToBmpData produces.
        buffer.putInt(height);
        buffer.putShort((short) 1); // 颜色平面数
        buffer.putShort((short) 24); // 每像素位数
        buffer.putInt(0); // 压缩类型
        buffer.putInt(0); // 图像大小(可为0)
        // Resolution in pixels per metre, about 72 dpi.
        buffer.putInt(2835); // X分辨率
        buffer.putInt(2835); // Y分辨率
        buffer.putInt(0); // 颜色表项数
        buffer.putInt(0); // 重要颜色数
        return buffer.array();
    }

    private static byte[] convertPixelsToBmpData(int[] pixels, int width, int height) {
        int rowSize = (width * 3 + 3) & ~3; // 每行字节数(4字节对齐)
        byte[] data = new byte[rowSize * height];
        // BMP像素是从下到上存储
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Output row y takes source row height-1-y, so the first row written is the bottom
                // of the image.
                int pixel = pixels[(height - 1 - y) * width + x];
                int index = y * rowSize + x * 3;
                // The low byte of an ARGB int is blue, so bytes go out as B, G, R; padding bytes
                // stay zero from the new array.
                data[index] = (byte) (pixel & 0xFF); // B
                data[index + 1] = (byte) ((pixel >> 8) & 0xFF); // G
                data[index + 2] = (byte) ((pixel >> 16) & 0xFF); // R
            }
        }
        return data;
    }
}
