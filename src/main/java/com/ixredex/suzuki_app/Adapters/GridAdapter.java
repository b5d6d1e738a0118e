/*
 * Shows Model entries as grid cells, each with a name, an image loaded through RequestHelper and a
 * button. The button hands the model to RentDetailFragment through a static field and switches to
 * that fragment through MainActivity.
 */
package com.ixredex.suzuki_app.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Model;
import com.ixredex.suzuki_app.fragments.RentDetailFragment;
import com.ixredex.suzuki_app.http.RequestHelper;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
  private final ArrayList<Model> models;
  private Context context;

  public GridAdapter(ArrayList<Model> models, Context context) {
    this.models = models;
    this.context = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater =
      (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE
      );

    // Inflates a new cell on every call and ignores convertView. Each image callback therefore
    // writes only into the cell it was created for.
    convertView = inflater.inflate(R.layout.grid_item, null);

    final Model item = (Model) getItem(position);

    // The name text is set only when it is non-null, but the typeface and black color are applied
    // in every case.
    if (item.getName() != null) {
      TextView name = (TextView) convertView.findViewById(R.id.bikename);
      name.setText(item.getName());
    }
    ((TextView) convertView.findViewById(R.id.bikename)).setTypeface(
      MainActivity.activity.regularFace
    );
    ((TextView) convertView.findViewById(R.id.bikename)).setTextColor(
        context.getResources().getColor(android.R.color.black)
      );

    final ImageView imageView = (ImageView) convertView.findViewById(R.id.bikeimage);

    RequestHelper.getImage(
      context,
      item.getImageFilePath(),
      new RequestHelper.ImageRequest() {
        @Override
        public void onSuccess(Drawable draw, String url) {
          imageView.setImageDrawable(draw);
        }

        @Override
        public void onFail() {
          Log.d("IMAGE", "onFail was called");
        }
      },
      true
    );

    // The model is stored in the static RentDetailFragment.model before the fragment is created,
    // so the fragment depends on that field being set.
    convertView.findViewById(R.id.button).setOnClickListener(v -> {
      RentDetailFragment.model = item;
      final RentDetailFragment fragment = new RentDetailFragment();
      MainActivity.activity.changeFragment(fragment);
    });

    return convertView;
  }

  @Override
  public int getCount() {
    return models.size();
  }

  @Override
  public Object getItem(int position) {
    return models.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every position reports id 0.
    return 0;
  }
}
