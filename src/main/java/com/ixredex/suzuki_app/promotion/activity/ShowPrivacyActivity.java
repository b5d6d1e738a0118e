/*
 * Shows a header and a body text, chosen by the launching Intent, with a close button that
 * finishes the activity. The two static factories build an Intent that carries the string resource
 * ids for the header and the body. onCreate loads the fonts from assets and then calls initView.
 * initView reads those ids back from the Intent, sets the texts and typefaces, and wires the close
 * button.
 */
package com.ixredex.suzuki_app.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.BaseActivity;

public class ShowPrivacyActivity extends BaseActivity {

    /**
     * These extra keys are written by both factories and read back in initView. Each extra holds a
     * string resource id rather than the text, and initView turns the id into text with getString.
     */
    public final static String RES_ID_HEADER = "HEADER";
    public final static String RES_ID_BODY = "BODY";

    Typeface headFace, regularFace, boldFace;

    /**
     * Only builds the Intent; nothing here starts the activity.
     */
    public static Intent startAsPrivacy(Activity activity) {
        Intent i = new Intent(activity, ShowPrivacyActivity.class);
        i.putExtra(RES_ID_HEADER, R.string.promotion_privacy_header);
        i.putExtra(RES_ID_BODY, R.string.promotion_privacy_body);
        return i;
    }

    public static Intent startAsContentUse(Activity activity) {
        Intent i = new Intent(activity, ShowPrivacyActivity.class);
        i.putExtra(RES_ID_HEADER, R.string.promotion_content_use_header);
        i.putExtra(RES_ID_BODY, R.string.promotion_content_use_body);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_privacy);

        // The fonts must be loaded before initView runs, because initView applies them to the text
        // views.
        headFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPROHeadline.otf");
        regularFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPRORegular.otf");
        boldFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPROBold.otf");

        initView();
    }

    public void initView() {
        ((TextView) findViewById(R.id.header)).setTypeface(headFace);
        findViewById(R.id.close_button).setOnClickListener((onclick) -> finish());
        ((TextView) findViewById(R.id.privacy_head)).setText(getString(getIntent().getIntExtra(RES_ID_HEADER, 0)));
        ((TextView) findViewById(R.id.privacy_head)).setTypeface(regularFace);
        ((TextView) findViewById(R.id.privacy_txt)).setText(getString(getIntent().getIntExtra(RES_ID_BODY, 0)));
        ((TextView) findViewById(R.id.privacy_txt)).setTypeface(regularFace);

    }
}
