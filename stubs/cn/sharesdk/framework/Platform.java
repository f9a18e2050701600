// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: a share target known by its name
// ("Wechat" or "WechatMoments"). Nothing is sent anywhere.
package cn.sharesdk.framework;

public class Platform {

    public static final int SHARE_IMAGE = 1;
    public static final int SHARE_WEBPAGE = 2;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** What is shared to one platform. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String url;
        private String imagePath;
        private String imageUrl;

        public int getShareType() {
            return shareType;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /** Nothing reads the title link, so it is not kept. */
        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
