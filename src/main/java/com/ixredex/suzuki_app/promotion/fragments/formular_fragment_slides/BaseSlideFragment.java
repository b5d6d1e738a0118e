/*
 * Base for each form slide. It inflates one shared list layout, fills its ListView with the
 * adapter a subclass builds, and runs the subclass's completion check as soon as the view exists.
 * Subclasses supply their position, adapter, saveData and checkForCompletion, and reach
 * FormularFragment through the parent fragment to report validity.
 */
package com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.fragments.BaseFragment;
import com.ixredex.suzuki_app.promotion.adapter.SlideContentAdapter;
import com.ixredex.suzuki_app.promotion.fragments.FormularFragment;

import java.util.List;

public abstract class BaseSlideFragment extends BaseFragment {
    protected SlideContentAdapter adapter;

    /**
     * Final, so every slide uses the same layout and list.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion_formular_slide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before checkForCompletion runs, because subclasses read its
        // items.
        initListView(view);
        checkForCompletion();
    }

    protected abstract int getSlidePosition();

    protected final List<SlideContentAdapter.ContentItem> getAdapterContent() {
        return adapter.getContentItemList();
    }

    protected final SlideContentAdapter.ContentItem getHeaderContentItem() {
        // The title resource is looked up by name, e.g. position 2 gives formular_slide_2_title,
        // so each slide needs a string with the matching name.
        return new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.Header, getString(getResources().getIdentifier("formular_slide_" + getSlidePosition() + "_title", "string", getContext().getPackageName())));
    }

    public void initListView(View view) {

        adapter = initSlideListAdapter();
        ((ListView) view.findViewById(R.id.lv_slide_content)).setAdapter(adapter);

        // add footer as bottom space
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.item_promotion_slide_content_footer, null, false);
        ((ListView) view.findViewById(R.id.lv_slide_content)).addFooterView(footerView);
    }

    protected abstract SlideContentAdapter initSlideListAdapter();

    /**
     * The cast holds only while the slide is a child of FormularFragment, which is where
     * changeFragment places it.
     */
    protected final FormularFragment getFormularParentFragment() {
        return (FormularFragment) this.getParentFragment();
    }

    public abstract boolean saveData();

    public abstract void checkForCompletion();

}
