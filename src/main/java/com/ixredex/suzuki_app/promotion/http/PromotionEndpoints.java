/*
 * Sends a filled-in promotion form to the server as one multipart POST. The static submit method
 * copies each form value into a PromotionFormularContentBuilder, whose map holds one part per
 * server field name. It then writes the signature bitmap to a PNG file that becomes the signature
 * part, and calls the Retrofit interface with the API key as header. build() has to come after
 * every setter because it adds the submission time as datetime. Results and errors reach the
 * caller only through the callback, including the early failure(null) cases.
 */
package com.ixredex.suzuki_app.promotion.http;

import android.content.Context;

import com.google.gson.JsonElement;
import com.ixredex.suzuki_app.http.Url;
import com.ixredex.suzuki_app.promotion.data.PromotionFormular;
import com.ixredex.suzuki_app.utility.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class PromotionEndpoints {

    /**
     * If any getter used in the chain throws NullPointerException, for example when driving skill
     * or planned purchase is unset, or if the signature file cannot be written, the callback gets
     * failure(null), so callers must accept a null RetrofitError.
     */
    public static void submitPromotionFormular(Context context, String apiKey, PromotionFormular promotionFormular, Callback<JsonElement> callback) {
        // A new adapter is made on each call, so the endpoint returned by Url.get() is read again
        // for every submission.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Url.get()).build();

        PromotionFormularContentBuilder promotionFormularContentBuilder = new PromotionFormularContentBuilder();

        try {
            // sethasConsentTestDrive returns void, so it has to stay the last call of this chain;
            // moving it up ends the chain there and breaks compilation of the calls after it.
            promotionFormularContentBuilder.setBikeModels(promotionFormular.getBikeModels())
                    .setTitle(promotionFormular.getTitle())
                    .setGender(promotionFormular.isMale())
                    .setFirstName(promotionFormular.getFirstName())
                    .setLastName(promotionFormular.getLastName())
                    .setStreet(promotionFormular.getStreet())
                    .setHouseNumber(promotionFormular.getHouseNo())
                    .setZipCode(promotionFormular.getZipCode())
                    .setCity(promotionFormular.getCity())
                    .setPhoneNumber(promotionFormular.getPhoneNumber())
                    .setEmail(promotionFormular.getEmail())
                    .setBirthday(promotionFormular.getBirthday())
                    .setExistingBikes(promotionFormular.getExistingBikes())
                    .setDrivingSkill(promotionFormular.getDrivingSkill().value())
                    .setPlaningPurchase(promotionFormular.getPlaningPurchase().value())
                    .setConsentUse(promotionFormular.isHasConsentUse())
                    .setConsentExternalUse(promotionFormular.isHasConsentExternalUse())
                    .setConsentInfo(promotionFormular.isHasConsentInfo())
                    .setConsentCatalog(promotionFormular.isHasConsentCatalog())
                    .sethasConsentTestDrive(promotionFormular.isHasConsentTestDrive());
        } catch (NullPointerException e) {
            e.printStackTrace();

            // The return matters: without it the request would still be sent after the caller was
            // told it failed.
            callback.failure(null);
            return;
        }


        File signFile = Utility.saveBitmapToFile(context, "Sig.png", promotionFormular.getSignature());

        TypedFile typedFile = null;

        try {
            typedFile = new TypedFile("image/png", signFile);
        } catch (NullPointerException e) {
            e.printStackTrace();
            callback.failure(null);
            return;
        }

        // Called only after the setters and the signature file succeeded, so the datetime part
        // records the moment just before sending.
        HashMap<String, Object> request = promotionFormularContentBuilder.build();

        restAdapter.create(IPromotionEndpoints.class).submitPromotionFormular(apiKey, request, typedFile, callback);
    }

    /**
     * Collects the form as a map from server field names to part values. Each setter puts under a
     * fixed key and returns this for chaining, so calling a setter twice keeps only the last
     * value. Most values are wrapped in TypedString; the two int fields are stored as Integer, and
     * an empty bike list is stored as a plain String. One builder serves one request, because
     * build() returns its own map rather than a new one.
     */
    private static class PromotionFormularContentBuilder {

        /**
         * Shared by the birthday and datetime fields; it writes UTC with no zone suffix, so a
         * birthday Date at local midnight in a UTC+2 zone, 1990-05-14 00:00, is sent as
         * "1990-05-13T22:00:00".
         */
        static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");


        static {
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        private HashMap<String, Object> content = new HashMap<>();

        public PromotionFormularContentBuilder() {
        }

        public HashMap<String, Object> build() {
            // The timestamp is taken when build() runs, formatted in UTC like the birthday.
            Object dateTime = new TypedString(DATE_FORMAT.format(new Date()));
            content.put("datetime", dateTime);

            return content;
        }

        public PromotionFormularContentBuilder setBikeModels(List<String> bikeModels) {
            // Several models are joined with commas and no spaces, e.g. ["A", "B", "C"] gives
            // "A,B,C"; one model is sent as it is, and null or empty sends an empty value rather
            // than omitting the key.
            if (bikeModels == null || bikeModels.size() == 0) {
                content.put("bike_models", "");
            } else if (bikeModels.size() == 1) {
                content.put("bike_models", new TypedString(bikeModels.get(0)));
            } else {
                StringBuilder sb = new StringBuilder();

                sb.append(bikeModels.get(0));

                for (int i = 1; i < bikeModels.size(); i++) {
                    sb.append(",");
                    sb.append(bikeModels.get(i));
                }

                content.put("bike_models", new TypedString(sb.toString()));
            }
            return this;
        }

        public PromotionFormularContentBuilder setGender(boolean gender) {
            // true maps to "m" and false to "w"; there is no third value.
            Object value = new TypedString(gender ? "m" : "w");
            content.put("gender", value);
            return this;
        }

        public PromotionFormularContentBuilder setFirstName(String firstName) {
            Object value = new TypedString(firstName);
            content.put("first_name", value);
            return this;
        }

        public PromotionFormularContentBuilder setLastName(String lastName) {
            Object value = new TypedString(lastName);
            content.put("last_name", value);
            return this;
        }

        public PromotionFormularContentBuilder setStreet(String street) {
            Object value = new TypedString(street);
            content.put("street", value);
            return this;
        }

        public PromotionFormularContentBuilder setHouseNumber(String houseNumber) {
            Object value = new TypedString(houseNumber);
            content.put("nr", value);
            return this;
        }

        public PromotionFormularContentBuilder setZipCode(int zipCode) {
            // The zip code passes through an int, so leading zeros are not sent: a form value of
            // 01067 arrives as "1067".
            Object value = new TypedString(Integer.toString(zipCode));
            content.put("zip", value);
            return this;
        }

        public PromotionFormularContentBuilder setCity(String city) {
            Object value = new TypedString(city);
            content.put("city", value);
            return this;
        }

        public PromotionFormularContentBuilder setPhoneNumber(String phoneNumber) {
            Object value = new TypedString(phoneNumber);
            content.put("phone_number", value);
            return this;
        }

        public PromotionFormularContentBuilder setEmail(String email) {
            Object value = new TypedString(email);
            content.put("email", value);
            return this;
        }

        public PromotionFormularContentBuilder setBirthday(Date date) {
            // A null date makes format throw NullPointerException, which the chain in
            // submitPromotionFormular turns into failure(null).
            Object value = new TypedString(DATE_FORMAT.format(date));
            content.put("birthday", value);
            return this;
        }

        public PromotionFormularContentBuilder setDrivingSkill(int drivingSkill) {
            // The int comes from the form's value() call and is stored without a TypedString
            // wrapper.
            content.put("driving_skill", drivingSkill);
            return this;
        }

        public PromotionFormularContentBuilder setPlaningPurchase(int planingPurchase) {
            content.put("planing_purchase", planingPurchase);
            return this;
        }

        public PromotionFormularContentBuilder setConsentUse(boolean use) {
            // Each consent flag is sent as "1" for true and "0" for false; the next three setters
            // follow the same rule.
            Object value = new TypedString(use ? "1" : "0");
            content.put("consent_use", value);
            return this;
        }

        public PromotionFormularContentBuilder setConsentExternalUse(boolean externalUse) {
            Object value = new TypedString(externalUse ? "1" : "0");
            content.put("consent_external_use", value);
            return this;
        }

        public PromotionFormularContentBuilder setConsentInfo(boolean info) {
            Object value = new TypedString(info ? "1" : "0");
            content.put("consent_info", value);
            return this;
        }

        public PromotionFormularContentBuilder setConsentCatalog(boolean catalog) {
            Object value = new TypedString(catalog ? "1" : "0");
            content.put("consent_catalog", value);
            return this;
        }

        /**
         * Unlike the other setters this one returns nothing.
         */
        public void sethasConsentTestDrive(boolean testDrive) {
            Object value = new TypedString(testDrive ? "1" : "0");
            content.put("consent_test_drive", value);

        }

        public PromotionFormularContentBuilder setTitle(String title) {
            // A null title leaves the key out of the map, so no title part is sent at all; the
            // same holds for existing_bikes below.
            if (title != null) {
                Object value = new TypedString(title);
                content.put("title", value);
            }

            return this;
        }

        public PromotionFormularContentBuilder setExistingBikes(String existingBikes) {
            if (existingBikes != null) {
                Object value = new TypedString(existingBikes);
                content.put("existing_bikes", value);
            }

            return this;
        }

    }
}
