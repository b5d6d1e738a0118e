/*
 * Binds chat messages to list rows, with a sender line in bold and a text line in the regular
 * face, both taken from MainActivity's shared typefaces. Rows are inflated from the layout given
 * to the constructor and reused when the list passes one back.
 */
package com.ixredex.suzuki_app.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.ChatMessage;

import java.util.ArrayList;

/**
 * Chat rows with the sender's name and the text. The list is wrapped, not copied, so changes the
 * caller makes show after notifyDataSetChanged().
 */
public class ChatListAdapter extends ArrayAdapter<ChatMessage> {

    private Activity activity;
    private int layoutRes;

    public ChatListAdapter(Activity activity, int layoutRes, ArrayList<ChatMessage> messages) {
        super(activity, layoutRes, messages);
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself.
            convertView = LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        }

        ChatMessage message = getItem(position);

        TextView user = (TextView) convertView.findViewById(R.id.chat_list_item_user);
        TextView text = (TextView) convertView.findViewById(R.id.chat_list_item_text);
        user.setText(message.getUser());
        // MainActivity.activity must be set before any row is bound, since both typefaces are read
        // from it.
        user.setTypeface(MainActivity.activity.boldFace);
        text.setText(message.getText());
        text.setTypeface(MainActivity.activity.regularFace);

        return convertView;
    }
}
