// Stand-in for xUtils 2 (com.lidroid.xutils): the display settings handed to BitmapLoadCallBack (the defaults only).
package com.lidroid.xutils.bitmap;

/**
 * Empty in this stub; xUtils 2 holds the size limit, animation and drawables here.
 */
public class BitmapDisplayConfig {
}
