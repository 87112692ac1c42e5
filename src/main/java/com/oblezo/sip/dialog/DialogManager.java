package com.oblezo.sip.dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The live dialogs by id; the stack's message listener finds the dialog of a request here. */
public final class DialogManager {
    private static final Map<DialogId, Dialog2> dialogs = new ConcurrentHashMap<DialogId, Dialog2>();

    private DialogManager() {
    }

    /** @return another dialog already held under id, or null when dialog is held under it */
    public static Dialog2 add(Dialog2 dialog, DialogId id) {
        Dialog2 held = dialogs.putIfAbsent(id, dialog);
        return held == dialog ? null : held;
    }

    /** Drops every id of dialog. */
    public static void remove(Dialog2 dialog) {
        dialogs.values().removeIf(d -> d == dialog);
    }

    public static Dialog2 find(DialogId id) {
        return dialogs.get(id);
    }

    static List<Dialog2> getDialogs() {
        List<Dialog2> list = new ArrayList<Dialog2>();
        for (Iterator<Dialog2> i = dialogs.values().iterator(); i.hasNext(); ) {
            Dialog2 d = i.next();
            if (!list.contains(d)) {
                list.add(d);
            }
        }
        return list;
    }
}
