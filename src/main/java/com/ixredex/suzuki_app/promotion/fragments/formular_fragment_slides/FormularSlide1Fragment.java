/*
 * Shows a checklist of model names grouped under section rows. Every change in the list re-runs
 * checkForCompletion, which asks PromotionFormular.isValidBikeModels about the ticked names and
 * reports the result to FormularFragment. When the user moves on, saveData hands the same list to
 * setBikeModels. The ticked rows are read from the adapter each time, so the slide keeps no
 * selection state of its own.
 */
package com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides;

import com.ixredex.suzuki_app.promotion.adapter.SlideContentAdapter;
import com.ixredex.suzuki_app.promotion.data.PromotionFormular;

import java.util.ArrayList;
import java.util.List;

public class FormularSlide1Fragment extends BaseSlideFragment {

    @Override
    protected int getSlidePosition() {
        // Selects the formular_slide_1_title string for the header row.
        return 1;
    }

    @Override
    protected SlideContentAdapter initSlideListAdapter() {
        // Item order is display order: the header, then each section row followed by its checkbox
        // rows.
        List<SlideContentAdapter.ContentItem> contentItemList = new ArrayList<>();
        contentItemList.add(getHeaderContentItem());
        // Section rows only group the list; the ticked checkbox rows are what
        // getSelectedBikeModelsFromAdapter collects.
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewAsSection, "Supersport"));
        // A checkbox row's text is also the value collected when it is ticked, so changing a label
        // changes the saved model name.
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "Hayabusa ABS"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "GSX-R1000"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "GSX-R125 ABS"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "GSX-R1000R"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "GSX-R750"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewAsSection, "Street"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "GSX1250F"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "GSX-S1000"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "GSX-S750"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "SV650"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "VanVan 125"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "Bandit 1250S ABS"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "GSX-S1000F"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "GSX-S125 ABS"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "VanVan 200"));
        // A new model row belongs below its section row; its place here also sets its place in the
        // collected list.
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewAsSection, "Adventure"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "V-Strom 1000"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "V-Strom 650"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "V-Strom 1000XT"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "V-Strom 650XT"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewAsSection, "Cruiser"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "Intruder M1800R"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "Intruder M1800RZ"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "Intruder C800"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewAsSection, "Scooter"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "Burgmann 650 Executive"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "Burgman 125"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "Burgman 400"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "Address 110"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewAsSection, "Motocross"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "RM-Z450"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "DR-Z125L"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "RM-Z250"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "DR-Z70"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewAsSection, "ATV"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "Quadsport Z90"));
        contentItemList.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextViewWithCheckbox, "Quadsport Z50"));


        // The listener re-runs the check after every data change, so the Next button tint follows
        // each tick.
        return new SlideContentAdapter(getContext(), contentItemList, true, new SlideContentAdapter.OnChangesListener() {
            @Override
            public void dataSetHasBeenChanged() {
                checkForCompletion();
            }

            @Override
            public void onPrivacyClicked(boolean openAgb) {
                // not needed in this slide
            }
        });
    }

    @Override
    public boolean saveData() {
        return PromotionFormular.getInstance().setBikeModels(getSelectedBikeModelsFromAdapter());
    }

    @Override
    public void checkForCompletion() {
        // Validation and saving build the same list from the adapter, so the selection that turns
        // Next red is the one that gets saved.
        getFormularParentFragment().inputCompleted(PromotionFormular.getInstance().isValidBikeModels(getSelectedBikeModelsFromAdapter()));
    }

    /**
     * Collects the text of checked items in list order; e.g. ticking the second and fourth model
     * rows gives a two-element list of their labels, and nothing ticked gives an empty list.
     */
    private List<String> getSelectedBikeModelsFromAdapter() {
        List<String> selectedBikeModels = new ArrayList<>();
        for (SlideContentAdapter.ContentItem contentItem : getAdapterContent()) {
            if (contentItem.isChecked()) {
                selectedBikeModels.add(contentItem.getText());
            }
        }
        return selectedBikeModels;
    }
}
