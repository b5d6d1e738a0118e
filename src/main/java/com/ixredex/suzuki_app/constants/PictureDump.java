/*
 * Wraps the picture object of a JSON body so Gson reads it under "picture".
 */
package com.ixredex.suzuki_app.constants;

import com.google.gson.annotations.SerializedName;

// Body of /routes/add_picture.
public class PictureDump {

    @SerializedName("picture")
    private Picture picture;

    public Picture getPicture() {
        return picture;
    }
}
