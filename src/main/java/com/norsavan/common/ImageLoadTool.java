/*
 * Shared Universal Image Loader options: the head icon shows while loading, for empty URIs and on
 * failure, and images are cached in memory and on disk.
 */
package com.norsavan.common;

import com.norsavan.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoadTool {

    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.icon_head)
            .showImageForEmptyUri(R.mipmap.icon_head)
            .showImageOnFail(R.mipmap.icon_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
