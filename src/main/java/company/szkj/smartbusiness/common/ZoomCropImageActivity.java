/*
 * Crop screen that reads an image path from the launching intent, shows it in a CropView at an
 * adjustable width:height ratio, and writes the crop to a new JPEG. Loading prefers a MediaStore
 * content URI found by path and falls back to a FileUtil URI. The shared source URI and aspect
 * fields are reused whenever a seek bar changes the ratio. Finishing saves on a worker thread,
 * returns RESULT_OK only when the file exists, and leaves its path under "crop_path" in spUtils.
 */
package company.szkj.smartbusiness.common;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oginotihiro.cropview.CropUtil;
import com.oginotihiro.cropview.CropView;
import com.vellatec.platform.utils.LogUtil;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

import company.szkj.smartbusiness.ApplicationLL;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.base.ABaseActivity;

import java.io.File;

import share2.FileUtil;

/**
 * 图片裁剪页面，可调整裁剪宽高比例
 */
public class ZoomCropImageActivity extends ABaseActivity {

    @ViewInject(R.id.rlBack)
    private RelativeLayout rlBack;
    @ViewInject(R.id.tvFinish)
    private TextView tvFinish;

    @ViewInject(R.id.cropView)
    private CropView cropView;
    @ViewInject(R.id.myCustomSeekBarX)
    private SeekBar myCustomSeekBarX;
    @ViewInject(R.id.myCustomSeekBarY)
    private SeekBar myCustomSeekBarY;
    @ViewInject(R.id.tvSeekBarX)
    private TextView tvSeekBarX;
    @ViewInject(R.id.tvSeekBarY)
    private TextView tvSeekBarY;

    // intent
    private String path;
    /**
     * Ratio sides, each kept at 1 or more by the intent reading and by the seek-bar listener.
     */
    private int mAspectX = 1;
    private int mAspectY = 1 ;
    /**
     * Written by the worker thread in makeCorpImage and handed to CropUtil there.
     */
    private Bitmap croppedBitmap;


    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_corp_image_view);
        // Missing aspect extras default to 1 and values below 1 are raised to 1, so 0:3 becomes
        // 1:3.
        path = getIntent().getStringExtra("image_path");
        mAspectX = getIntent().getIntExtra("image_aspect_x", 1); //裁剪比例列
        mAspectY = getIntent().getIntExtra("image_aspect_y", 1); //裁剪比例列
        if(mAspectX<1){mAspectX=1;}
        if(mAspectY<1){mAspectY=1;}
        initSeekBar();
        File file = new File(path);
        // When the file is missing, source stays null and the CropView is not initialized.
        if(file.exists()){
            source = FileUtil.getFileUri(mActivity, "*/*", file);
            // The MediaStore lookup runs here and again on the next line; a content URI it finds
            // replaces the FileUtil one.
            if(FilePathToUri(mActivity, path)!=null){
                source = FilePathToUri(mActivity, path);
            }
            cropView.of(source)
                    .withAspect(mAspectX, mAspectY)
                    .initialize(ZoomCropImageActivity.this);
        }
    }

    private void initSeekBar() {
        tvSeekBarX.setText("宽:" + mAspectX);
        tvSeekBarY.setText("高:" + mAspectY);
        myCustomSeekBarX  . setOnSeekBarChangeListener(onSeekBarChangeListener);
        myCustomSeekBarY  . setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Both values start from the current ratio, and a side below 1 is raised to 1. The view is
        // rebuilt only when the ratio actually changes.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int x = mAspectX, y = mAspectY;
            if(seekBar.getId()==myCustomSeekBarX.getId()){
                x = seekBar.getProgress();
            }else if(seekBar.getId()==myCustomSeekBarY.getId()){
                y = seekBar.getProgress();
            }
            if(x<1){
                x = 1;
            }
            if(y<1){
                y = 1;
            }
            if(x!=mAspectX || y!=mAspectY){
                mAspectX = x;
                mAspectY = y;
                tvSeekBarX.setText("宽:" + mAspectX);
                tvSeekBarY.setText("高:" + mAspectY);
                cropView.of(source)
                        .withAspect(mAspectX, mAspectY)
                        .initialize(ZoomCropImageActivity.this);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public void initApplicationData() {
        super.initApplicationData();
    }

    /**
     * Set when the screen loads and reused each time the seek bars rebuild the crop view with a
     * new ratio.
     */
    private Uri source ;
    private Uri FilePathToUri(Context context, String filePath){
        LogUtil.d("TAG", "filePath is "+filePath);
        if (filePath == null) {
            return null;
        }

        //对 Uri 中非法字符进行转码，如 中文
        String decodedPath= Uri.decode(filePath);
        LogUtil.d("TAG", "path2 is "+decodedPath);

        //获取ContentResolver类
        ContentResolver cr = context.getContentResolver();

        //利用StringBuffer拼接语句
        StringBuffer buff = new StringBuffer();
        //采用 ？占位的写法，路径作为查询参数传入
        buff.append("(")
                .append(MediaStore.Images.ImageColumns.DATA)
                .append("=?")
                .append(")");
        //利用 ContentResolver对象 从数据库中查询 多媒体文件 相关信息
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, buff.toString(),
                new String[] { decodedPath }, null);

        int imageId = 0;
        // If several rows match, the last one's ID wins; no rows leaves imageId 0, which the
        // method treats as not found.
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
            //获取图片的ID
            imageId = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
        }
        cur.close();
        if (imageId != 0) {
            //如果存在该ID，则生成对应ID的媒体文件的 Uri地址，格式为： content://media/external/images/media/60
            Uri uri = Uri.parse("content://media/external/images/media/" + imageId);
            LogUtil.d("TAG", "uri_temp is "+uri);

            if (uri != null) {
                return uri;
            }
        }

        if (!cur.isClosed()) {
            cur.close();
        }
        return null;
    }

    @OnClick({R.id.rlBack, R.id.tvFinish, })
    private void onClick(View v) {
        switch (v.getId()) {
            // Back finishes without setResult, so the caller receives RESULT_CANCELED.
            case R.id.rlBack:
                finish();// 关闭Activity
                break;
            case R.id.tvFinish:
                makeCorpImage();
                break;
        }
    }

    private void makeCorpImage() {
        // Indeterminate and not cancelable, so the user waits until the worker thread dismisses
        // it.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "Please wait…", true, false);

        Thread t = new Thread() {
            //Task to execute
            public void run() {
                // Runs off the UI thread. The preference is written before the JPEG is saved at
                // quality 90, and the caller gets RESULT_OK only when the file was written.
                croppedBitmap = cropView.getOutput();
                String cropname = ApplicationLL.getRandomImageFileName("temp.jpg");
                spUtils.putString("crop_path", cropname);
                Uri output = Uri.parse("file://"+cropname);
                CropUtil.saveOutput(ZoomCropImageActivity.this, output, croppedBitmap, 90);

                //UI to update when task complete
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        setResult(new File(cropname).exists() ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                });
            }
        };
        t.start();
    }

    @Override
    public void onFileSelected(int requestCode, String fileName) {
    }
}
