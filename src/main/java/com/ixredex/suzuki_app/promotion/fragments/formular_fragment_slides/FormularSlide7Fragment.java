/*
 * Gathers personal data (gender, title, names, address, phone, email and birthday) and stores it
 * in the PromotionFormular singleton. Ten rows come from the adapter. The birthday is a ListView
 * footer that opens a date picker, and a generic footer follows it. Every adapter change and every
 * picked date calls checkForCompletion, which re-reads the rows into fields and reports to the
 * parent fragment whether all eleven values pass the formular's checks. saveData re-reads the rows
 * and writes the values through the formular's setters in a fixed order.
 */
package com.ixredex.suzuki_app.promotion.fragments.formular_fragment_slides;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.promotion.adapter.SlideContentAdapter;
import com.ixredex.suzuki_app.promotion.data.PromotionFormular;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FormularSlide7Fragment extends BaseSlideFragment {

    /**
     * Null until a date is picked in the dialog; only the picker callback assigns it, since no
     * adapter row carries a birthday.
     */
    Date birthday;

    /**
     * Gender through email are filled only by calcUserDataFromAdapter, and each keeps its last
     * value while no row matches its label.
     */
    private PromotionFormular.Gender gender;
    private String title;
    private String firstName;
    private String lastName;
    private String street;
    private String houseNo;
    /**
     * Holds 0 while the zip code does not parse as an int.
     */
    private int zipCode;
    private String city;
    private String phoneNumber;
    private String email;

    /**
     * Kept as a field so the picker callback can write the chosen date into the footer row.
     */
    TextView tvBirthDay;

    /**
     * The adapter is set first and the footers are then appended in order, so the birthday row
     * sits below the ten inputs and the generic footer comes last.
     */
    @Override
    public void initListView(View v) {
        adapter = initSlideListAdapter();
        ((ListView) v.findViewById(R.id.lv_slide_content)).setAdapter(adapter);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent and not attached; addFooterView below places it in the list.
        View datepickerView = inflater.inflate(R.layout.item_promotion_slide_content_birthday, null, false);
        ((TextView) datepickerView.findViewById(R.id.et_text_hint)).setText(getString(R.string.formular_slide_7_body_12));
        ((TextView) datepickerView.findViewById(R.id.et_text_hint)).setTypeface(MainActivity.activity.regularFace);
        tvBirthDay = (TextView) datepickerView.findViewById(R.id.tv_text);
        tvBirthDay.setText(getString(R.string.insert));
        tvBirthDay.setTypeface(MainActivity.activity.regularFace);
        // Each tap opens a fresh picker. On a chosen date the birthday is stored and shown as
        // dd.MM.yyyy, so 5 March 1990 reads 05.03.1990. Completion is then rechecked here, because
        // a date change does not pass through the adapter listener.
        datepickerView.setOnClickListener(v1 -> {
            setupDateTimepickerDialog(new SlideDateTimeListener() {
                @Override
                public void onDateTimeSet(Date date) {
                    birthday = date;
                    tvBirthDay.setText(DATE_FORMAT.format(date));
                    checkForCompletion();
                }
            });
        });
        View footerView = inflater.inflate(R.layout.item_promotion_slide_content_footer, null, false);

        ((ListView) v.findViewById(R.id.lv_slide_content)).addFooterView(datepickerView);
        ((ListView) v.findViewById(R.id.lv_slide_content)).addFooterView(footerView);
    }


    @Override
    protected SlideContentAdapter initSlideListAdapter() {
        List<SlideContentAdapter.ContentItem> contentItems = new ArrayList<>();

        contentItems.add(getHeaderContentItem());
        // The gender row is the only one created with true as the third argument;
        // calcUserDataFromAdapter reads its user input as "male" or "female".
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TwoCheckboxesWithText, getString(R.string.formular_slide_7_body_1_male), true));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextInput, getString(R.string.formular_slide_7_body_2), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextInput, getString(R.string.formular_slide_7_body_3), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextInput, getString(R.string.formular_slide_7_body_4), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextInput, getString(R.string.formular_slide_7_body_5), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextInput, getString(R.string.formular_slide_7_body_6), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextInput, getString(R.string.formular_slide_7_body_7), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextInput, getString(R.string.formular_slide_7_body_8), false));
        // Rows 10 and 11 carry the labels that calcUserDataFromAdapter stores as phone number and
        // email.
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextInput, getString(R.string.formular_slide_7_body_10), false));
        contentItems.add(new SlideContentAdapter.ContentItem(SlideContentAdapter.VIEWTYPE.TextInput, getString(R.string.formular_slide_7_body_11), false));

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
        // Fields are refreshed from the rows first. The && chain then stops at the first failing
        // check, so later validators are not called once one fails.
        calcUserDataFromAdapter();
        getFormularParentFragment().inputCompleted(
                        PromotionFormular.getInstance().isValidGender(gender)
                        && PromotionFormular.getInstance().isValidTitle(title)
                        && PromotionFormular.getInstance().isValidFirstName(firstName)
                        && PromotionFormular.getInstance().isValidLastName(lastName)
                        && PromotionFormular.getInstance().isValidStreet(street)
                        && PromotionFormular.getInstance().isValidHouseNo(houseNo)
                        && PromotionFormular.getInstance().isValidZipCode(zipCode)
                        && PromotionFormular.getInstance().isValidCity(city)
                        && PromotionFormular.getInstance().isValidPhoneNumber(phoneNumber)
                        && PromotionFormular.getInstance().isValidEmail(email)
                        && PromotionFormular.getInstance().isValidBirthday(birthday)
                );
    }

    @Override
    public boolean saveData() {
        calcUserDataFromAdapter();
        // Setters run in this order and stop at the first one returning false; for example, a
        // rejected zip code leaves city, phone, email and birthday unwritten by this call.
        return PromotionFormular.getInstance().setGender(gender)
                && PromotionFormular.getInstance().setTitle(title)
                && PromotionFormular.getInstance().setFirstName(firstName)
                && PromotionFormular.getInstance().setLastName(lastName)
                && PromotionFormular.getInstance().setStreet(street)
                && PromotionFormular.getInstance().setHouseNo(houseNo)
                && PromotionFormular.getInstance().setZipCode(zipCode)
                && PromotionFormular.getInstance().setCity(city)
                && PromotionFormular.getInstance().setPhoneNumber(phoneNumber)
                && PromotionFormular.getInstance().setEmail(email)
                && PromotionFormular.getInstance().setBirthday(birthday);

    }

    /**
     * Each row is matched by its label text, ignoring case, and the first matching label in this
     * chain decides which field the row fills; rows matching no label are ignored.
     */
    private void calcUserDataFromAdapter() {
        for(SlideContentAdapter.ContentItem item : getAdapterContent()) {
            if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_7_body_1_male))) {
                // Any input other than "male" or "female" in any case, including null, maps to
                // Gender.None.
                if ("male".equalsIgnoreCase(item.getUserInput())) {
                    gender = PromotionFormular.Gender.Male;
                } else if ("female".equalsIgnoreCase(item.getUserInput())) {
                    gender = PromotionFormular.Gender.Female;
                } else {
                    gender = PromotionFormular.Gender.None;
                }
            } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_7_body_2))) {
                title = item.getUserInput();
            } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_7_body_3))) {
                firstName = item.getUserInput();
            } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_7_body_4))) {
                lastName = item.getUserInput();
            } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_7_body_5))) {
                street = item.getUserInput();
            } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_7_body_6))) {
                houseNo = item.getUserInput();
            } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_7_body_7))) {
                try {
                    // Integer.parseInt drops leading zeros, so "01234" is stored as 1234; empty,
                    // null or non-numeric input throws and lands in the catch.
                    zipCode = Integer.parseInt(item.getUserInput());
                } catch (Exception e) {
                    e.printStackTrace();
                    zipCode = 0;
                }
            } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_7_body_8))) {
                city = item.getUserInput();
            } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_7_body_9))) {
                // matched, but nothing is stored for this item
            } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_7_body_10))) {
                phoneNumber = item.getUserInput();
            } else if (item.getText().equalsIgnoreCase(getString(R.string.formular_slide_7_body_11))) {
                email = item.getUserInput();
            }
        }
    }

    @Override
    protected int getSlidePosition() {
        return 7;
    }

    /**
     * Shared by all instances to format the birthday text as a two-digit day and month and a
     * four-digit year, separated by dots.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Opens the date picker at midnight on 1 February 2000.
     * The picker is capped at the current moment, so no future date can be chosen.
     */
    public void setupDateTimepickerDialog(final SlideDateTimeListener sdl) {

        // Starts from the current moment and overwrites the date, hour and minute; fields not set
        // here keep their current values.
        Calendar initialDate = Calendar.getInstance();
        initialDate.set(Calendar.YEAR, 2000);
        initialDate.set(Calendar.MONTH, Calendar.FEBRUARY);
        initialDate.set(Calendar.DAY_OF_MONTH, 1);
        initialDate.set(Calendar.HOUR_OF_DAY, 0);
        initialDate.set(Calendar.MINUTE, 0);

        // getFragmentManager hosts the picker, setIs24HourTime(false) asks for a 12-hour time
        // display, and the chosen Date goes to the listener given by the caller.
        new SlideDateTimePicker.Builder(getFragmentManager())
                .setListener(sdl)
                .setInitialDate(initialDate.getTime())
                .setMaxDate(new Date())
                .setIs24HourTime(false)
                .build()
                .show();
    }



}
