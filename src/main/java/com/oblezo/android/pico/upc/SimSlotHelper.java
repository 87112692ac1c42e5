package com.oblezo.android.pico.upc;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.oblezo.android.pico.StringIds;

/**
 * The phone's SIM slots, offered on the account choice of a new contact, and the one chosen.
 */
final class SimSlotHelper {
    private final Activity activity;
    private int slotCount;
    private int selected = -1;
    private String contactName;

    SimSlotHelper(final Activity activity) {
        this.activity = activity;
    }

    /** Counts the device's SIM slots. */
    final void load() {
        this.slotCount = ((TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneCount();
    }

    final int getSlotCount() {
        return this.slotCount;
    }

    final String getSlotLabel(final int slot) {
        return this.activity.getString(StringIds.sim_slot_label, slot + 1);
    }

    final void select(final int slot) {
        this.selected = slot;
    }

    /** The contact whose account is chosen: its name, else its second name. */
    final void setContact(final String name, final String secondName) {
        this.contactName = name != null && name.length() > 0 ? name : secondName;
    }

    /** The chosen slot's label, with the contact's name when there is one. */
    final String getSelectedName() {
        final String label = getSlotLabel(this.selected);
        return this.contactName == null || this.contactName.length() == 0 ? label : label + ": " + this.contactName;
    }
}
