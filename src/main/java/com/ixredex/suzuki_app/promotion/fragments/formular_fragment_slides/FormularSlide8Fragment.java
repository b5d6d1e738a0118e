/*
 * Captures a handwritten signature and stores it as a bitmap in PromotionFormular. The adapter
 * shows only the header; the signature image is a list footer whose touch opens SignatureDialog.
 * The dialog reports back through onSignature, which stores the bitmap, shows it and rechecks
 * completion. Completion is the boolean returned by the formular's setSignature, which saveData
 * also returns.
 */
package com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.promotion.adapter.SlideContentAdapter;
import com.ixredex.suzuki_app.promotion.data.PromotionFormular;
import com.ixredex.suzuki_app.promotion.dialog.SignatureDialog;

import java.util.ArrayList;
import java.util.List;

public class FormularSlide8Fragment extends BaseSlideFragment implements SignatureDialog.OnSignatureListener{


    private ImageView sigView;
    /**
     * Null until the dialog delivers a bitmap; each new signature replaces the previous one.
     */
    private Bitmap sig;

    @Override
    public void initListView(View v) {
        adapter = initSlideListAdapter();
        ((ListView) v.findViewById(R.id.lv_slide_content)).setAdapter(adapter);

        LayoutInflater inflater = LayoutInflater.from(getContext());


        View signatureView = inflater.inflate(R.layout.item_promotion_slide_content_signature, null, false);

        sigView = (ImageView) signatureView.findViewById(R.id.customer_sig);

        // The listener consumes every touch event and opens the dialog only on ACTION_DOWN, so one
        // press opens one dialog sized to the image view's current width and height.
        sigView.setOnTouchListener((touchedView, event) -> {

            if (event.getAction() == MotionEvent.ACTION_DOWN)
                new SignatureDialog(getActivity(), sigView.getWidth(), sigView.getHeight(), FormularSlide8Fragment.this).show();
            return true;
        });

        ((ListView) v.findViewById(R.id.lv_slide_content)).addFooterView(signatureView);
        View footerView = inflater.inflate(R.layout.item_promotion_slide_content_footer, null, false);
        ((ListView) v.findViewById(R.id.lv_slide_content)).addFooterView(footerView);
    }

    @Override
    public void onSignature(Bitmap bitmap) {
        sig = bitmap;
        // Padding is cleared so the signature bitmap fills the whole view.
        sigView.setPadding(0,0,0,0);
        sigView.setImageBitmap(sig);
        checkForCompletion();
    }

    @Override
    protected SlideContentAdapter initSlideListAdapter() {
        List<SlideContentAdapter.ContentItem> contentItems = new ArrayList<>();

        contentItems.add(getHeaderContentItem());

        return new SlideContentAdapter(getContext(), contentItems, true, new SlideContentAdapter.OnChangesListener() {
            @Override
            public void dataSetHasBeenChanged() {
                checkForCompletion();
            }

            @Override
            public void onPrivacyClicked(boolean hasBeenChecked) {}
        });
    }

    @Override
    public void checkForCompletion() {
        // Calls setSignature rather than a validity check, so every completion check also passes
        // the current bitmap, possibly null, to the formular's setter.
        getFormularParentFragment().inputCompleted(PromotionFormular.getInstance().setSignature(sig));
    }

    @Override
    public boolean saveData() {
        return PromotionFormular.getInstance().setSignature(sig);
    }

    private int getPixelFrom(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected int getSlidePosition() {
        return 8;
    }
}
