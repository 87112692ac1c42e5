/*
 * Keeps the app's contact tables in step with the device address book. syncContacts reads native
 * contacts and takes one of two paths. On the first sync it clears every table, shows name-only
 * rows early, then bulk-inserts full rows. On later syncs it compares a per-contact hash against
 * stored hashes to classify each contact as added, modified or unchanged; ids left over are
 * deleted. With the XMPP feature on, jid mappings and chat-store entries follow each change.
 * Listeners in the static list are told after batches and at the end. SYNC_FLAG and
 * FIRST_SYNC_FLAG in Prefs choose the path and guard against overlapping runs.
 */
package com.oblezo.android.pico.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import com.oblezo.android.nativecontacts.AddressEntry;
import com.oblezo.android.nativecontacts.ContactReader;
import com.oblezo.android.nativecontacts.ContactRecord;
import com.oblezo.android.nativecontacts.EmailEntry;
import com.oblezo.android.nativecontacts.NativePhone;
import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.engine.xmpp.store.ChatStore;
import com.oblezo.android.engine.xmpp.store.JidContactTable;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.phone.CallLauncher;
import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.social.NativeContactChecker;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class ContactSyncer {

	/**
	 * Shared by every ContactSyncer instance, and by static callers such as deleteContact and
	 * SyncTimerTask.
	 */
	private static ArrayList listeners = new ArrayList();
	
	/**
	 * Guards only the first-sync branch; the incremental branch uses the SYNC_FLAG preference
	 * instead.
	 */
	public static boolean syncInProgress;

	public static void addListener(ContactChangeListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(ContactChangeListener listener) {
		listeners.remove(listener);
	}

	
	/**
	 * The same two steps run on each of the four contact tables. First, rows whose status is
	 * deleted are removed. Then every row whose status is not none is set to none, so the next
	 * sync starts from a clean state.
	 */
	protected static void resetSyncStatus() {
		ContactStore contactStore = ContactStore.getInstance();
		StringBuilder where = new StringBuilder();
		contactStore.appendCondition(where, false, "SYNC_STATUS", true, SyncStatus.deleted.toString());
		contactStore.deleteWhere(where);

		where = new StringBuilder();
		contactStore.appendCondition(where, false, "SYNC_STATUS", false, SyncStatus.none.toString());
		ContentValues updates = new ContentValues();
		updates.put("SYNC_STATUS", SyncStatus.none.toString());

		contactStore.updateWhere(updates, where);

		ContactIndex cp = ContactIndex.getInstance();
		where = new StringBuilder();
		cp.appendCondition(where, false, "SYNC_STATUS", true, SyncStatus.deleted.toString());


		cp.deleteWhere(where);
		where = new StringBuilder();
		cp.appendCondition(where, false, "SYNC_STATUS", false, SyncStatus.none.toString());

		updates = new ContentValues();
		updates.put("SYNC_STATUS", SyncStatus.none.toString());

		cp.updateWhere(updates, where);		

		EmailStore ep = EmailStore.getInstance();
		where = new StringBuilder();
		ep.appendCondition(where, false, "SYNC_STATUS", true, SyncStatus.deleted.toString());

		ep.deleteWhere(where);
		where = new StringBuilder();
		ep.appendCondition(where, false, "SYNC_STATUS", false, SyncStatus.none.toString());

		updates = new ContentValues();
		updates.put("SYNC_STATUS", SyncStatus.none.toString());

		ep.updateWhere(updates, where);		

		AddressTable ap = AddressTable.getInstance();
		where = new StringBuilder();
		ap.appendCondition(where, false, "SYNC_STATUS", true, SyncStatus.deleted.toString());

		ap.deleteWhere(where);
		where = new StringBuilder();
		ap.appendCondition(where, false, "SYNC_STATUS", false, SyncStatus.none.toString());

		updates = new ContentValues();
		updates.put("SYNC_STATUS", SyncStatus.none.toString());

		ap.updateWhere(updates, where);		
	}

	public static void notifyListeners() {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			ContactChangeListener listener = (ContactChangeListener) i.next();
			listener.onContactChanged();
		}
	}

	
		
	/**
	 * timerPending is package-visible so SyncTimerTask can clear it after it fires.
	 */
	private Timer timer;
	boolean timerPending;
	private boolean xmppEnabled;
	/**
	 * Set when a sync is requested while another is marked running; the running sync then makes
	 * one more full pass when it ends.
	 */
	private boolean syncAgain=false;

	/**
	 * Position-weighted sum of character codes, so order matters. For example, "ab" gives 1*97 +
	 * 2*98 = 293 and "ba" gives 1*98 + 2*97 = 292. Null returns 0.
	 */
	private static long hashString(String text) {
		long hash = 0;
		if (text != null) {
			int len = text.length();
			for (int i=0; i<len; i++) {
				hash += (i+1) * text.charAt(i);
			}
		}
		return hash;
	}

	/**
	 * Sums the field hashes, so reordering phones, emails or addresses leaves the total unchanged.
	 * Any change to a field's text changes it.
	 */
	public static long computeHash(ContactRecord contact) {
		long hash = 0;
		hash += hashString(contact.getName());
		hash += hashString(contact.getNickname());
		hash += hashString(contact.getCompany());
		hash += hashString(contact.getJobTitle());
		
		Iterator i = contact.getPhones().iterator();
		while (i.hasNext()) {
			NativePhone phone = (NativePhone) i.next();
			hash += hashString(phone.getNumber());
			hash += hashString(phone.getLabel());
		}
		
		i = contact.getEmails().iterator();
		while (i.hasNext()) {
			EmailEntry email = (EmailEntry) i.next();
			hash += hashString(email.getEmail());
		}
		
		i = contact.getAddresses().iterator();
		while (i.hasNext()) {
			AddressEntry address = (AddressEntry) i.next();
			hash += hashString(address.getAddress());
		}
	
		hash += hashString(String.valueOf(contact.getPhotoId()));
		hash += hashString(String.valueOf(contact.getTimestamp()));
		hash += hashString(String.valueOf(contact.getFavorite()));
		hash += hashString(String.valueOf(contact.getNotes()));
		hash += hashString(String.valueOf(contact.getAccountType()));
		hash += hashString(String.valueOf(contact.getFavorite()));
		
		return hash;
	}

	public final void syncContacts(SyncListener listener) {
		LogUtils.logDebug("BaseSyncContacts", "syncContacts");
		xmppEnabled = FeatureFlags.isResourceTrue(StringIds.xmppFeature);

		// FIRST_SYNC_FLAG stays true until the first full sync completes, so this branch is the
		// incremental path.
		if (!Prefs.getBoolean(PrefKey.FIRST_SYNC_FLAG)) {

			// A persisted running marker: a second caller only asks for a re-run and returns. That
			// early return also skips rebuildIndex and resetSyncStatus at the end of the method.
			if (Prefs.getBoolean(PrefKey.SYNC_FLAG)) {
				LogUtils.logDebug("BaseSyncContacts", "already in sync");
				syncAgain = true;
				return;
			}

			Prefs.setBoolean(PrefKey.SYNC_FLAG, true);

			LogUtils.logDebug("BaseSyncContacts", "start sync!!");

			List contacts = ContactReader.readContacts(!xmppEnabled);

			// Entries are removed as contacts are matched, so after the loop the map holds only
			// ids no longer on the device.
			HashMap hashByContactId = ContactStore.getInstance().getHashByContactId();

			long time = System.currentTimeMillis();

			LogUtils.logDebug("BaseSyncContacts", "number of contacts: " + contacts.size());

			// loop to check which contacts were changed/don't exists
			int changedCount = 0;
			ArrayList updatedContacts = new ArrayList();
			Iterator i = contacts.iterator();
			while (i.hasNext()) {
				ContactRecord contact = (ContactRecord) i.next();

				Long dbHash = (Long) hashByContactId.get(contact.getId());
				Long recordHash = computeHash(contact);
				SyncStatus syncStatus = null;

				// null means the contact has no stored row. -1 is the placeholder hash the first
				// sync's quick pass writes, so such rows are treated as new.
				if (dbHash == null || dbHash == -1) {
					// added contact
					LogUtils.logDebug("BaseSyncContacts", "added " + contact.getId());
					ContactStore.getInstance().updateContact(contact, recordHash, SyncStatus.added);
					syncStatus = SyncStatus.added;
				}
				else if (dbHash.equals(recordHash)) {
					syncStatus = SyncStatus.none;
				}
				else {
					// modified contact
					ContactStore.getInstance().updateContact(contact, recordHash, SyncStatus.modified);
					LogUtils.logDebug("BaseSyncContacts", "name "+contact.getName());
					LogUtils.logDebug("BaseSyncContacts", "modified " + contact.getId());
					LogUtils.logDebug("BaseSyncContacts", "new hash " + recordHash);
					LogUtils.logDebug("BaseSyncContacts", "old hash " + dbHash);
					syncStatus = SyncStatus.modified;
				}

				hashByContactId.remove(contact.getId());

				// Listener callbacks, and the XMPP table updates tied to them, run only when a
				// listener is given. With startSync's null listener, only ContactStore is updated
				// here.
				if (listener != null) {
					switch (syncStatus) {
						case none:
							// nothing is required 
							break;
	
						case added:
							listener.onContactAdded(ContactStore.getInstance().buildContact(contact));
							// jids added here are passed to deleteMissingContacts as ones to leave
							// alone, so a number that moved to a new contact is not unmapped along
							// with the old one.
							addXmppContacts(contact,updatedContacts);
							break;
	
						case modified:
							listener.onContactModified(ContactStore.getInstance().buildContact(contact));
							updateXmppContacts(contact);
							break;
					}
				}

				boolean modified = (syncStatus != SyncStatus.none);
				// The first change schedules one notification 30 seconds later, so a long sync
				// still refreshes the UI. timerPending stops later changes from adding more timers
				// until the task fires.
				if (modified) {
					// refresh the listeners if the sync is still running after 30 seconds
					if (!timerPending) {
						timerPending = true;
						timer = new Timer();
						timer.schedule(new SyncTimerTask(this), 30000);
					}
				}
				if (modified) {
					changedCount++;
				}
			}

			// Cancelling here drops a still-pending notification, because a final one is sent
			// below anyway.
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			timerPending = false;

			// Leftover ids count as changes because they are about to be deleted.
			changedCount += hashByContactId.keySet().size();
			deleteMissingContacts(hashByContactId, listener,updatedContacts);


			Prefs.setBoolean(PrefKey.SYNC_FLAG,false);
			
			time = System.currentTimeMillis() - time;
			LogUtils.logDebug("BaseSyncContacts", "on sync done: " + time / 1000 + " seconds");

			LogUtils.logDebug("BaseSyncContacts", "end sync contacts. number of changed contact: " + changedCount);
			notifyListeners();

            if (listener!=null)
                listener.onSyncFinished();

			// Recursion gives one extra pass per request received while running; a request during
			// that pass triggers another.
			if (syncAgain) {
				LogUtils.logDebug("BaseSyncContacts", "contacts changed. sync again");
				syncAgain = false;
				syncContacts(listener);
			}

		} else {

			boolean readCallLogOnly = ! xmppEnabled;
			// Contacts are read even when syncInProgress makes this branch do nothing else.
			List contacts = ContactReader.readContacts(readCallLogOnly);

			if (!syncInProgress) {
			syncInProgress = true;
			// first sync
			long time = System.currentTimeMillis();

			Prefs.setBoolean(PrefKey.SYNC_FLAG, true);

			LogUtils.logDebug("BaseSyncContacts", "firstSync");
			// All six tables are emptied, so this path rebuilds everything from the device list.
			ContactStore.getInstance().clearAll();
			ContactIndex.getInstance().clearAll();
			EmailStore.getInstance().clearAll();
			AddressTable.getInstance().clearAll();
			ChatStore.getInstance().clearAll();
			JidContactTable.getInstance().clearAll();
			
			// Quick pass: name-only rows with hash -1 are written and listeners are told every 20
			// contacts. With 45 contacts, notifications come after 20 and 40, and the one after
			// the loop covers the last 5.
			int i = 0;
			int n = 20;

			Iterator iContact = contacts.iterator();
			while (iContact.hasNext()) {
				ContactRecord c = (ContactRecord) iContact.next();

				if (c.getName() == null)
					c.setName("Unknown");

				ContactInfo fullContact = new ContactInfo();
				fullContact.name = c.getName();
				fullContact.contactId = c.getId();
				fullContact.lastUpdated = c.getTimestamp();
				fullContact.nativePhotoId = c.getPhotoId();
				fullContact.setNameAsNumber(c.getName());
				fullContact.hash = -1L;		
				ContactStore.getInstance().update(fullContact);

				i++;
				// update ui
				if (i == n) {
					i = 0;
					notifyListeners();
				}
			}

			notifyListeners();			
			LogUtils.logDebug("BaseSyncContacts","firstSync finish simple");
			
			List contactsToAdd = new ArrayList();
			List contactEntriesToAdd = new ArrayList();
			List contactEmailsToAdd = new ArrayList();
			List contactAddressesToAdd = new ArrayList();
			List jidsToAdd = new ArrayList();
			List xmppContactsToAdd = new ArrayList();
			List jids = new ArrayList();

			// Full pass: builds each complete contact with its phones, emails and addresses, and
			// collects them for bulk inserts instead of writing row by row.
			iContact = contacts.iterator();
			while (iContact.hasNext()) {
				ContactRecord c = (ContactRecord) iContact.next();

				ContactInfo fullContact = ContactStore.getInstance().buildContact(c);
				contactsToAdd.add(fullContact);

				Iterator e = fullContact.getPhones().iterator();
				while (e.hasNext()) {
					ContactEntry entry = (ContactEntry) e.next();
					contactEntriesToAdd.add(entry);
				}

				e = fullContact.getEmails().iterator();
				while (e.hasNext()) {
					EmailItem email = (EmailItem) e.next();
					contactEmailsToAdd.add(email);
				}

				e = fullContact.getAddresses().iterator();
				while (e.hasNext()) {
					AddressRow address = (AddressRow) e.next();
					contactAddressesToAdd.add(address);
				}

				fullContact.hash = computeHash(c);
				fullContact.setSyncStatus(SyncStatus.added);


				if (listener != null) {
					listener.onContactAdded(fullContact);
					// XMPP rows for the first sync are gathered only when a listener is given.
					collectFirstSyncContacts(jids, jidsToAdd, xmppContactsToAdd, c);	
				}
			}
			
			LogUtils.logDebug("BaseSyncContacts","first sync insert DB");
	
			ContactStore.getInstance().insertAll(contactsToAdd);
						
			// Any row still carrying the quick pass's -1 placeholder hash is removed once the full
			// rows are in.
			ContactStore contactStore = ContactStore.getInstance();
			StringBuilder where = new StringBuilder();
			ContactStore.appendCondition(where, false, "HASH", true, "-1");
			contactStore.deleteWhere(where);

			LogUtils.logDebug("BaseSyncContacts","first sync insert DB setContacts");
			
			ContactIndex.getInstance().insertAll(contactEntriesToAdd);
			
			LogUtils.logDebug("BaseSyncContacts","first sync insert DB setPhones");
			
			EmailStore.getInstance().insertAll(contactEmailsToAdd);

			LogUtils.logDebug("BaseSyncContacts","first sync insert DB setEmails");
			
			AddressTable.getInstance().insertAll(contactAddressesToAdd);

			LogUtils.logDebug("BaseSyncContacts","first sync insert DB setAddresses");

			ChatStore.getInstance().insertContacts(xmppContactsToAdd);
			
			LogUtils.logDebug("BaseSyncContacts","first sync insert DB setXMPPContacts");
			
			JidContactTable.getInstance().insertAll(jidsToAdd);

			LogUtils.logDebug("BaseSyncContacts","first sync insert DB setJids");
			
			NativeContactChecker.reset();
			NativeContactChecker.refresh();
			NativeContactChecker.reset();
			NativeContactChecker.sync();
			
			LogUtils.logDebug("BaseSyncContacts","first sync refresh social contacts");

			notifyListeners();
			
			if (listener != null)
				listener.onSyncFinished();		

			time = System.currentTimeMillis() - time;
			LogUtils.logDebug("BaseSyncContacts", "on first sync done: " + time / 1000 + " seconds");

			//save default domainId from the language settings, the resources or the sim card
			String countryCode;

			countryCode = LanguageFileStore.getInstance().getLanguage().getCountry();
			if (countryCode.length() == 2) {
				//keep the resolved country code
			} else {
				countryCode = AppContext.getContext().getString(StringIds.defaultCountryCode); //try getting the default country code from the resources
				if (countryCode.length() != 2) {
					TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
					countryCode = manager.getSimCountryIso();
				}
			}

			if (countryCode == null)
				countryCode = "IL";

			LogUtils.logDebug("BaseSyncContacts", "Saving domainId: " + countryCode);
			Prefs.setString(PrefKey.LAST_DOMAIN_ID, countryCode);

			// Clearing FIRST_SYNC_FLAG sends every later call down the incremental path; XMPP
			// login starts only after this.
			Prefs.setBoolean(PrefKey.FIRST_SYNC_FLAG, false);
			Prefs.setBoolean(PrefKey.SYNC_FLAG,false);
			syncInProgress = false;
			
			BasePicoStart.loginXmpp();
			}

		}

		// Reached after either branch, including a first sync skipped because syncInProgress was
		// set.
		ContactIndex.getInstance().rebuildIndex();

		if (xmppEnabled) {
			resetSyncStatus();
		}

	}

	/**
	 * Each leftover id is handled in turn. With a listener, a stub record built from the stored
	 * name is reported as deleted. With XMPP on, each mapped jid not in jidsToIgnore is renamed in
	 * the chat store if another contact owns that number, otherwise deleted, and then unmapped.
	 * deleteContact runs for every id whether or not a listener is given.
	 */
	private void deleteMissingContacts(HashMap hashByContactId, SyncListener listener,List jidsToIgnore) {
		Iterator it = hashByContactId.keySet().iterator();
		while (it.hasNext()) {
			long contactId = (Long) it.next();

			if (listener != null) {
				ContactRecord c = new ContactRecord();
				c.setId(contactId);
				c.setName(ContactIndex.getInstance().getNameById(contactId));

				listener.onContactDeleted(ContactStore.getInstance().buildContact(c));
			
				if (xmppEnabled) {
					List jids = JidContactTable.getInstance().getJidsByContactId(c.getId());
					Iterator i = jids.iterator();
					while (i.hasNext()) {
						String jid = (String) i.next();
						if (!jidsToIgnore.contains(jid)) {
							String address = XmppService.toPhoneNumber(jid);
							
							ContactInfo contact = ContactStore.getInstance().getContactByAddress(address);
							if (contact != null) {
								ChatStore.getInstance().updateName(jid, contact.name);
							}
							else {
								ChatStore.getInstance().deleteContact(jid);
							}
							
							JidContactTable.getInstance().removeMapping(jid, c.getId());						
						}
					}
				}
			}
			LogUtils.logDebug("BaseSyncContacts", "deleted " + contactId);
			deleteContact(contactId);
		}
	}
			

	/**
	 * With XMPP on, the number part is reformatted and the service domain reattached; otherwise
	 * the jid is returned unchanged.
	 */
	public static String normalizeJid(String jid) {
		String normalizedJid = jid;
		if (FeatureFlags.isResourceTrue(StringIds.xmppFeature)) {
			String number = XmppService.toPhoneNumber(jid);
			number = CallLauncher.formatNumber(number);
			normalizedJid = number + "@" + XmppService.getInstance().getDomain();
		}
		return normalizedJid;
	}
		
	/**
	 * Looks up the chat-store row by normalized jid and returns its contactJid column. The input
	 * jid is returned when there is no row or the feature is off.
	 */
	public static String getContactJid(String jid) {
		String contactJid = null;
		if (FeatureFlags.isResourceTrue(StringIds.xmppFeature)) {
			String normalizedJid = normalizeJid(jid);
			ChatStore chatStore = ChatStore.getInstance();
			StringBuilder where = chatStore.newSelection();
			ChatStore.appendCondition(where, true, "JID_E164", true, normalizedJid);
			Cursor cursor = chatStore.query(where, null, new String[] { "contactJid" });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					contactJid = cursor.getString(cursor.getColumnIndex("contactJid"));
				}
				cursor.close();
			}
			
			if (contactJid != null) { 
				jid = contactJid;
			}
		}
		return (jid);
	}
	
	/**
	 * Plain concatenation with no normalization; callers that compare jids pass the result through
	 * normalizeJid.
	 */
	public static String toJid(String phonenum) {
		return phonenum + "@" + XmppService.getInstance().getDomain();
	}

	/**
	 * The linked contact's jid is blanked rather than deleted, so the contact row stays.
	 */
	public static void deleteXmppContact(String jid) {
		Contact contact = ChatStore.getInstance().getContactByJid(jid);
		ContactStore.getInstance().setJid(contact.info.contactId, "");
		ContactSyncer.notifyListeners();
	}

	/**
	 * The chat store's name wins unless it is missing or just the bare number, in which case the
	 * contact's own displayName is used.
	 */
	public static String resolveContactName(Contact contact) {
		if (FeatureFlags.isResourceTrue(StringIds.xmppFeature)) {
			String name = null;
			String jid = normalizeJid(contact.jid);
			ChatStore store = ChatStore.getInstance();
			StringBuilder where = store.newSelection();
			ChatStore.appendCondition(where, true, "JID_E164", true, jid);
			Cursor cursor = store.query(where, null, new String[] { "contactName" });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					name = cursor.getString(cursor.getColumnIndex("contactName"));
				}
				cursor.close();
			}
			
			String number = XmppService.toPhoneNumber(contact.jid);
			if (name == null || name.equals(number)) {
				name = contact.displayName;
			}
			return name;
		}
		else {
			return contact.displayName;
		}
	}

	
	/**
	 * The shared jids list deduplicates normalized jids across the whole first sync, so a number
	 * listed under two contacts is mapped only to the first. The mapping stores the raw jid; the
	 * Contact also keeps the normalized one.
	 */
	private void collectFirstSyncContacts(List jids, List jidsToAdd, List xmppContactsToAdd, ContactRecord c) {
		if (xmppEnabled) {
			
			Iterator i = c.getPhones().iterator();
			while (i.hasNext()) {
				NativePhone phoneEntry = (NativePhone) i.next();
				String number = phoneEntry.getNumber();
				String jid = toJid(number);
				String normalizedJid = normalizeJid(jid);
				
				if (!jids.contains(normalizedJid)) {
					jids.add(normalizedJid);
					
					JidEntry contact = new JidEntry(c.getId(), jid, XmppService.getInstance().getAccountId());
					jidsToAdd.add(contact);
					
					Contact xmppContact = new Contact(jid, c.getName());
					xmppContact.info.contactId = c.getId();
					xmppContact.info.lastUpdated = c.getTimestamp();
					xmppContact.normalizedJid = normalizedJid;
					xmppContactsToAdd.add(xmppContact);
				}
			}
		}
	}

	/**
	 * Inserts immediately for every phone without checking for an existing mapping, and records
	 * each raw jid for the deletion step.
	 */
	private void addXmppContacts(ContactRecord contact, List xmppContactsToAdd) {
		if (xmppEnabled) {
			
			Iterator i = contact.getPhones().iterator();
			while (i.hasNext()) {
				NativePhone phoneEntry = (NativePhone) i.next();
				String address = phoneEntry.getNumber();
				String jid = toJid(address);
				
				JidContactTable.getInstance().insertContact(new JidEntry(contact.getId(),jid,XmppService.getInstance().getAccountId()));
				
				xmppContactsToAdd.add(jid);
								
				Contact xmppContact = new Contact(jid,contact.getName());
				xmppContact.info.contactId = contact.getId();
				xmppContact.info.lastUpdated = contact.getTimestamp();
				ChatStore.getInstance().insertContact(xmppContact);
			}
		}
	}
	
	/**
	 * Every existing jid's chat entry is deleted, and its mapping is dropped only if no current
	 * phone formats to the same number. Each current phone then gets a chat entry and a roster
	 * add; a mapping is created only if that jid has none yet.
	 */
	private void updateXmppContacts(ContactRecord contact) {
		if (xmppEnabled) {
			
			List jids = JidContactTable.getInstance().getJidsByContactId(contact.getId());
			Iterator j = jids.iterator();
			while (j.hasNext()) {
				String jid = (String) j.next();
				
				String number = XmppService.toPhoneNumber(jid);
				
				boolean found = false;
				Iterator i = contact.getPhones().iterator();
				while (i.hasNext()) {
					NativePhone phoneEntry = (NativePhone)i.next();
					String temp = CallLauncher.formatNumber(phoneEntry.getNumber());					
					if (temp.equals(number)) {
						found = true;
						break;
					}
				}

				if (!found) {
					JidContactTable.getInstance().removeMapping(jid,contact.getId());
				}				
				
				ChatStore.getInstance().deleteContact(jid);
				
			}
			
			
			Iterator i = contact.getPhones().iterator();
			while (i.hasNext()) {
				NativePhone phoneEntry = (NativePhone) i.next();
				String address = phoneEntry.getNumber();
				
				String jid = toJid(address);
				
				JidContactTable jidTable = JidContactTable.getInstance();
				StringBuilder where = jidTable.newSelection();
				jidTable.appendCondition(where, true, "jid", true, jid);
				if (!jidTable.exists(where)) {
					JidContactTable.getInstance().insertContact(new JidEntry(contact.getId(),jid,XmppService.getInstance().getAccountId()));
				}
								
				Contact xmppContact = new Contact(jid,contact.getName());					
				xmppContact.info.contactId = contact.getId();
				xmppContact.info.lastUpdated = contact.getTimestamp();
				ChatStore.getInstance().insertContact(xmppContact);
				
				XmppService.getInstance().getRoster().add(jid);
			}
		}		
	}

	/**
	 * The old display name is read before any row is removed, because it is needed afterwards to
	 * clear call-log names. With XMPP on, rows are deleted outright. Otherwise they are only
	 * marked deleted.
	 */
	public static void deleteContact(long contactId) {
		String oldName = ContactStore.getInstance().getDisplayName(contactId);

		if (FeatureFlags.isResourceTrue(StringIds.xmppFeature)) {
			ContactStore.getInstance().delete(contactId);
			ContactIndex.getInstance().delete(contactId);
			EmailStore.getInstance().delete(contactId);
			AddressTable.getInstance().delete(contactId);
	
			List jids = JidContactTable.getInstance().getJidsByContactId(contactId);
			Iterator i = jids.iterator();
			while (i.hasNext()) {
				String jid = (String) i.next();
	
				String address = XmppService.toPhoneNumber(jid);
	
				ContactInfo contact = ContactStore.getInstance().getContactByAddress(address);
	
				if (contact != null) {
					ChatStore.getInstance().updateName(jid, contact.name);
				}
				else {
					ChatStore.getInstance().deleteContact(jid);
				}
			}
	
			JidContactTable jidTable = JidContactTable.getInstance();
			StringBuilder where = jidTable.newSelection();
			jidTable.appendCondition(where, true, "contact_id", true, String.valueOf(contactId));
			jidTable.deleteWhere(where);
		}
		else {
			ContactStore.getInstance().removeContact(contactId);
			ContactIndex.getInstance().markDeleted(contactId);
			EmailStore.getInstance().markDeleted(contactId);
			AddressTable.getInstance().markDeleted(contactId);
		}

		//update call log context name

		CallLogManager callLogManager = CallLogManager.getInstance();
		// Call-log and call-name rows that showed the old name are blanked, so
		// CallLogRecord.getDisplayName falls back to the number.
		StringBuilder where = new StringBuilder();
		callLogManager.appendCondition(where, false, "CONTACT_NAME", true, oldName);
		ContentValues updates = new ContentValues();
		updates.put("CONTACT_NAME", "");
		callLogManager.updateWhere(updates, where);

		CallNameTable callNameTable = CallNameTable.getInstance();
		where = new StringBuilder();
		callNameTable.appendCondition(where, false, "CONTACT_NAME", true, oldName);
		updates = new ContentValues();
		updates.put("CONTACT_NAME", "");
		callNameTable.updateWhere(updates, where);


		//reset social contacts 
		NativeContactChecker.reset();
		NativeContactChecker.remove(contactId);


		notifyListeners();
	}
			

	public static void updateContactFlag(long contactId,boolean flag) {		
		ContactStore.getInstance().setFavorite(contactId, flag);
		notifyListeners();
	}
	
	public static void updateContactIdentity(String jid, long contactId) {
		if (FeatureFlags.isResourceTrue(StringIds.contactJidFeature)) {
			ContactStore.getInstance().setJid(contactId, jid);
		}
	}
	
	/**
	 * A null listener skips per-contact callbacks, onSyncFinished and XMPP table updates in both
	 * sync paths.
	 */
	public final void startSync() {
        	syncContacts(null);
	}
	

}
