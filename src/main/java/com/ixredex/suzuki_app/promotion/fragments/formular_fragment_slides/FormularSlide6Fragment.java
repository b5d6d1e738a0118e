/*
 * Records when the user plans a purchase, chosen from four checkbox rows, in the PromotionFormular
 * singleton. The adapter holds a header and the four options and calls checkForCompletion on every
 * change. That method maps the checked row to a PlaningPurchase value and reports the formular's
 * verdict on it to the parent fragment. saveData maps the rows the same way and returns the
 * setter's result.
 */
package com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.promotion.adapter.SlideContentAdapter;
import com.ixredex.suzuki_app.promotion.data.PromotionFormular;

import java.util.ArrayList;
import java.util.List;

public class FormularSlide6Fragment extends BaseSlideFragment {

    @Override
    protected SlideContentAdapter initSlideListAdapter() {
        List<SlideContentAdapter.ContentItem> contentItems = new ArrayList<>();

        contentItems.add(getHeaderContentItem());
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, getString(R.string.formular_slide_6_body_1), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, getString(R.string.formular_slide_6_body_2), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, getString(R.string.formular_slide_6_body_3), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, getString(R.string.formular_slide_6_body_4), false));

        return new SlideContentAdapter(getContext(), contentItems, false, new SlideContentAdapter.OnChangesListener() {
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
        calcPlaningPurchaseFromAdapter();
        // The value is recomputed here from the current adapter rows, so the verdict follows the
        // latest tap.
        getFormularParentFragment().inputCompleted(PromotionFormular.getInstance().isValidPlaningPurchase(calcPlaningPurchaseFromAdapter()));
    }

    @Override
    public boolean saveData() {
        return PromotionFormular.getInstance().setPlaningPurchase(calcPlaningPurchaseFromAdapter());
    }

    /**
     * Scans rows in order and returns the value for the first checked row whose text equals a
     * label, ignoring case: body 1 NextThreeMonth, body 2 NextTwelveMonth, body 3 NextYears, body
     * 4 NotPlaning. With rows 1 and 4 both checked it returns NextThreeMonth.
     */
    private PromotionFormular.PlaningPurchase calcPlaningPurchaseFromAdapter() {
        for(SlideContentAdapter.ContentItem item : getAdapterContent()) {
            if (item.isChecked()) {
                if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_6_body_1))) {
                    return PromotionFormular.PlaningPurchase.NextThreeMonth;
                } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_6_body_2))) {
                    return PromotionFormular.PlaningPurchase.NextTwelveMonth;
                } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_6_body_3))) {
                    return PromotionFormular.PlaningPurchase.NextYears;
                } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_6_body_4))) {
                    return PromotionFormular.PlaningPurchase.NotPlaning;
                }
            }
        }
        // No checked row matched a label, so both the validity check and the setter receive null.
        return null;
    }

    @Override
    protected int getSlidePosition() {
        return 6;
    }
}
