/*
 * Screen that reads a QR code from an image file named by the "image_path" extra. Setup starts
 * parseImage, whose background task decodes the file to a bitmap and runs decodeQRCode on it. The
 * result step closes the loading dialog, shows the bitmap, and prints the decoded text or a
 * not-found message. decodeQRCode is static and works on any bitmap.
 */
package company.szkj.smartbusiness.ui.home.codelib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.vellatec.platform.common.ThreadTask;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.view.ViewInject;
import com.vellatec.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码识别: 显示所选图片并识别其中的二维码内容
 */
public class TwoCodePraseActivity extends ABaseActivity {

    @ViewInject(R.id.ivImage)
    private ImageView ivImage;
    @ViewInject(R.id.tvCodeContent)
    private TextView tvCodeContent;

    private String path;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.tool_activity_two_code_prase);
        Intent intent = getIntent();
        // Read before parseImage starts so the task sees it; getStringExtra gives null if the
        // extra is absent.
        path = intent.getStringExtra("image_path");
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle("二维码识别");
        parseImage();
    }

    private void parseImage() {
        class ParseTask extends ThreadTask<String> {
            /**
             * Set in onDoInBackground and read in onResult, which is how the decoded picture
             * reaches the ImageView.
             */
            private Bitmap bitmap;

            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在识别二维码...");
            }

            @Override
            public String onDoInBackground() {
                bitmap = BitmapReadUtils.decode2KBitmapFromFile(path);
                return decodeQRCode(bitmap);
            }

            @Override
            public void onResult(String result) {
                super.onResult(result);
                LProgressLoadingDialog.closeDialog();
                ivImage.setImageBitmap(bitmap);
                // Null or empty text, including the case where the file could not be decoded,
                // shows the not-found message.
                tvCodeContent.setText(TextUtils.isEmpty(result) ? "未识别到二维码" : result);
            }
        }
        new ParseTask().execute();
    }

    /**
     * 识别图片中的二维码, 图片读不出或未识别到时返回 null
     */
    public static String decodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Copies every pixel into one int array of width * height, e.g. 3,000,000 ints for a
        // 2000x1500 bitmap.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time searching, POSSIBLE_FORMATS limits the reader to QR codes,
        // and CHARACTER_SET tells it to read the text as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            // A picture with no readable code returns null, which the caller shows as not found.
            return null;
        }
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }
}
