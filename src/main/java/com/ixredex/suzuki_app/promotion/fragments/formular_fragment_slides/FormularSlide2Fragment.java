/*
 * Shows two consent checkboxes whose states are copied into two fields, checked with
 * PromotionFormular validators on every change and passed to its setters when the slide is left.
 * Tapping a privacy link opens ShowPrivacyActivity in one of two modes.
 */
package com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.promotion.activity.ShowPrivacyActivity;
import com.ixredex.suzuki_app.promotion.adapter.SlideContentAdapter;
import com.ixredex.suzuki_app.promotion.data.PromotionFormular;

import java.util.ArrayList;
import java.util.List;

public class FormularSlide2Fragment extends BaseSlideFragment {
    /**
     * Both flags are refreshed from the adapter before each use and keep their last value if no
     * row matches.
     */
    private boolean hasConsentUse;
    private boolean hasConsentExternalUse;

    @Override
    protected int getSlidePosition() {
        return 2;
    }

    @Override
    protected SlideContentAdapter initSlideListAdapter() {
        List<SlideContentAdapter.ContentItem> contentItemList = new ArrayList<>();
        contentItemList.add(getHeaderContentItem());
        // Both boxes start unticked; their text is also how getConsentUseFromAdapter finds them
        // again.
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.CheckboxWithTextView, getString(R.string.formular_slide_2_body_1), false));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.CheckboxWithTextView, getString(R.string.formular_slide_2_body_2), false));

        return new SlideContentAdapter(getContext(), contentItemList, true, new SlideContentAdapter.OnChangesListener() {
            @Override
            public void dataSetHasBeenChanged() {
                checkForCompletion();
            }

            @Override
            public void onPrivacyClicked(boolean getPrivacy) {
                if (getPrivacy) {
                    getActivity().startActivity(ShowPrivacyActivity.startAsPrivacy(getActivity()));
                } else {
                    getActivity().startActivity(ShowPrivacyActivity.startAsContentUse(getActivity()));
                }
            }
        });
    }

    /**
     * The && stops at the first setter that returns false, so the second value is not passed on in
     * that case and changeFragment keeps this slide.
     */
    @Override
    public boolean saveData() {
        getConsentUseFromAdapter();

        // save both values in PromotionFormular
        return PromotionFormular.getInstance().setHasConsentUse(hasConsentUse) && PromotionFormular.getInstance().setHasConsentExternalUse(hasConsentExternalUse);
    }

    @Override
    public void checkForCompletion() {
        getConsentUseFromAdapter();
        // Next turns red only when both validators accept their flag.
        getFormularParentFragment().inputCompleted(PromotionFormular.getInstance().isValidConsentUse(hasConsentUse) && PromotionFormular.getInstance().isValidConsentExternalUse(hasConsentExternalUse));
    }

    private void getConsentUseFromAdapter() {
        for (SlideContentAdapter.ContentItem contentItem : getAdapterContent()) {
            // Rows are matched by comparing their text, ignoring case, with the same resources
            // used to build them; e.g. the first body row sets hasConsentUse.
            if (contentItem.getText().equalsIgnoreCase(getString(R.string.formular_slide_2_body_1))) {
                hasConsentUse = contentItem.isChecked();
            } else if (contentItem.getText().equalsIgnoreCase(getString(R.string.formular_slide_2_body_2))) {
                hasConsentExternalUse = contentItem.isChecked();
            }
        }
    }
}
