/*
 * Binds a list of ContentItem rows to a ListView, drawing each row with one of six layouts chosen
 * by its VIEWTYPE. getView inflates a layout only when no recycled view is passed, keeps a
 * ViewHolder in the view's tag, and then fills in text, fonts from MainActivity.activity, and
 * click or text listeners for the row now shown. Checkbox clicks, gender choices and typed text
 * are written back into the same ContentItem objects held in the list, and the OnChangesListener
 * is told after most of these changes. getContentItemList later hands out just the rows that carry
 * an answer.
 */
package com.ixredex.suzuki_app.promotion.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class SlideContentAdapter extends BaseAdapter {

    private Context context;
    private List<ContentItem> contentItemList;
    /**
     * When false, a click first unchecks singeAnswere, the item clicked last, before toggling the
     * new one.
     */
    private boolean allowMultipleAnsweres;
    /**
     * Holds the item clicked last in onCheckBoxClicked and keeps it across clicks. It starts as
     * null, so the first click unchecks nothing.
     */
    private ContentItem singeAnswere;
    TextWatcher tempTextWatcher;
    private OnChangesListener onChangesListener;

    /**
     * Each value also serves as the ListView view type, so the values 0 to 5 stay within the range
     * 0 to getViewTypeCount() - 1 that recycling requires.
     */
    public enum VIEWTYPE {
        Header(0),                  //R.layout.item_promotion_slide_content_head
        TextViewAsSection(1),       //R.layout.item_promotion_slide_content_1
        TextViewWithCheckbox(2),    //R.layout.item_promotion_slide_content_2
        CheckboxWithTextView(3),    //R.layout.item_promotion_slide_content_3
        TextInput(4),               //R.layout.item_promotion_slide_content_4
        TwoCheckboxesWithText(5);   //R.layout.item_promotion_slide_content_5

        private final int value;

        VIEWTYPE(int v) {
            value = v;
        }

        /**
         * Searches the constants one by one; a value that no constant has, such as 6, returns
         * null.
         */
        public static VIEWTYPE fromInteger(Integer value) {
            for (VIEWTYPE v : values()) {
                if (value == v.value()) {
                    return v;
                }
            }

            return null;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Callbacks to the screen that hosts the list. onPrivacyClicked gets true from the privacy
     * link and false from the content-use link.
     */
    public interface OnChangesListener {
        void dataSetHasBeenChanged();

        void onPrivacyClicked(boolean privacyClicked);
    }

    public SlideContentAdapter(Context context, List<ContentItem> contentItemList, boolean allowMultipleAnsweres, OnChangesListener onChangesListener) {
        this.context = context;
        this.contentItemList = contentItemList;
        this.allowMultipleAnsweres = allowMultipleAnsweres;
        this.onChangesListener = onChangesListener;
    }

    @Override
    public int getViewTypeCount() {
        // Returns six, one per VIEWTYPE, so ListView keeps a separate pool of recycled views for
        // each layout.
        return VIEWTYPE.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the item's own type, so ListView offers a recycled view with the matching layout
        // for each row.
        return getItem(position).getViewtype().value();
    }

    @Override
    public int getCount() {
        return contentItemList.size();
    }

    @Override
    public ContentItem getItem(int position) {
        return contentItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int ref, View view, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SlideContentAdapter.ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();

            if (getItemViewType(ref) == VIEWTYPE.Header.value()) {
                view = mInflater.inflate(R.layout.item_promotion_slide_content_head, null);
            } else if (getItemViewType(ref) == VIEWTYPE.TextViewAsSection.value()) {
                view = mInflater.inflate(R.layout.item_promotion_slide_content_1, null);
            } else if (getItemViewType(ref) == VIEWTYPE.TextViewWithCheckbox.value()) {
                view = mInflater.inflate(R.layout.item_promotion_slide_content_2, null);
            } else if (getItemViewType(ref) == VIEWTYPE.CheckboxWithTextView.value()) {
                view = mInflater.inflate(R.layout.item_promotion_slide_content_3, null);
            } else if (getItemViewType(ref) == VIEWTYPE.TextInput.value()) {
                view = mInflater.inflate(R.layout.item_promotion_slide_content_4, null);
                holder.editText = view.findViewById(R.id.et_text);
                holder.textView = view.findViewById(R.id.et_text_hint);
            } else if (getItemViewType(ref) == VIEWTYPE.TwoCheckboxesWithText.value()) {
                view = mInflater.inflate(R.layout.item_promotion_slide_content_5, null);
            }

            // The tag is set only when one of the branches above inflated a layout.
            if (view != null) {
                view.setTag(holder);
            }
        } else {
            // ListView only hands back a view of the same view type, so the holder stored when it
            // was inflated matches this layout.
            holder = (ViewHolder) view.getTag();
        }

        // The holder is refreshed on every bind, so the text watcher of a recycled EditText writes
        // to the item now shown.
        holder.ref = ref;

        // Every bind rewrites the text and typeface, because a recycled view still shows the
        // content of the row it showed before.
        if (getItemViewType(ref) == VIEWTYPE.Header.value()) {//VIEWTYPE.Header
            ((TextView) view.findViewById(R.id.tv_text)).setText(getItem(ref).getText());
            ((TextView) view.findViewById(R.id.tv_text)).setTypeface(MainActivity.activity.headFace);
        } else if (getItemViewType(ref) == VIEWTYPE.TextViewAsSection.value()) {//VIEWTYPE.TextViewAsSection
            ((TextView) view.findViewById(R.id.tv_text)).setText(getItem(ref).getText());
            ((TextView) view.findViewById(R.id.tv_text)).setTypeface(MainActivity.activity.regularFace);
        } else if (getItemViewType(ref) == VIEWTYPE.TextViewWithCheckbox.value()) {//VIEWTYPE.TextViewWithCheckbox
            ((TextView) view.findViewById(R.id.tv_text)).setText(getItem(ref).getText());
            ((TextView) view.findViewById(R.id.tv_text)).setTypeface(MainActivity.activity.regularFace);
            setCheckboxState((ImageView) view.findViewById(R.id.checkbox), getItem(ref).isChecked());
            // The listener is replaced on every bind, so a recycled row reports the position it
            // shows now, not the one it was inflated for.
            view.setOnClickListener((v) -> {
                onCheckBoxClicked(v, ref);
            });
            // The separator is hidden under the last row of a run of rows with the same type. With
            // rows Header, checkbox, checkbox, TextInput, row 1 shows the separator and row 2
            // hides it.
            if (ref + 1 == getCount()
                    || getItemViewType(ref + 1) != getItemViewType(ref)) {
                view.findViewById(R.id.separator).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.separator).setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(ref) == VIEWTYPE.CheckboxWithTextView.value()) {//VIEWTYPE.CheckboxWithTextView
            ((TextView) view.findViewById(R.id.tv_text)).setText(getItem(ref).getText());
            ((TextView) view.findViewById(R.id.tv_text)).setTypeface(MainActivity.activity.regularFace);
            // the privacy links are shown above the first checkbox of a group
            if (ref == 0 || getItemViewType(ref - 1) != getItemViewType(ref)) {
                // Both links only report through onChangesListener; showing the linked text is
                // left to the listener.
                view.findViewById(R.id.ll_privacy_holder).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_privacy)).setText(context.getString(R.string.promotion_privacy_header));
                ((TextView) view.findViewById(R.id.tv_privacy)).setTypeface(MainActivity.activity.regularFace);
                view.findViewById(R.id.tv_privacy).setOnClickListener((v) -> {
                    onChangesListener.onPrivacyClicked(true);
                });
                ((TextView) view.findViewById(R.id.tv_contenc_use)).setText(context.getString(R.string.promotion_content_use_header));
                ((TextView) view.findViewById(R.id.tv_contenc_use)).setTypeface(MainActivity.activity.regularFace);
                view.findViewById(R.id.tv_contenc_use).setOnClickListener((v) -> {
                    onChangesListener.onPrivacyClicked(false);
                });
            } else {
                view.findViewById(R.id.ll_privacy_holder).setVisibility(View.GONE);
            }
            setCheckboxState((ImageView) view.findViewById(R.id.checkbox), getItem(ref).isChecked());
            view.setOnClickListener((v) -> {
                onCheckBoxClicked(v, ref);
            });
            if (ref + 1 == getCount()
                    || getItemViewType(ref + 1) != getItemViewType(ref)) {
                view.findViewById(R.id.separator).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.separator).setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(ref) == VIEWTYPE.TextInput.value()) { //VIEWTYPE.TextInput
            // A list of exactly two rows gets a tall input. At density 2.0, 90 dp gives 180.5,
            // which the cast turns into 180 px. The text is placed at the top left and the
            // separate label is hidden, leaving only the hint.
            if (getCount() == 2) {
                int pixels = (int) (90.0F * context.getResources().getDisplayMetrics().density + 0.5F);
                holder.editText.setHeight(pixels);
                holder.editText.setGravity(Gravity.TOP | Gravity.START);
                holder.textView.setVisibility(View.GONE);
            } else {
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(getItem(ref).getText());
                holder.textView.setTypeface(MainActivity.activity.regularFace);
            }

            holder.editText.setHint(getItem(ref).getText());
            // The watcher of an earlier bind is removed, so a recycled input keeps one.
            holder.editText.removeTextChangedListener(holder.textWatcher);
            // The stored text is set while no watcher is attached, so loading it is neither
            // written back nor reported as a user change.
            holder.editText.setText(getItem(ref).getUserInput());
            holder.editText.setTypeface(MainActivity.activity.regularFace);
            // Only the last input in a run of inputs gets a watcher that also calls
            // dataSetHasBeenChanged; the earlier inputs in the run just store what is typed.
            if (ref + 1 == getCount()
                    || getItemViewType(ref + 1) != getItemViewType(ref)) {
                // The new watcher is kept in the holder so that the next bind can remove it.
                holder.editText.addTextChangedListener(holder.textWatcher = new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // holder.ref is read at the moment of typing, so the text goes to the row
                        // the view shows at that time.
                        getItem(holder.ref).setUserInput(s.toString());
                        onChangesListener.dataSetHasBeenChanged();
                    }
                });
            } else {
                holder.editText.addTextChangedListener(holder.textWatcher = new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        getItem(holder.ref).setUserInput(s.toString());
                    }
                });
            }
        } else if (getItemViewType(ref) == VIEWTYPE.TwoCheckboxesWithText.value()) { //VIEWTYPE.TwoCheckboxesWithText
            ((TextView) view.findViewById(R.id.tv_male)).setTypeface(MainActivity.activity.regularFace);
            ((TextView) view.findViewById(R.id.tv_female)).setTypeface(MainActivity.activity.regularFace);
            // userInput holds the choice as text; a null or any other value leaves both boxes
            // unchecked.
            setCheckboxState((ImageView) view.findViewById(R.id.cb_male), "male".equalsIgnoreCase(getItem(ref).getUserInput()));
            setCheckboxState((ImageView) view.findViewById(R.id.cb_female), "female".equalsIgnoreCase(getItem(ref).getUserInput()));
            // Both rows share one handler, which tells them apart by the id of the clicked view.
            view.findViewById(R.id.ll_male).setOnClickListener((v) -> {
                toggleTwoCheckboxes(v, ref);
            });
            view.findViewById(R.id.ll_female).setOnClickListener((v) -> {
                toggleTwoCheckboxes(v, ref);
            });
        }

        return view;
    }

    /**
     * Per-view state kept in the view's tag. textView, editText and textWatcher are set only for
     * the TextInput layout.
     */
    private class ViewHolder {
        int ref;
        TextView textView;
        EditText editText;
        TextWatcher textWatcher;
    }

    /**
     * Stores the choice in the item as "male" or "female". A view with any other id returns before
     * any redraw or callback.
     */
    private void toggleTwoCheckboxes(View v, int ref) {
        switch (v.getId()) {
            case R.id.ll_female: {
                getItem(ref).setUserInput("female");
                break;
            }
            case R.id.ll_male: {
                getItem(ref).setUserInput("male");
                break;
            }
            default: {
                return;
            }
        }

        // Redraws the list so that getView reads userInput again and moves the checked box.
        notifyDataSetChanged();
        onChangesListener.dataSetHasBeenChanged();
    }

    /**
     * Toggles the clicked item. With multiple answers off, the previous item is unchecked first.
     * Clicking the last-clicked item again while it is checked unchecks it and then toggles it
     * back, so it stays checked.
     */
    private void onCheckBoxClicked(View v, int ref) {

        if (!allowMultipleAnsweres) {
            if (singeAnswere != null) {
                singeAnswere.setChecked(false);
            }
        }

        singeAnswere = getItem(ref);
        singeAnswere.checked = !singeAnswere.checked;

        // Makes getView redraw every checkbox image from the items' checked flags.
        notifyDataSetChanged();

        onChangesListener.dataSetHasBeenChanged();
    }

    private void setCheckboxState(ImageView imageView, boolean isChecked) {
        imageView.setImageResource(isChecked ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
    }

    /**
     * Mutable row model shared with the caller's list. The shorter constructors leave checked
     * false and userInput null.
     */
    public static class ContentItem {
        private VIEWTYPE viewtype;
        private String text;
        private boolean checked;
        private String userInput;

        public ContentItem(VIEWTYPE viewtype, String text) {
            this.viewtype = viewtype;
            this.text = text;
        }

        public ContentItem(VIEWTYPE viewtype, String text, boolean checked) {
            this.viewtype = viewtype;
            this.text = text;
            this.checked = checked;
        }
        public ContentItem(VIEWTYPE viewtype, String text, boolean checked, String userInput) {
            this.viewtype = viewtype;
            this.text = text;
            this.checked = checked;
            this.userInput = userInput;
        }

        public VIEWTYPE getViewtype() {
            return viewtype;
        }

        public String getText() {
            return text;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getUserInput() {
            return userInput;
        }

        public void setUserInput(String userInput) {
            this.userInput = userInput;
        }
    }

    /**
     * Builds a new list on each call, in list order, holding the same item objects minus the
     * Header and TextViewAsSection rows, which carry no answer.
     */
    public List<ContentItem> getContentItemList() {
        List<ContentItem> ret = new ArrayList<>();
        for (ContentItem item : contentItemList) {
            if (item.getViewtype() != VIEWTYPE.Header && item.getViewtype() != VIEWTYPE.TextViewAsSection) {
                ret.add(item);
            }
        }

        return ret;
    }
}
