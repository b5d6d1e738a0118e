/*
 * Holds one banner page's title, image URL and redirect URL. The fields are set only in the
 * constructor, read through getters and never checked for null.
 */
package com.ixredex.suzuki_app.model;

public class BannerViewPageModel {

    private String title;
    private String imageUrl;
    private String redirectUrl;

    public BannerViewPageModel(String title, String imageUrl, String redirectUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.redirectUrl = redirectUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
