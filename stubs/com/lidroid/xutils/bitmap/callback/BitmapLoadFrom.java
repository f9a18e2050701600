// Stand-in for xUtils 2's com.lidroid.xutils.bitmap.callback.BitmapLoadFrom: where a bitmap came from.
// The app's callbacks take it but none reads it, so BitmapUtils passes null and it has no values.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
}
