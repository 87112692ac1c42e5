package com.oblezo.android.pico.model;

/**
 * The far end of a call as the screens show it: its name, its number, and the number that was
 * dialled or that called (before any change the call policy made).
 */
public final class CallerInfo {
    public String name;
    public String number;
    private String originalNumber;

    public CallerInfo() {
    }

    public CallerInfo(String name, String number) {
        this.name = name;
        this.number = number;
    }

    /** The name; without one, the number; "" without either. */
    public String getDisplayName() {
        if (name != null && !name.equals("")) {
            return name;
        }
        return number == null ? "" : number;
    }

    public void setDisplayName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOriginalNumber() {
        return originalNumber;
    }

    public void setOriginalNumber(String originalNumber) {
        this.originalNumber = originalNumber;
    }

    @Override
    public String toString() {
        return getDisplayName() + " <" + number + ">";
    }
}
