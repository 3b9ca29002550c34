/*
 * Process-start hook that initialises Global, then the LitePal database, then the default
 * ImageLoader, before any activity of the app runs.
 */
package com.norsavan.app;

import android.app.Application;

import com.norsavan.common.Global;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePal;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Global.init(this);
        LitePal.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
