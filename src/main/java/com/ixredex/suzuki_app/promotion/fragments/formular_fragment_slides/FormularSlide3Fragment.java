/*
 * Collects three consent checkboxes into the shared PromotionFormular singleton.
 * initSlideListAdapter builds a header and three checkbox rows, and every adapter change calls
 * checkForCompletion. That method reads the checkboxes into the three consent fields and tells the
 * parent fragment whether the formular accepts the combination. saveData reads the rows again
 * before writing them into the formular, so both paths work from the latest adapter state.
 */
package com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.promotion.adapter.SlideContentAdapter;
import com.ixredex.suzuki_app.promotion.data.PromotionFormular;

import java.util.ArrayList;
import java.util.List;

public class FormularSlide3Fragment extends BaseSlideFragment {

    /**
     * Each flag starts false and keeps its last value while no row's text matches its label.
     */
    private boolean hasConsentTestDrive;
    private boolean hasConsentInfo;
    private boolean hasConsentCatalog;

    @Override
    protected SlideContentAdapter initSlideListAdapter() {
        List<SlideContentAdapter.ContentItem> contentItems = new ArrayList<>();

        contentItems.add(getHeaderContentItem());
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, getString(R.string.formular_slide_3_body_1), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, getString(R.string.formular_slide_3_body_2), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, getString(R.string.formular_slide_3_body_3), false));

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
        // Refreshed first so the validity check sees the current checkbox states rather than those
        // from an earlier call.
        calcConsentFromAdapter();
        getFormularParentFragment().inputCompleted(((PromotionFormular.getInstance().isValidConsentContact(hasConsentCatalog, hasConsentInfo, hasConsentTestDrive))));
    }

    @Override
    public boolean saveData() {
        calcConsentFromAdapter();
        return PromotionFormular.getInstance().setConsentContact(
                hasConsentCatalog,
                hasConsentInfo,
                hasConsentTestDrive
        );
    }

    /**
     * Rows are identified by comparing their text with the label strings, ignoring case: body 1
     * sets test drive, body 2 sets info and body 3 sets catalog. Rows whose text matches no label
     * are ignored.
     */
    private void calcConsentFromAdapter() {
        for(SlideContentAdapter.ContentItem item : getAdapterContent()) {
            if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_3_body_1))) {
                hasConsentTestDrive = item.isChecked();
            } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_3_body_2))) {
                hasConsentInfo = item.isChecked();
            } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_3_body_3))) {
                hasConsentCatalog = item.isChecked();
            }
        }
    }

    @Override
    protected int getSlidePosition() {
        return 3;
    }


}
