/*
 * Holds one picture's id and file path from JSON; serialisable so it can travel inside a Route in
 * an intent extra.
 */
package com.ixredex.suzuki_app.constants;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Picture implements Serializable {

    @SerializedName("pic_id")
    private int pictureId;

    /**
     * A path relative to Url.host().
     */
    @SerializedName("filename")
    private String filename;

    public int getPictureId() {
        return pictureId;
    }

    public String getFilename() {
        return filename;
    }
}
