/*
 * Screen that turns typed text into a QR code image. The create button rejects empty input and
 * encodes the text with ZXing into a black-and-white bitmap. It shows the bitmap, saves it as a
 * PNG through the platform bitmap helper, and toasts either the saved path or a failure.
 */
package company.szkj.smartbusiness.ui.home.codelib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.BitmapReadUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成: 把输入的文字生成二维码图片, 显示并保存到时光相册
 */
public class CreateTwoCodeActivity extends ABaseActivity {

    /**
     * Side length in pixels requested from the QR writer for both width and height.
     */
    private static final int CODE_SIZE = 600;

    @ViewInject(R.id.etCodeContent)
    private EditText etCodeContent;
    @ViewInject(R.id.ivCode)
    private ImageView ivCode;
    @ViewInject(R.id.tvCodePath)
    private TextView tvCodePath;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.tool_activity_create_two_code);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle("二维码生成");
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }

    @OnClick({R.id.tvCreateCode})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCreateCode:
                String text = etCodeContent.getText().toString();
                // TextUtils.isEmpty does not trim, so text made only of spaces is still encoded.
                if (TextUtils.isEmpty(text)) {
                    AlertUtil.showShort(mActivity, "请输入内容");
                    return;
                }
                Bitmap bitmap = createQRCodeBitmap(text);
                // Null comes from createQRCodeBitmap catching an encoder or argument exception.
                if (bitmap == null) {
                    AlertUtil.showShort(mActivity, "生成失败，请修改内容后再试！");
                    return;
                }
                ivCode.setImageBitmap(bitmap);
                // The code is shown before saving, so it stays on screen when saving fails, and
                // the path label then keeps its previous text.
                String path = BitmapReadUtils.savePNGToSD(bitmap, "qrcode");
                if (TextUtils.isEmpty(path)) {
                    AlertUtil.showShort(mActivity, "保存失败！");
                } else {
                    tvCodePath.setText("保存路径:" + path);
                    AlertUtil.showShort(mActivity, "已保存到时光相册");
                }
                break;
        }
    }

    /**
     * 黑白二维码, 内容按 UTF-8 编码, 边距 1
     */
    private Bitmap createQRCodeBitmap(String text) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 carries Chinese or other non-Latin text as exact bytes; margin 1 leaves a
        // one-module white border, narrower than the writer's default.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, CODE_SIZE, CODE_SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // One colour per matrix cell, row by row: cell (x, y) goes to index y * width + x, so
            // (3, 2) in a 600-wide matrix is index 1203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            // Either exception yields null, which the click handler reports as a failed
            // generation.
            e.printStackTrace();
            return null;
        }
    }
}
