/*
 * Gson target for one Aktion in the server's JSON list. It reads uid, title and url, plus only the
 * url inside the nested teaser_image object, and getImageUrl flattens that nesting for callers.
 */
package com.ixredex.suzuki_app.http.aktionen;

import com.google.gson.annotations.SerializedName;

/**
 * Represents an Aktion object, e.g.
 * {"uid":"30","title":"Aktion1","teaser_image":{"url":"https:\/\/api.motorapp.example\/System\/files\/78CF66B5-CBF2-4635-A815-0B105BDF95D7+(1).jpeg","name":"78CF66B5-CBF2-4635-A815-0B105BDF95D7+(1).jpeg","uri":"public:\/\/78CF66B5-CBF2-4635-A815-0B105BDF95D7+(1).jpeg"}}
 */
public class AktionenResponseObject {

    @SerializedName("uid")
    private String uid;

    @SerializedName("title")
    private String title;

    @SerializedName("teaser_image")
    private TeaserImage image;

    @SerializedName("url")
    private String url;

    /**
     * Gson can call this private no-argument constructor when it builds instances.
     */
    private AktionenResponseObject() {
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        // Returns null instead of throwing when the JSON had no teaser_image object.
        return image == null ? null : image.getUrl();
    }

    private class TeaserImage {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
