/*
 * Asks for the user's existing bikes in one optional free-text row and stores the typed text in
 * PromotionFormular on save. The slide marks itself complete as soon as its adapter is built.
 * checkForCompletion does nothing, so later edits never change that state.
 */
package com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.promotion.adapter.SlideContentAdapter;
import com.ixredex.suzuki_app.promotion.data.PromotionFormular;

import java.util.ArrayList;
import java.util.List;

public class FormularSlide5Fragment extends BaseSlideFragment {

    @Override
    protected SlideContentAdapter initSlideListAdapter() {
        List<SlideContentAdapter.ContentItem> contentItems = new ArrayList<>();

        contentItems.add(getHeaderContentItem());
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextInput, getString(R.string.formular_slide_5_hint), false));

        // Reported before any input exists, so the parent can move past this slide even while the
        // field is empty.
        getFormularParentFragment().inputCompleted(true);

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

    }

    @Override
    public boolean saveData() {
        return PromotionFormular.getInstance().setExistingBikes(calcExistingBikesFromAdapter());
    }

    private String calcExistingBikesFromAdapter() {
        // The user input is taken only when the adapter holds exactly one item; any other count
        // yields an empty string.
        if (getAdapterContent().size() == 1) {
            return getAdapterContent().get(0).getUserInput();
        } else {
            return "";
        }
    }

    @Override
    protected int getSlidePosition() {
        return 5;
    }
}
