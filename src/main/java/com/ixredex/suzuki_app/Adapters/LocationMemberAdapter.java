/*
 * Lists location members with their name and an avatar. The avatar URL is Url.host() plus the
 * member's avatar file, and a placeholder shows until the image arrives. Rows are reused, and a
 * tag check keeps late answers off rows that now show someone else.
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
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.http.Url;

import java.util.ArrayList;

public class LocationMemberAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<User> users;

    public LocationMemberAdapter(ArrayList<User> users, Context context) {
        this.context = context;
        this.users = users;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses convertView when given. Every call still issues a new avatar request; only the
        // answer for the member the row shows last is set.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.location_member_item, null);
        }

        final User member = (User) getItem(position);

        ((TextView) convertView.findViewById(R.id.name)).setText(member.getName());
        ((TextView) convertView.findViewById(R.id.name)).setTypeface(MainActivity.activity.regularFace);

        final ImageView imageView = (ImageView) convertView.findViewById(R.id.pic);
        // Resets to the placeholder so a reused row does not keep the previous member's avatar.
        imageView.setImageResource(R.drawable.platzhalter_user);
        // The tag records which member the row shows now; onSuccess compares against it.
        imageView.setTag(member);
        RequestHelper.getImage(context, Url.host() +
                member.getAvatarFile(), new RequestHelper.ImageRequest() {
            @Override
            public void onSuccess(Drawable draw, String url) {
                // Reference comparison: an answer for a member the row no longer shows is dropped.
                if (imageView.getTag() == member)
                    imageView.setImageDrawable(draw);
            }
            @Override
            public void onFail() {
                // On failure the placeholder stays in place.
                Log.d("IMAGE", "onFail was called");
            }
        });


        return convertView;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }
}
