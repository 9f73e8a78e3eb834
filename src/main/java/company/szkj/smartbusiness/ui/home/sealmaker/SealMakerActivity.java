/*
 * Draws a round seal from user text and saves it to the gallery as PNG or JPEG. At start a sample
 * seal is shown, but it is not stored in sealBitmap, so saving needs tvSure first. tvSure redraws
 * from 1 to 14 characters and stores the bitmap. tvSaveSeal writes that bitmap in the format
 * chosen on the radio group, registers it with the media store and offers the system share sheet.
 */
package company.szkj.smartbusiness.ui.home.sealmaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.vellatec.platform.utils.AlertUtil;
import com.vellatec.platform.utils.AppUtils;
import com.vellatec.platform.utils.SizeUtils;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;

import java.io.File;
import java.io.FileOutputStream;

public class SealMakerActivity extends ABaseActivity {

    @ViewInject(R.id.ivSeal)
    private ImageView ivSeal;
    @ViewInject(R.id.etWord)
    private EditText etWord;
    private Bitmap sealBitmap;
    @ViewInject(R.id.rgImageType)
    private RadioGroup rgImageType;
    private boolean isSelectPng = true;

    /**
     * Drawing width in pixels. The default 300 is replaced by the content width minus 150dp as
     * soon as the layout is added.
     */
    private int factUseWidth = 300;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_seal_maker);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle("电子印章");

        factUseWidth = contentWidth - SizeUtils.dp2px(mActivity, 150);

        ivSeal.setImageBitmap(SealView.DrawDeal(10, "微商水印管家", factUseWidth));

        rgImageType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.rbImageType0:
                        isSelectPng = true;
                        break;
                    case R.id.rbImageType1:
                        isSelectPng = false;
                        break;
                }
            }
        });


        // The cast gives 0 to 99. Exactly 34 of those values are multiples of 3, so the ad shows
        // on about a third of openings.
        if((int)(Math.random() * 100) % 3 == 0){
            commonBusiness.showTxAd();
        }
    }

    @OnClick({R.id.tvSure, R.id.tvSaveSeal, R.id.tvRight})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSure:
                String word = etWord.getText().toString();
                if (TextUtils.isEmpty(word)) {
                    AlertUtil.showShort(mActivity, resources.getString(R.string.input_hint));
                } else if (word.length() < 15) {
                    Bitmap mSealBitmap = SealView.DrawDeal(10, word, factUseWidth);
                    ivSeal.setImageBitmap(mSealBitmap);
                    // Only a seal drawn here is saved. The sample preview never reaches
                    // sealBitmap.
                    sealBitmap = mSealBitmap;
                }else{
                    AlertUtil.showShort(mActivity, "输入文字不得大于14！");
                }
                break;
            case R.id.tvSaveSeal:
                if (sealBitmap != null) {
                    saveSealToPhoto(sealBitmap, isSelectPng);
                } else {
                    AlertUtil.showShort(mActivity, "请先生成你的印章！");
                }
                break;
        }
    }

    protected void saveSealToPhoto(Bitmap bitmap, boolean isPng) {
        //将要保存图片的路径
        String randomFileName = ApplicationLL.getRandomImageFileName(isPng?"sealImage.png":"sealImage.jpg");
        File file = new File(randomFileName);
        try {

            // Writes the file only if nothing exists at that path. An existing file is not
            // rewritten, yet it is still inserted, scanned and shared below.
            if(!file.exists()){
                file.createNewFile();
                try (FileOutputStream fileos = new FileOutputStream(randomFileName)) {
                    // Quality 100 applies to JPEG only, because PNG compression ignores the
                    // quality value.
                    bitmap.compress(isPng?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG, 100, fileos);
                    fileos.flush();
                }
            }

            // Inserts the bitmap into the media store under the file path as its title. The
            // broadcast then asks the scanner to index the file written above.
            MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, randomFileName, null);
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            AlertUtil.showShort(mActivity, "保存到手机成功！");
            // A share failure is only logged, since the save has already been reported as
            // successful.
            try {
                AppUtils.shareBySystem(mActivity, randomFileName, "image/*");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertUtil.showShort(mActivity, "保存到手机失败！");
        }
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }
}
