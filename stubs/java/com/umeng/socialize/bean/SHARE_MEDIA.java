// Stand-in for Umeng social's platform list (the real SDK is not served by any registry).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * There are only five here, in share-dialog order; the real enum has many more.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
