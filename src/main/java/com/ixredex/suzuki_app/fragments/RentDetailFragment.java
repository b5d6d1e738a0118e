/*
 * Shows the details of one bike model taken from the static model field, its name, type, capacity,
 * performance and an image loaded asynchronously, plus two buttons that open DealerSearchFragment
 * for that model with type "probe" or "rent". The caller must set model before the fragment
 * creates its view, because initView reads it without a null check.
 */
package com.ixredex.suzuki_app.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Model;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.LayoutUtility;

public class RentDetailFragment extends BaseFragment {


    View view;
    /**
     * Shared by all instances; whichever model was assigned last is shown and, since the buttons
     * read it when clicked, also sent on.
     */
    public static Model model;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_rent_detail, container, false);
        initTypeFace();
        initView();
        return view;
    }

    /**
     * Only sets fonts; the texts are filled in initView.
     */
    public void initTypeFace() {
        ((TextView)view.findViewById(R.id.bike_name)).setTypeface(MainActivity.activity.headFace);
        ((TextView)view.findViewById(R.id.category_bla)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.category)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.hubraum_bla)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.hubraum)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.power)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.power_bla)).setTypeface(MainActivity.activity.regularFace);

        ((Button)view.findViewById(R.id.probebutton)).setTypeface(MainActivity.activity.headFace);
        ((Button)view.findViewById(R.id.rentbutton)).setTypeface(MainActivity.activity.headFace);
    }
    
    public void initView() {

        MainActivity.activity.setToolbarTitle(getString(R.string.find_ha));

        if(!LayoutUtility.isTablet(getActivity())){
            MainActivity.activity.setToolbarBackEnabled(true);
        }




        // Each text is set only when the model value is non-null; otherwise the layout's own text
        // stays.
        if (model.getName() != null) ((TextView)view.findViewById(R.id.bike_name)).setText(model.getName());
        if (model.getType() != null) ((TextView)view.findViewById(R.id.category)).setText(model.getType());
        if (model.getCapacity() != null) ((TextView)view.findViewById(R.id.hubraum)).setText(model.getCapacity());
        if (model.getPerformance() != null) ((TextView)view.findViewById(R.id.power)).setText(model.getPerformance());
        if (model.getImageFilePath() != null) {
            // The image arrives later through a callback; on failure the image view is left
            // unchanged.
            RequestHelper.getImage(getActivity(), model.getImageFilePath(), new RequestHelper.ImageRequest() {
                @Override
                public void onSuccess(Drawable d, String filePath) {
                    ((ImageView)view.findViewById(R.id.bikeimage)).setImageDrawable(d);
                }

                @Override
                public void onFail() {

                }
            });
        }

        // Both buttons open DealerSearchFragment with the model code under "bike"; only the "type"
        // value, "probe" or "rent", differs.
        view.findViewById(R.id.probebutton).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("bike", model.getCode());
            bundle.putString("type", "probe");
            MainActivity.activity.changeFragment(new DealerSearchFragment(), bundle);
        });


        view.findViewById(R.id.rentbutton).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("bike", model.getCode());
            bundle.putString("type", "rent");
            MainActivity.activity.changeFragment(new DealerSearchFragment(), bundle);
        });

        // On tablets the layout's own back button goes back; on phones the toolbar back arrow
        // enabled above does this.
        if(LayoutUtility.isTablet(getActivity())){
            view.findViewById(R.id.backbtn).setOnClickListener(view -> {MainActivity.activity.onBackPressed();});
        }

    }


    
}
