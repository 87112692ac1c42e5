/*
 * Models one call-log row: a phone number, start and end times, a call type and an optional
 * contact name. It is persisted through the BaseRecord contract. toValues flattens the fields into
 * a ContentValues row, and applyFields reads the columns back into the fields. getDisplayName
 * fills in a missing contact name from the phone number on first use and keeps the result in
 * contactName.
 */
package com.oblezo.android.pico.contacts;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.db.BaseRecord;
import com.oblezo.android.engine.xmpp.db.RecordField;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.phone.CallLauncher;

import java.util.Iterator;
import java.util.List;

public final class CallLogRecord extends BaseRecord {

	public String phoneNumber;
	public long startTime;
	public long endTime;
	public CallType callType;
	private String contactName;
	
	private boolean isNew;
		
	public CallLogRecord() {
	}
	
	public CallLogRecord(String phoneNumber,long startTime,long endTime,int callType,String contactName) {
		this.phoneNumber = phoneNumber;
		this.contactName = contactName;
		this.startTime = startTime;
		
		this.endTime = endTime;
		
		this.callType = CallType.fromInt(callType);
	}
	
	/**
	 * The name is derived from the number through CallLauncher.toDisplayNumber, so
	 * getDisplayName's empty-name fallback only applies if that call returns null or "".
	 */
	public CallLogRecord(String phoneNumber,long startTime,long endTime,int callType) {
		this.phoneNumber = phoneNumber;		
		contactName = CallLauncher.toDisplayNumber(phoneNumber);
		this.startTime = startTime;
		
		this.endTime = endTime;
		
		this.callType = CallType.fromInt(callType);
	}

	@Override
	public final BaseRecord newInstance() {
		return new CallLogRecord();
	}

	@Override
	public final ContentValues toValues() {
		ContentValues values = new ContentValues();
		values.put("PHONE_NUMBER",phoneNumber.toLowerCase());
		values.put("CONTACT_NAME",getDisplayName());
		values.put("START_TIME",startTime);
		
		values.put("END_TIME",endTime);
		values.put("CALL_TYPE",callType.toString().toLowerCase());
		values.put("IS_NEW",!isNew && callType == CallType.MISSED);
		
		return values;
	}

	@Override
	public final void applyFields(List fields) {

		Iterator i = fields.iterator();
		while (i.hasNext()){
			RecordField f = (RecordField)i.next();
			
			if (f.name.equals("PHONE_NUMBER")) {
				phoneNumber = (String)f.value;
				if (phoneNumber.equals("anonymous"))
					phoneNumber = "Anonymous";
			}
			else if (f.name.equals("CONTACT_NAME")) {
				contactName = (String)f.value;
			}
			else if (f.name.equals("START_TIME")) {
				startTime = (Long)f.value;
			}
			else if (f.name.equals("END_TIME")) {
				endTime = (Long)f.value;
			}
			else if (f.name.equals("CALL_TYPE")) {
				callType = callType.valueOf(((String)f.value).toUpperCase());
			}
			else if (f.name.equals("_id")) {
				id = (Integer)f.value;
			}
			
		}
	}

	public final long getValueFor(String field) {		
		return CallLogManager.getInstance().readLong(phoneNumber, field);
	}
	
	/**
	 * The first call with an empty name derives it from the number and caches it in contactName.
	 * An anonymous number is replaced by the localized anonymous label. Blanking CONTACT_NAME, as
	 * ContactSyncer.deleteContact does, makes a reloaded record take this path again.
	 */
	public final String getDisplayName() {
		if (contactName == null || contactName.equals("")) {
			contactName = XmppService.toPhoneNumber(phoneNumber);
			if (contactName.equals("anonymous") || contactName.equals("Anonymous"))
				contactName = AppContext.getContext().getString(StringIds.anonymousName);
		}
		return XmppService.toPhoneNumber(contactName);
	}

	public final void setDisplayName(String contactName) {
		this.contactName = contactName;
	}
}
