/*
 * Full-screen preview of one picture from a list passed in the intent, loaded with Glide. A
 * counter above it shows the picture's place in the list.
 */
package com.vellatec.platform.common;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import company.szkj.smartbusiness.R;

import java.util.List;

/**
 * 大图预览: extras "pictures" 图片地址列表, "position" 显示的那一张
 */
public class PicturesActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fwui_activity_pictures);
        ImageView ivPicture = (ImageView) findViewById(R.id.fwui_picture_image);
        TextView tvPictureIndex = (TextView) findViewById(R.id.fwui_picture_index);

        // The extra must be a serializable list of strings. Position defaults to 0 and must lie
        // inside the list, or get throws.
        List<String> pictures = (List<String>) getIntent().getSerializableExtra("pictures");
        int position = getIntent().getIntExtra("position", 0);
        // The counter is 1-based: position 2 in a 5-item list shows 3/5.
        tvPictureIndex.setText((position + 1) + "/" + pictures.size());
        Glide.with(this).load(pictures.get(position)).into(ivPicture);
    }
}
