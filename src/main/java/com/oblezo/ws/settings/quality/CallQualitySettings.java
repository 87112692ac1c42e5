/*
 * A plain holder for the call quality report settings: each value is set and read through its own
 * setter and getter, and holds the field's default (false, 0 or null) until it is set.
 */
package com.oblezo.ws.settings.quality;

/**
 * The call quality report settings that the login result carries (LoginSettings.getCallQualitySettings).
 */
public class CallQualitySettings {

    private boolean enabled;
    private int interval;
    private int threshold;
    private int messageInterval;
    /**
     * The getter returns this same array that the setter was given, so a change to its elements
     * through either reference shows in both.
     */
    private int[] packetLossLevel;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getMessageInterval() {
        return messageInterval;
    }

    public void setMessageInterval(int messageInterval) {
        this.messageInterval = messageInterval;
    }

    public int[] getPacketLossLevel() {
        return packetLossLevel;
    }

    public void setPacketLossLevel(int[] packetLossLevel) {
        this.packetLossLevel = packetLossLevel;
    }
}
