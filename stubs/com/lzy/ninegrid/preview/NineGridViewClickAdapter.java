// Stand-in for the NineGridView library (com.lzy.ninegrid): the adapter the app hands to NineGridView.
// The library's full-screen preview on tap is not rebuilt; a tap does nothing.
package com.lzy.ninegrid.preview;

import android.content.Context;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.List;

public class NineGridViewClickAdapter extends NineGridViewAdapter {
    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }
}
