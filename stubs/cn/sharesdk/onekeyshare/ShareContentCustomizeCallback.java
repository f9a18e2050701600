// Stand-in for ShareSDK onekeyshare's cn.sharesdk.onekeyshare.ShareContentCustomizeCallback.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    /** Called with the chosen platform before sharing, to change what is shared to it. */
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
