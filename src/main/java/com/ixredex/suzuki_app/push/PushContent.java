/*
 * Holds one push message's six text fields, set in the constructor and read through getters;
 * toString lists all of them on tab-indented lines for logging.
 */
package com.ixredex.suzuki_app.push;

public class PushContent {
    /**
     * Fields are package-private, so code in this package can read or set them without the
     * getters.
     */
    String type;
    String text;
    String imageURL;
    String address;
    String ticker;
    String buttons;

    public PushContent(String type, String text, String imageURL, String address, String ticker, String buttons) {
        this.type = type;
        this.text = text;
        this.imageURL = imageURL;
        this.address = address;
        this.ticker = ticker;
        this.buttons = buttons;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getAddress() {
        return address;
    }

    public String getTicker() {
        return ticker;
    }

    public String getButtons() {
        return buttons;
    }


    @Override
    public String toString() {
        // Unset fields print as "null", and the buttons line comes last with no trailing newline.
        return "Push:\n" +
                "\tType " + getType() + "\n" +
                "\tText " + getText() + "\n" +
                "\timageURL " + getImageURL() + "\n" +
                "\taddress " + getAddress() + "\n" +
                "\tticker " + getTicker() + "\n" +
                "\tbuttons " + getButtons();
    }
}
