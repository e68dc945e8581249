/*
 * Keeps one ad's image and link URLs; the other constructor arguments are discarded.
 */
package app.update;

public class AdItem {

    //广告图片链接
    public String imageUrl;
    //广告跳转的链接
    public String linkUrl;

    public AdItem(int id, String title, String desc, int type, int position, String ad_image, String ad_url) {

        this.imageUrl = ad_image;
        this.linkUrl = ad_url;
    }
}
