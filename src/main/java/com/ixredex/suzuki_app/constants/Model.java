/*
 * Describes one motorcycle model as a Gson-mapped record and provides a static sort that orders a
 * list by model year, newest first. The constructor fills only the seven descriptive strings.
 * throttled stays null, and year, dealerCount and vehicleCount stay 0 until Gson or a setter fills
 * them. A model built with this constructor therefore sorts as year 0.
 */
package com.ixredex.suzuki_app.constants;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class Model {

    @SerializedName("code")
    private String code;

    @SerializedName("capacity")
    private String capacity;

    @SerializedName("name")
    private String name;


    @SerializedName("web_url")
    private String webUrl;

    @SerializedName("performance")
    private String performance;

    @SerializedName("image_file")
    private String imageFilePath;

    @SerializedName("type")
    private String type;

    /**
     * A boxed Boolean, so null can stand for a missing value besides true or false; unboxing a
     * null from getThrottled into a boolean throws.
     */
    @SerializedName("throttled")
    private Boolean throttled;

    @SerializedName("year")
    private int year;

    @SerializedName("dealer_count")
    private int dealerCount;

    @SerializedName("vehicle_count")
    private int vehicleCount;

    public Model(String code, String capacity, String name,
                 String webUrl, String performance, String imageFilePath, String type) {
        this.code = code;
        this.capacity = capacity;
        this.name = name;
        this.webUrl = webUrl;
        this.performance = performance;
        this.imageFilePath = imageFilePath;
        this.type = type;
    }

    /**
     * Sorts the list in place by descending year, so years 2018, 2021, 2019 become 2021, 2019,
     * 2018. Collections.sort is stable, so models of the same year keep their earlier order. The
     * list must be modifiable, and a null element throws when its year is read.
     */
    public static void sortByYear(List<Model> ms) {
        Collections.sort(ms, (o1, o2) -> {
            // Returning -1 when o1 has the later year puts the newer model first.
            if (o1.getYear() > o2.getYear()) {
                return -1;
            } else if (o1.getYear() < o2.getYear()) {
                return 1;
            } else {
                return 0;
            }
        });
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getPerformance() {
        return performance;
    }

    public void setPerformance(String performance) {
        this.performance = performance;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getThrottled() {
        return throttled;
    }

    public void setThrottled(Boolean throttled) {
        this.throttled = throttled;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getDealerCount() {
        return dealerCount;
    }

    public void setDealerCount(int dealerCount) {
        this.dealerCount = dealerCount;
    }

    public int getVehicleCount() {
        return vehicleCount;
    }

    public void setVehicleCount(int vehicleCount) {
        this.vehicleCount = vehicleCount;
    }
}
