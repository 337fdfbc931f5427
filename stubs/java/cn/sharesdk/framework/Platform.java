// Stand-in for a ShareSDK platform: it shares nothing anywhere; it keeps the last
// ShareParams (`shared`) and reports success through the listener.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int ACTION_SHARE = 9;
    public ShareParams shared;
    private PlatformActionListener listener;

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        shared = params;
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        public String text, title, imageUrl;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setShareType(int shareType) {
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
