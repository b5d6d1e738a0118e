/*
 * Holds one dealer as a Serializable record that Gson fills from the keys in @SerializedName. Two
 * getters replace missing values with fixed defaults. Equality and hashing depend on dealernr
 * alone, and toString names the fields that are null. entfernung and showItem carry Jackson's
 * @JsonIgnore instead of a Gson key and are changed through their setters.
 */
package com.ixredex.suzuki_app.constants;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Dealer implements Serializable {
    @SerializedName("dealernr")
    private int dealernr;

    @JsonIgnore
    private double entfernung;

    @SerializedName("phone")
    private String phone;

    @SerializedName("street")
    private String street;

    @SerializedName("city")
    private String city;

    @SerializedName("name")
    private String name;

    @SerializedName("test_models")
    private List<String> testModels;

    @SerializedName("web_url")
    private String webUrl;

    @SerializedName("coordinate")
    private Coordinate coordinate;

    @SerializedName("rent_models")
    private List<String> rentModels;

    @SerializedName("vehicle_types")
    private List<String> vehicleTypes;

    @SerializedName("zip_code")
    private String zipCode;

    @JsonIgnore
    private boolean showItem;

    /**
     * entfernung is not a parameter, so it starts at 0.0 until setEntfernung is called.
     */
    public Dealer(int dealernr, String phone, String street, String name, List<String> testModels, String webUrl, Coordinate coordinate, List<String> rentModels, List<String> vehicleTypes, String zipCode, String city, boolean showItem) {
        this.dealernr = dealernr;
        this.phone = phone;
        this.street = street;
        this.name = name;
        this.testModels = testModels;
        this.webUrl = webUrl;
        this.coordinate = coordinate;
        this.rentModels = rentModels;
        this.vehicleTypes = vehicleTypes;
        this.zipCode = zipCode;
        this.city = city;
        this.showItem = showItem;
    }

    public boolean isShowItem() {
        return showItem;
    }

    public void setShowItem(boolean showItem) {
        this.showItem = showItem;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getEntfernung() {
        return entfernung;
    }

    public void setEntfernung(double entfernung) {
        this.entfernung = entfernung;
    }

    public int getDealernr() {
        return dealernr;
    }

    public void setDealernr(int dealernr) {
        this.dealernr = dealernr;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getTestModels() {
        return testModels;
    }

    public void setTestModels(List<String> testModels) {
        this.testModels = testModels;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public Coordinate getCoordinate() {
        // A missing coordinate, or one with a null latitude or longitude, yields a new Coordinate
        // of "0.0", "0.0" on each call, so changes made to that substitute are not kept on the
        // dealer.
        if (coordinate != null && coordinate.getLatitude() != null && coordinate.getLongitude() != null) {
            return coordinate;
        } else {
            return new Coordinate("0.0", "0.0");
        }
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public List<String> getRentModels() {
        return rentModels;
    }

    public void setRentModels(List<String> rentModels) {
        this.rentModels = rentModels;
    }

    public List<String> getVehicleTypes() {
        return vehicleTypes;
    }

    public void setVehicleTypes(List<String> vehicleTypes) {
        this.vehicleTypes = vehicleTypes;
    }

    public String getZipCode() {
        // A null zip code reads as "00000", so this getter never returns null.
        if (zipCode == null)
            return "00000";

        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Dealers with the same dealernr are the same dealer, whichever answer they came from.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Dealer && ((Dealer) o).dealernr == dealernr;
    }

    @Override
    public int hashCode() {
        // Returning dealernr keeps hashCode consistent with equals: two Dealer objects with
        // dealernr 42 share a hash and count as one entry in a HashSet.
        return dealernr;
    }

    @Override
    public String toString() {
        // Output is the dealer number and two tabs, then the names of the null fields joined with
        // no separator. With only phone and webUrl null it gives "42\t\tphonewebUrl"; a dealer
        // with no null fields prints just "42\t\t".
        final StringBuilder sb = new StringBuilder();
        sb.append(getDealernr());
        sb.append("\t\t");
        if (phone == null) sb.append("phone");
        if (street == null) sb.append("street");
        if (city == null) sb.append("city");
        if (name == null) sb.append("name");
        if (testModels == null) sb.append("testModels");
        if (webUrl == null) sb.append("webUrl");
        if (coordinate == null) sb.append("coordinate");
        if (rentModels == null) sb.append("rentModels");
        if (vehicleTypes == null) sb.append("vehicleTypes");
        if (zipCode == null) sb.append("zipCode");
        return sb.toString();
    }
}
