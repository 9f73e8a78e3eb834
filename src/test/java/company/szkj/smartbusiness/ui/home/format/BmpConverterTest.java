package company.szkj.smartbusiness.ui.home.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BmpConverterTest {

    @Test
    public void writesHeaderAndBottomUpPaddedBgrRows() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        int[] top = {Color.rgb(255, 0, 0), Color.rgb(0, 255, 0), Color.rgb(0, 0, 255)};
        int[] bottom = {Color.rgb(1, 2, 3), Color.rgb(10, 20, 30), Color.WHITE};
        bitmap.setPixels(top, 0, 3, 0, 0, 3, 1);
        bitmap.setPixels(bottom, 0, 3, 0, 1, 3, 1);
        File file = File.createTempFile("bmp", ".bmp");

        assertTrue(BmpConverter.saveAsBmp(bitmap, file.getPath()));

        byte[] bytes = Files.readAllBytes(file.toPath());
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int rowSize = 12; // 3 pixels * 3 bytes = 9, padded to 12
        assertEquals(14 + 40 + rowSize * 2, bytes.length);
        assertEquals('B', bytes[0]);
        assertEquals('M', bytes[1]);
        assertEquals(bytes.length, buffer.getInt(2));
        assertEquals(54, buffer.getInt(10));
        assertEquals(40, buffer.getInt(14));
        assertEquals(3, buffer.getInt(18));
        assertEquals(2, buffer.getInt(22));
        assertEquals(24, buffer.getShort(28));
        byte[] firstRow = new byte[rowSize];
        byte[] secondRow = new byte[rowSize];
        System.arraycopy(bytes, 54, firstRow, 0, rowSize);
        System.arraycopy(bytes, 54 + rowSize, secondRow, 0, rowSize);
        assertArrayEquals(new byte[]{3, 2, 1, 30, 20, 10, -1, -1, -1, 0, 0, 0}, firstRow);
        assertArrayEquals(new byte[]{0, 0, -1, 0, -1, 0, -1, 0, 0, 0, 0, 0}, secondRow);
    }
}
