package com.oblezo.android.pico.contacts;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SMS messages' table (CmmsClient rows): each row's number, the contact name shown for it and
 * the message. The screens that show messages listen to it; save tells them of a change.
 */
public final class CallNameTable extends BaseTable {

    private static CallNameTable instance;
    private static final List<SmsListener> listeners = new CopyOnWriteArrayList<SmsListener>();

    private CallNameTable() {
    }

    public static CallNameTable getInstance() {
        if (instance == null) {
            instance = new CallNameTable();
        }
        return instance;
    }

    @Override
    public List getColumns() {
        List columns = super.getColumns();
        columns.add(new RecordField("PHONE_NUMBER", String.class));
        columns.add(new RecordField("CONTACT_NAME", String.class));
        columns.add(new RecordField("DATE", Long.TYPE));
        columns.add(new RecordField("OUTGOING", Integer.TYPE));
        columns.add(new RecordField("IS_NEW", Integer.TYPE));
        columns.add(new RecordField("BODY", String.class));
        return columns;
    }

    public static void addListener(SmsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(SmsListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners that the messages have changed. */
    public static void save() {
        for (SmsListener listener : listeners) {
            listener.onSmsChanged();
        }
    }

    /**
     * @return the message's row id
     */
    public final long addMessage(CmmsClient message) {
        message.id = (int) insert(message.toValues());
        return message.id;
    }

    /**
     * @return the number's messages, oldest first
     */
    public final List getMessages(String number) {
        List messages = new ArrayList();
        queryList(new CmmsClient(), messages, appendCondition(new StringBuilder(), false, "PHONE_NUMBER", true,
                number), "DATE ASC");
        return messages;
    }

    /**
     * @return the conversations: the last message of each number, newest first
     */
    public final List getAll() {
        List messages = new ArrayList();
        queryList(new CmmsClient(), messages, new StringBuilder(), "DATE DESC");
        LinkedHashMap<String, Object> last = new LinkedHashMap<String, Object>();
        for (Object message : messages) {
            if (!last.containsKey(((CmmsClient) message).number)) {
                last.put(((CmmsClient) message).number, message);
            }
        }
        return new ArrayList(last.values());
    }
}
