package com.vellatec.platform.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import company.szkj.smartbusiness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图预览: extras "pictures" 图片地址列表, "position" 起始位置; 点击看下一张
 */
public class PicturesActivity extends AppCompatActivity {

    private ImageView ivPicture;
    private TextView tvPictureIndex;
    private List<String> pictures;
    private int position;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fwui_activity_pictures);
        ivPicture = (ImageView) findViewById(R.id.fwui_picture_image);
        tvPictureIndex = (TextView) findViewById(R.id.fwui_picture_index);

        pictures = (List<String>) getIntent().getSerializableExtra("pictures");
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        position = getIntent().getIntExtra("position", 0);
        if (position < 0 || position >= pictures.size()) {
            position = 0;
        }

        ivPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下一张, 最后一张后回到第一张
                if (pictures.size() > 1) {
                    position = (position + 1) % pictures.size();
                    showPicture();
                }
            }
        });
        showPicture();
    }

    private void showPicture() {
        if (pictures.isEmpty()) {
            tvPictureIndex.setText("");
            return;
        }
        tvPictureIndex.setText((position + 1) + "/" + pictures.size());
        Glide.with(this).load(pictures.get(position)).into(ivPicture);
    }
}
