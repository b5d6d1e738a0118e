/*
 * Lets the user pick a driving skill level from four checkbox rows and stores it in the
 * PromotionFormular singleton. initSlideListAdapter adds the header and the four options, and each
 * adapter change triggers checkForCompletion. That method derives the skill from the checked row,
 * asks the formular whether it is valid and passes the answer to the parent fragment. saveData
 * derives the skill the same way and returns the formular setter's result.
 */
package com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.promotion.adapter.SlideContentAdapter;
import com.ixredex.suzuki_app.promotion.data.PromotionFormular;

import java.util.ArrayList;
import java.util.List;

public class FormularSlide4Fragment extends BaseSlideFragment {

    @Override
    protected SlideContentAdapter initSlideListAdapter() {
        List<SlideContentAdapter.ContentItem> contentItems = new ArrayList<>();

        contentItems.add(getHeaderContentItem());
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, getString(R.string.formular_slide_4_body_1), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, getString(R.string.formular_slide_4_body_2), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, getString(R.string.formular_slide_4_body_3), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, getString(R.string.formular_slide_4_body_4), false));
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
        getFormularParentFragment().inputCompleted(PromotionFormular.getInstance().isValidDrivingSkill(calcDrivingSkillFromAdapter()));
    }

    @Override
    public boolean saveData() {
        return PromotionFormular.getInstance().setDrivingSkill(calcDrivingSkillFromAdapter());
    }

    /**
     * Returns the skill of the first checked row in list order, matched by label text ignoring
     * case, so with body 2 and body 3 both checked the result is Beginner. The mapping is body 1
     * Expert, body 2 Beginner, body 3 Normal and body 4 None.
     */
    private PromotionFormular.DrivingSkill calcDrivingSkillFromAdapter() {
        for(SlideContentAdapter.ContentItem item : getAdapterContent()) {
            if (item.isChecked()) {
                if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_4_body_1))) {
                    return PromotionFormular.DrivingSkill.Expert;
                } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_4_body_2))) {
                    return PromotionFormular.DrivingSkill.Beginner;
                } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_4_body_3))) {
                    return PromotionFormular.DrivingSkill.Normal;
                } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_4_body_4))) {
                    return PromotionFormular.DrivingSkill.None;
                }
            }
        }
        // Reached when nothing is checked or only rows matching no label are checked; callers pass
        // this null straight to isValidDrivingSkill or setDrivingSkill.
        return null;
    }

    @Override
    protected int getSlidePosition() {
        return 4;
    }
}
