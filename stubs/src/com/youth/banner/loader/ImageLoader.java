/*
 * Replacement for the Banner 1.4 library (com.youth.banner), which is not served here.
 * Written from the SDK's callers; only the members they use.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts one picture (whatever was given to Banner.setImages) into the ImageView that Banner made.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
