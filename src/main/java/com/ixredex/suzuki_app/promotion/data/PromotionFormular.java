/*
 * Holds the answers of a promotion sign-up form in one shared object reached through getInstance,
 * so every caller reads and writes the same entries. Most fields come as a trio: a getter, an
 * isValid check that logs and returns false on bad input, and a setter that runs the check and
 * stores the value only when it passes. The setter returns that result so callers can flag the
 * field. A refused value leaves the earlier one in place. Two nested enums carry fixed int codes
 * with lookups back from an int, and toString writes every entry as a readable key/value dump.
 */
package com.ixredex.suzuki_app.promotion.data;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Patterns;

import java.util.Date;
import java.util.List;

public class PromotionFormular {

    public static final String TAG = "PromotionFormular";

    /**
     * The single shared form starts null and is filled by the first getInstance call. After that,
     * every call returns the same object with whatever values have been entered so far.
     */
    public static PromotionFormular instance;

    private List<String> bikeModels;

    private String title;

    /**
     * Gender is kept only as this flag, written by both isValidGender and setGender. Before any
     * gender is set it reads false, the same as Female.
     */
    private boolean isMale;

    private String firstName;

    private String lastName;

    private String street;

    private String houseNo;

    /**
     * Because the code is kept as an int, leading zeros are lost: a code typed as 01067 is stored
     * and printed as 1067.
     */
    private int zipCode;

    private String city;

    private String phoneNumber;

    private String email;

    private Date birthday;

    private String existingBikes;

    /**
     * Stays null until a valid skill is set; toString prints -1 in that case.
     */
    private DrivingSkill drivingSkill;

    private PlaningPurchase planingPurchase;

    private boolean hasConsentUse;

    private boolean hasConsentExternalUse;

    private boolean hasConsentInfo;

    private boolean hasConsentTestDrive;

    private boolean hasConsentCatalog;

    private Bitmap signature;

    /**
     * Creates the shared form on the first call only; later calls skip the log and return the same
     * object.
     */
    public static PromotionFormular getInstance() {
        if (instance == null) {
            instance = new PromotionFormular();
            Log.d(TAG, "PromotionFormular");
        }
        return instance;
    }

    private PromotionFormular() {
    }

    public List<String> getBikeModels() {
        return bikeModels;
    }

    public boolean isValidBikeModels(List<String> bikeModels) {
        return true;
    }

    public boolean setBikeModels(List<String> bikeModels) {
        this.bikeModels = bikeModels;
        return true;
    }

    public String getTitle() {
        return title;
    }

    public boolean isValidTitle(String title) {
        return true;
    }

    public boolean setTitle(String title) {
        this.title = title;
        return true;
    }

    public boolean isMale() {
        return isMale;
    }

    // also stores the gender when it is valid
    public boolean isValidGender(Gender gender) {
        if (gender == null || gender == Gender.None) {
            Log.d(TAG, "isInvalidGender");
            return false;
        }
        isMale = (gender == Gender.Male);
        return true;
    }

    /**
     * For null or None it returns false and keeps the previous flag. For Male the flag becomes
     * true, and for Female it becomes false.
     */
    public boolean setGender(Gender gender) {
        if (isValidGender(gender)) {
            isMale = (gender == Gender.Male);
            return true;
        }
        return false;
    }

    public String getFirstName() {
        return firstName;
    }

    public boolean isValidFirstName(String firstName) {
        // Only null and the empty string are refused, so a name made only of spaces passes; the
        // other text fields below use the same rule.
        if (firstName == null || firstName.isEmpty()) {
            Log.d(TAG, "isInvalidFirstName");
            return false;
        }
        return true;
    }

    public boolean setFirstName(String firstName) {
        if (isValidFirstName(firstName)) {
            this.firstName = firstName;
            return true;
        }
        return false;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isValidLastName(String lastName) {
        if (lastName == null || lastName.isEmpty()) {
            Log.d(TAG, "isInvalidLastName");
            return false;
        }
        return true;
    }

    public boolean setLastName(String lastName) {
        if (isValidLastName(lastName)) {
            this.lastName = lastName;
            return true;
        }
        return false;
    }

    public String getStreet() {
        return street;
    }

    public boolean isValidStreet(String street) {
        if (street == null || street.isEmpty()) {
            Log.d(TAG, "isInvalidStreet");
            return false;
        }
        return true;
    }

    public boolean setStreet(String street) {
        if (isValidStreet(street)) {
            this.street = street;
            return true;
        }
        return false;
    }

    public String getHouseNo() {
        return houseNo;
    }

    public boolean isValidHouseNo(String houseNo) {
        if (houseNo == null || houseNo.isEmpty()) {
            Log.d(TAG, "isInvalidHouseNo");
            return false;
        }
        return true;
    }

    public boolean setHouseNo(String houseNo) {
        if (isValidHouseNo(houseNo)) {
            this.houseNo = houseNo;
            return true;
        }
        return false;
    }

    public int getZipCode() {
        return zipCode;
    }

    public boolean isValidZipCode(int zipCode) {
        // 0 and any number of 100000 or more are refused. For example, 12345 is stored, while
        // 123456 returns false and keeps the previous zip. Since 0 is also the int default,
        // getZipCode returns 0 until a valid code has been stored.
        if (zipCode == 0 || zipCode >= 100000) {
            Log.d(TAG, "isInvalidZipCode - " + zipCode);
            return false;
        }
        return true;
    }

    public boolean setZipCode(int zipCode) {
        if (isValidZipCode(zipCode)) {
            this.zipCode = zipCode;
            return true;
        }
        return false;
    }

    public String getCity() {
        return city;
    }

    public boolean isValidCity(String city) {
        if (city == null || city.isEmpty()) {
            Log.d(TAG, "isInvalidCity");
            return false;
        }
        return true;
    }

    public boolean setCity(String city) {
        if (isValidCity(city)) {
            this.city = city;
            return true;
        }
        return false;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            Log.d(TAG, "isInvalidPhoneNumber");
            return false;
        }
        return true;
    }

    public boolean setPhoneNumber(String phoneNumber) {
        if (isValidPhoneNumber(phoneNumber)) {
            this.phoneNumber = phoneNumber;
            return true;
        }
        return false;
    }

    public String getEmail() {
        return this.email;
    }

    public boolean isValidEmail(String email) {
        try {
            // Spaces are removed before matching, so an address typed with spaces is judged with
            // them stripped. A null address makes replace throw; that exception is caught and
            // reported as invalid rather than passed on.
            email = email.replace(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Log.d(TAG, "isInvalidEmail");
            return false;
        }
        return true;
    }

    public boolean setEmail(String email) {
        if (isValidEmail(email)) {
            // Stores the space-stripped form, the same string the check matched. As this is the
            // only write to the field, the getter never returns an address containing spaces.
            this.email = email.replace(" ", "");
            return true;
        }
        return false;
    }

    public Date getBirthday() {
        return birthday;
    }

    public boolean isValidBirthday(Date birthday) {
        // Only null is refused; any date, including one in the future, passes.
        if (birthday == null) {
            Log.d(TAG, "isInvalidBirthday");
            return false;
        }
        return true;
    }

    public boolean setBirthday(Date birthday) {
        if (isValidBirthday(birthday)) {
            this.birthday = birthday;
            return true;
        }
        return false;
    }

    public String getExistingBikes() {
        return existingBikes;
    }

    public boolean isValidExistingBikes(String existingBikes) {
        return true;
    }

    public boolean setExistingBikes(String existingBikes) {
        // Null is stored as an empty string, so after any call the getter returns a non-null
        // value; the setter always reports success.
        this.existingBikes = existingBikes == null ? "" : existingBikes;
        return true;
    }

    public DrivingSkill getDrivingSkill() {
        return drivingSkill;
    }

    public boolean isValidDrivingSkill(DrivingSkill drivingSkill) {
        if (drivingSkill == null) {
            Log.d(TAG, "isInvalidDrivingSkill");
            return false;
        }
        return true;
    }

    public boolean setDrivingSkill(DrivingSkill drivingSkill) {
        if (isValidDrivingSkill(drivingSkill)) {
            this.drivingSkill = drivingSkill;
            return true;
        }
        return false;
    }

    public PlaningPurchase getPlaningPurchase() {
        return planingPurchase;
    }

    public boolean isValidPlaningPurchase(PlaningPurchase planingPurchase) {
        if (planingPurchase == null) {
            Log.d(TAG, "isInvalidPlaningPurchase");
            return false;
        }
        return true;
    }

    public boolean setPlaningPurchase(PlaningPurchase planingPurchase) {
        if (isValidPlaningPurchase(planingPurchase)) {
            this.planingPurchase = planingPurchase;
            return true;
        }
        return false;
    }

    public boolean isHasConsentUse() {
        return hasConsentUse;
    }

    public boolean isValidConsentUse(boolean hasConsentUse) {
        Log.d(TAG, "isInvalidConsentUse - " + hasConsentUse);
        return hasConsentUse;
    }

    public boolean setHasConsentUse(boolean hasConsentUse) {
        if (isValidConsentUse(hasConsentUse)) {
            this.hasConsentUse = hasConsentUse;
            return true;
        }
        return false;
    }

    public boolean isHasConsentExternalUse() {
        return hasConsentExternalUse;
    }

    public boolean isValidConsentExternalUse(boolean hasConsentExternalUse) {
        return true;
    }

    public boolean setHasConsentExternalUse(boolean hasConsentExternalUse) {
        this.hasConsentExternalUse = hasConsentExternalUse;
        return true;
    }

    public boolean isHasConsentCatalog() {
        return hasConsentCatalog;
    }

    public boolean isHasConsentInfo() {
        return hasConsentInfo;
    }

    public boolean isHasConsentTestDrive() {
        return hasConsentTestDrive;
    }

    public boolean isValidConsentContact(boolean hasConsentCatalog, boolean hasConsentInfo, boolean hasConsentTestDrive) {
        return true;
    }

    /**
     * Stores the three contact consents together in one call, with no check; any mix of true and
     * false is kept as given.
     */
    public boolean setConsentContact(boolean hasConsentCatalog, boolean hasConsentInfo, boolean hasConsentTestDrive) {
        this.hasConsentCatalog = hasConsentCatalog;
        this.hasConsentInfo = hasConsentInfo;
        this.hasConsentTestDrive = hasConsentTestDrive;
        return true;
    }

    public Bitmap getSignature() {
        return signature;
    }

    /**
     * A null argument returns false and keeps any signature stored earlier.
     */
    public boolean setSignature(Bitmap signature) {
        if (signature == null) {
            Log.d(TAG, "setSignature invalid input");
            return false;
        }

        this.signature = signature;
        return true;
    }

    /**
     * Writes one entry as the key, a colon, a line break and a tab-indented value, then a line
     * break. For example, key "zip" with 12345 gives "zip: \n\t12345\n". The value goes through
     * StringBuilder.append(Object), so an unset field prints as "null".
     */
    private void append(StringBuilder append, String key, Object value) {
        append.append(key);
        append.append(": \n\t");
        append.append(value);
        append.append("\n");
    }

    @Override
    public String toString() {

        StringBuilder append = new StringBuilder();

        append(append, "bikeModels", getBikeModels());
        append(append, "title", getTitle());
        append(append, "gender - isMale?", isMale());
        append(append, "firstname", getFirstName());
        append(append, "lastname", getLastName());

        append(append, "street", getStreet());
        append(append, "nr", getHouseNo());
        append(append, "zip", getZipCode());
        append(append, "city", getCity());

        append(append, "phone", getPhoneNumber());
        append(append, "birtday", getBirthday());
        append(append, "email", getEmail());
        // Writes the int code rather than the enum name, with -1 when no skill is set; for
        // example, Expert prints 3.
        append(append, "drivingSkill", getDrivingSkill() == null ? -1 : getDrivingSkill().value());

        append(append, "consentUse", isHasConsentUse());
        append(append, "consentUseExternal", isHasConsentExternalUse());
        append(append, "consentInfo", isHasConsentInfo());
        append(append, "consentCatalog", isHasConsentCatalog());
        append(append, "consentTestDrive", isHasConsentTestDrive());

        // Only whether a signature exists is written, not the bitmap itself.
        append(append, "sig - notnull?", getSignature() != null);

        return append.toString();
    }

    public enum Gender {
        None,
        Male,
        Female
    }

    public enum DrivingSkill {
        None(0),
        Beginner(1),
        Normal(2),
        Expert(3);

        /**
         * Fixed code of each skill, from 0 for None to 3 for Expert; fromInteger maps it back.
         */
        private final int value;

        DrivingSkill(final int newValue) {
            value = newValue;
        }

        public int value() {
            return value;
        }

        /**
         * Walks all constants and returns the first whose code equals the argument, so
         * fromInteger(2) gives Normal and fromInteger(7) gives null. The Integer is unboxed for
         * the comparison, so a null argument throws NullPointerException.
         */
        public static DrivingSkill fromInteger(Integer value) {
            DrivingSkill[] drivingSkills = DrivingSkill.values();
            for (DrivingSkill drivingSkill : drivingSkills) {
                if (value == drivingSkill.value()) {
                    return drivingSkill;
                }
            }
            return null;
        }
    }

    public enum PlaningPurchase {
        NextThreeMonth(0),
        NextTwelveMonth(1),
        NextYears(2),
        NotPlaning(3);

        private final int value;

        PlaningPurchase(final int newValue) {
            value = newValue;
        }

        public int value() {
            return value;
        }

        /**
         * Works the same way as DrivingSkill.fromInteger. 0 gives NextThreeMonth, 3 gives
         * NotPlaning, any other code gives null, and a null argument throws NullPointerException
         * when unboxed.
         */
        public static PlaningPurchase fromInteger(Integer value) {
            PlaningPurchase[] planingPurchases = PlaningPurchase.values();
            for (PlaningPurchase planingPurchase : planingPurchases) {
                if (value == planingPurchase.value()) {
                    return planingPurchase;
                }
            }
            return null;
        }
    }
}
