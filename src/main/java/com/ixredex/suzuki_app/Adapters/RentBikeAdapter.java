/*
 * Lists rental models grouped by model year. makeFinalDataSet sorts the models and inserts a
 * RentSector header before each new year, which gives two view types. Tapping a model opens
 * DealerSearchFragment with the bike code and the type "RentOrProbe". The notifyDataSetChanged
 * override rebuilds the grouped list, so changes made to the models list take effect on notify.
 */
package com.ixredex.suzuki_app.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Model;
import com.ixredex.suzuki_app.fragments.DealerSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class RentBikeAdapter extends BaseAdapter {

  private List<Object> modelsWithSections;
  private List<Model> models;
  private Context context;

  private static final int viewTypeRentSector = 0;
  private static final int viewTypeModel = 1;

  /**
   * makeFinalDataSet runs before context is set; it does not read context.
   */
  public RentBikeAdapter(List<Model> models, Context context) {
    this.models = models;
    makeFinalDataSet();
    this.context = context;
  }

  /**
   * A header is added whenever the year differs from the previous model's, so grouping relies on
   * Model.sortByYear placing equal years next to each other. For example, years 2020, 2020, 2021
   * give [header 2020, model, model, header 2021, model]. Because lastEncountureYear starts at 0,
   * a first model with year 0 gets no header.
   */
  private void makeFinalDataSet() {
    modelsWithSections = new ArrayList<>();
    Model.sortByYear(models);
    int lastEncountureYear = 0;
    for (Model model : models) {
      if (model.getYear() != lastEncountureYear) {
        lastEncountureYear = model.getYear();
        modelsWithSections.add(new RentSector(String.valueOf(lastEncountureYear)));
      }
      modelsWithSections.add(model);
    }
  }

  @Override
  public int getCount() {
    return modelsWithSections.size();
  }

  @Override
  public Object getItem(int position) {
    return modelsWithSections.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    // Must match the two type constants so that ListView recycles header and model rows
    // separately.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    if (getItem(position) instanceof RentSector) {
      return viewTypeRentSector;
    } else {
      return viewTypeModel;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater =
      (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE
      );

    int viewType = getItemViewType(position);

    // Header rows are inflated new on every call and ignore convertView.
    if (viewType == viewTypeRentSector) {
      RentSector rentSector = (RentSector) getItem(position);
      convertView =
        inflater.inflate(R.layout.rent_sector_item, parent, false);
      TextView name =
        (TextView) convertView.findViewById(R.id.rent_model_year);
      name.setTypeface(MainActivity.activity.boldFace);
      name.setTextColor(
        context.getResources().getColor(android.R.color.white)
      );
      name.setText(
        context.getResources().getString(R.string.model_year) +
        " " +
        rentSector.getYear()
      );
    } else {
      // convertView is reused only for model rows; the separate view types keep a header view from
      // being passed in here.
      if (convertView == null) {
        convertView =
          inflater.inflate(R.layout.rent_bike_item, parent, false);
      }

      final Model rentItem = (Model) getItem(position);

      // When the name is null, nothing is set, so a reused row keeps its previous texts and click
      // listener.
      if (rentItem.getName() != null) {
        TextView name =
          (TextView) convertView.findViewById(R.id.rent_bike_name);
        TextView dealerCount =
          (TextView) convertView.findViewById(R.id.rent_dealer_count);
        TextView bikeCount =
          (TextView) convertView.findViewById(R.id.rent_bike_count);

        name.setText(rentItem.getName());
        dealerCount.setText(
          String.valueOf(rentItem.getDealerCount()) +
          " " +
          context.getResources().getString(R.string.dealer_count)
        );
        bikeCount.setText(
          String.valueOf(rentItem.getVehicleCount()) +
          " " +
          context.getResources().getString(R.string.bike_count)
        );

        name.setTypeface(MainActivity.activity.regularFace);
        name.setTextColor(context.getResources().getColor(R.color.dark));

        dealerCount.setTypeface(MainActivity.activity.regularFace);
        dealerCount.setTextColor(
          context.getResources().getColor(R.color.dark)
        );
        bikeCount.setTypeface(MainActivity.activity.regularFace);
        bikeCount.setTextColor(context.getResources().getColor(R.color.dark));

        // The click passes the model's code as "bike" and "RentOrProbe" as "type" to
        // DealerSearchFragment through MainActivity.changeFragment.
        convertView.setOnClickListener(
          (v) -> {
            Bundle b = new Bundle();
            b.putString("bike", rentItem.getCode());
            b.putString("type", "RentOrProbe");
            DealerSearchFragment fragment = new DealerSearchFragment();
            MainActivity.activity.changeFragment(fragment, b);
          }
        );
      }
    }

    return convertView;
  }

  @Override
  public void notifyDataSetChanged() {
    // Rebuild the sectioned list first so observers read the new count
    makeFinalDataSet();
    super.notifyDataSetChanged();
  }

  /**
   * A header entry that holds the year as text, for display after the model_year string.
   */
  private class RentSector {
    private String year;

    public RentSector(String year) {
      this.year = year;
    }

    public String getYear() {
      return year;
    }
  }
}
