// Stand-in for android-crop's crop screen: no UI, it crops at once. It decodes the source Uri,
// takes the centred square (asSquare), scales it down to fit the max size and writes it to the
// output Uri, as PNG if the output path ends in .png, otherwise as JPEG.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) {
                throw new IOException("Cannot decode " + intent.getData());
            }
            int x = 0;
            int y = 0;
            int width = source.getWidth();
            int height = source.getHeight();
            if (intent.getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
                int side = Math.min(width, height);
                x = (width - side) / 2;
                y = (height - side) / 2;
                width = side;
                height = side;
            }
            int maxWidth = intent.getIntExtra(Crop.EXTRA_MAX_WIDTH, 0);
            int maxHeight = intent.getIntExtra(Crop.EXTRA_MAX_HEIGHT, 0);
            float scale = 1f;
            if (maxWidth > 0 && maxHeight > 0) {
                scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap cropped = Bitmap.createBitmap(source, x, y, width, height, matrix, true);

            String path = output.getPath();
            boolean png = path != null && path.toLowerCase(Locale.ROOT).endsWith(".png");
            // A file: Uri (what the app passes) is written directly, other Uris through the resolver.
            try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(path)
                    : getContentResolver().openOutputStream(output)) {
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
