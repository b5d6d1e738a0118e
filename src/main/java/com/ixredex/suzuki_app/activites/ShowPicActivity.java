package com.ixredex.suzuki_app.activites;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.http.Url;

/**
 * Shows one tour picture full screen. The extra "file" is the picture's path relative to
 * Url.host(). A tap on the picture or the close button closes the screen.
 */
public class ShowPicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);

        final ImageView picture = findViewById(R.id.show_pic_image);
        picture.setOnClickListener(v -> finish());
        findViewById(R.id.show_pic_close).setOnClickListener(v -> finish());

        final String url = Url.host() + getIntent().getStringExtra("file");
        // Decoded at about screen size, so large pictures are downsampled.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RequestHelper.getImage(this, url, new RequestHelper.ImageRequest() {
            @Override
            public void onSuccess(Drawable image, String imageUrl) {
                picture.setImageDrawable(image);
            }

            @Override
            public void onFail() {
                Log.d("PICTURE", "onFail was called\n\t" + url);
            }
        }, metrics.widthPixels, metrics.heightPixels);
    }
}
