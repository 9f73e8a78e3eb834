/*
 * Checks that a photo opened through PageJumpUtils.jumpToBigImage is shown whole. The test writes
 * a 200 by 200 image of four colour quadrants, captures the intent the jump starts, runs
 * PicturesActivity with it and waits for the image. It then checks that the index label reads 1/1
 * and draws the drawable into a bitmap to sample each quadrant against QUADRANTS.
 */
package com.vellatec.platform.common;

import static company.szkj.smartbusiness.ImageJobs.QUADRANTS;
import static company.szkj.smartbusiness.ImageJobs.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import company.szkj.smartbusiness.ImageJobs;
import company.szkj.smartbusiness.R;
import company.szkj.smartbusiness.TestHost;
import company.szkj.smartbusiness.common.PageJumpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicturesActivityTest {

    @Test
    public void jumpToBigImageShowsTheImage() throws Exception {
        TestHost.prepareDevice();
        String photo = TestHost.photo("big.png", ImageJobs.quadrants(200, 200));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new PageJumpUtils(from).jumpToBigImage(photo);
        Intent intent = shadowOf(from).getNextStartedActivity();
        PicturesActivity screen = TestHost.start(PicturesActivity.class, intent);

        ImageView picture = screen.findViewById(R.id.fwui_picture_image);
        // The image arrives after the screen starts, so the test polls instead of reading the
        // drawable at once.
        TestHost.waitUntil(() -> picture.getDrawable() != null);
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.fwui_picture_index)).getText().toString());
        Drawable drawable = picture.getDrawable();
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(shown));
        for (int q = 0; q < 4; q++) {
            // q % 2 picks the column and q / 2 the row, each sampled at its centre, away from the
            // colour borders; with w = 200 and q = 3, x = (1*2+1)*200/4 = 150 and y = 150.
            assertTrue(near(QUADRANTS[q], shown.getPixel((q % 2 * 2 + 1) * w / 4, (q / 2 * 2 + 1) * h / 4), 8));
        }
    }
}
