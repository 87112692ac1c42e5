/*
 * Shows one chat conversation and lets the user send text, voice recordings and attachments,
 * manage a group, or act on selected messages. The jid extra of the incoming intent picks the
 * conversation: with no jid a contact picker opens, and a number on the SMS list hands off to the
 * SMS app. loadConversation then binds the header, message list, input and buttons, and fills the
 * status, photo and last-seen text from the stores. Listeners registered in onCreate are removed
 * in onDestroy. Static helpers that take the activity let other classes in this package drive
 * recording, selection and timers. Results from started activities come back through
 * onActivityResult under request codes 222, 333 and 1117.
 */
package com.oblezo.android.pico.xmpp;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblezo.android.engine.xmpp.ActiveChat;
import com.oblezo.android.engine.xmpp.AttachmentContent;
import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.message.Message2;
import com.oblezo.android.engine.xmpp.message.MessageListener;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.engine.xmpp.roster.ContactListener;
import com.oblezo.android.engine.xmpp.store.ChatStore;
import com.oblezo.android.engine.xmpp.store.ContentStore;
import com.oblezo.android.engine.xmpp.store.ConversationStore;
import com.oblezo.android.engine.xmpp.store.JidContactTable;
import com.oblezo.android.engine.xmpp.store.MucMemberTable;
import com.oblezo.android.infra.contacts.ContactAdapter;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.BaseLangFileActivity;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.LayoutIds;
import com.oblezo.android.pico.MenuIds;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.android.pico.contacts.ContactSyncer;
import com.oblezo.android.pico.contentsharing.AudioPlayer;
import com.oblezo.android.pico.contentsharing.ContentItem;
import com.oblezo.android.pico.contentsharing.ContentManager;
import com.oblezo.android.pico.contentsharing.ContentType;
import com.oblezo.android.pico.contentsharing.MediaUtils;
import com.oblezo.android.pico.contentsharing.ShareListener;
import com.oblezo.android.pico.phone.CallLauncher;
import com.oblezo.android.pico.social.ContactRecordStore;
import com.oblezo.android.pico.social.NativeContactChecker;
import com.oblezo.android.pico.upc.AddContactActivity;
import com.oblezo.log.GeneralUtils;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.ws.settings.LoginSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Fields without an access modifier and the static helpers taking the activity as a parameter give
 * the listener and task classes of this package access to its state.
 */
public class XMPPConversationActivity extends BaseLangFileActivity {
	/**
	 * Ids for menu items added in code through addMenuItem in updateMenuItems;
	 * onOptionsItemSelected matches them in its switch.
	 */
	final private int CONTEXT_MENU_DELETE = 1041;
	final private int CONTEXT_MENU_DELETE_MEMBERS = 1042;
	final private int CONTEXT_MENU_LEAVE_GROUP = 1043;

	/**
	 * Shown only for a non-group contact that has no display name in ContactStore.
	 */
	final private int CONTEXT_MENU_ADD_CONTACT = 1114;
	final private int CONTEXT_MENU_ADD_TO_EXISTING_CONTACT = 1115;

	private TextView titleText;
	private TextView statusText;
	private ImageView attachButton;

	EditText messageInput;
	Button sendButton;
	ImageView recordButton;

	ImageView stopButton;

	TextView recordingTimerText;

	private ShareListener shareListener;

	AudioPlayer audioPlayer;
	/**
	 * A value of -1 means no message is bound to the player. updateAudioPlayback compares it with
	 * the tapped message id to choose between building a new player and toggling the current one.
	 */
	int playingMessageId = -1;

	/**
	 * Reset to false in onCreate; nothing else in this class reads or writes it.
	 */
	public static boolean sDirty;

	/**
	 * Messages of the current jid from ConversationStore, handed to a new MessageAdapter whenever
	 * loadConversation runs with scroll set.
	 */
	List history;
	ListView messageList;

	MessageAdapter adapter;

	/**
	 * Set by startSelectionMode and cleared by clearSelection.
	 */
	boolean selectionMode;

	View conversationHeader;

	/**
	 * Registered with the message store in onCreate and removed in onDestroy. clearSelection also
	 * calls it directly to refresh the list.
	 */
	private final MessageListener messageListener = new MessageChangeListener(
			this);
	private final ContactListener conversationListener = new ContactChangeListener(
			this);

	/**
	 * Reset to 0 each time startRecording creates a record timer. stopRecording sends nothing when
	 * it is still 0 or below.
	 */
	int recordSeconds;

	boolean pendingSend;

	/**
	 * Set only through markRecordingActive. It guards cancelRecording and stopRecording, so a
	 * second cancel or stop does nothing.
	 */
	boolean recordingActive;

	/**
	 * hideTimer fires once after 2000 ms and recordTimer ticks every 1000 ms. Each field is null
	 * when idle, and the cancel methods put it back to null.
	 */
	Timer hideTimer;
	Timer recordTimer;

	/**
	 * Set in loadConversation, which falls back to a bare Contact when the roster has none. Most
	 * methods dereference it without a check, so they rely on loadConversation having run first.
	 */
	Contact contact;

	/**
	 * Created and registered only once, in onCreate, for the "android.intent.action.mvlocation"
	 * action, and unregistered in onDestroy.
	 */
	BroadcastReceiver locationReceiver;

	/**
	 * With visible true, this wires the play and close buttons, then either builds a new player or
	 * toggles the existing one, and syncs the play icon and the adapter's playback state. Example:
	 * if playingMessageId is 5 and message.id is 5, the current player toggles. If message.id is
	 * 7, the old player is released and a new one plays message 7, provided its file exists. With
	 * visible false, message is not read (loadConversation passes null there); the id is reset and
	 * the bar hidden.
	 */
	private void updateAudioPlayback(Message2 message, boolean visible) {
		LinearLayout audioPlayLayout = (LinearLayout) findViewById(ViewIds.audioPlayLayout);
		if (visible) {
			ImageView play = (ImageView) findViewById(ViewIds.audioPlayButton);
			play.setOnClickListener(new PhotoClickListener(this, play));

			ImageView stop = (ImageView) findViewById(ViewIds.audioStopButton);
			stop.setOnClickListener(new AudioCloseClickListener(this,
					audioPlayLayout));

			TextView duration = (TextView) findViewById(ViewIds.audioDuration);
			SeekBar audioTime = (SeekBar) findViewById(ViewIds.audioSeekBar);

			PlaybackListener playbackListener = new PlaybackListener(this,
					audioTime, duration, play);

			boolean isNewPlayer = playingMessageId != message.id;
			if (null != audioPlayer && isNewPlayer) {
				audioPlayer.release();
				audioPlayer = null;
			}

			if (isNewPlayer) {
				ContentStore cstore = ContentStore.getInstance();
				ContentItem audioContent = cstore.getContentItem(message.id);

				// When the content file is missing, the bar is hidden and playingMessageId keeps
				// its old value while audioPlayer stays null.
				if (MediaUtils.fileExists(audioContent.getFile())) {
					audioPlayer = new AudioPlayer(this, audioContent.getFile(),
							message.id, playbackListener);

					audioPlayer.setSeekBar(audioTime);
					audioPlayer.playPause();

					playingMessageId = message.id;
					audioPlayLayout.setVisibility(View.VISIBLE);
				} else {
					audioPlayLayout.setVisibility(View.GONE);
				}
			} else {
				// For the same message, the player can be null after releaseAudioPlayer, which
				// does not reset the id. Resetting it here makes the next tap build a new player.
				if (audioPlayer != null) {
					audioPlayer.playPause();
				} else {
					playingMessageId = -1;
				}
			}

			// Read after the toggle, so the icon and adapter state show the state this call
			// produced.
			boolean isPlaying = null != audioPlayer && audioPlayer.isPlaying();
			if (isPlaying) {
				play.setImageResource(DrawableIds.pauseAudio);
			} else {
				play.setImageResource(DrawableIds.playAudio);
			}
			adapter.setPlaybackState(message.id, isPlaying);

		} else {
			playingMessageId = -1;
			audioPlayLayout.setVisibility(View.GONE);
		}
	}

	public XMPPConversationActivity() {
		super();
		// Built in the constructor so it already exists when onCreate registers it with
		// ContentManager.
		shareListener = new ShareCallback(this);
	}

	/**
	 * Acts only while a recording is active. It restores the input row, shows a cancelled notice,
	 * stops the record timer, puts the contact name back in the title, then stops the recorder and
	 * deletes the file, so nothing is sent.
	 */
	static void cancelRecording(XMPPConversationActivity activity) {
		if (activity.recordingActive) {
			activity.recordButton.setImageResource(DrawableIds.recordMic);
			activity.stopButton.setVisibility(View.GONE);
			activity.recordingTimerText.setVisibility(View.GONE);
			activity.setButtonVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
			activity.messageInput.setVisibility(View.VISIBLE);
			activity.messageInput.requestFocus();
			DialogHelper.show(activity,
					activity.getString(StringIds.recordingCancelled));
			activity.recordingActive = false;
			activity.cancelRecordTimer();
			activity.setTitleText(activity.contact.getDisplayName());
			// toggleRecording with false returns the path of the file just recorded; deleting it
			// leaves no trace of the cancelled recording.
			String path = MediaUtils.toggleRecording(activity, false);
			new File(path).delete();
		}
	}

	/**
	 * Always returns true after setting the flag.
	 */
	static boolean markRecordingActive(XMPPConversationActivity activity) {
		activity.recordingActive = true;
		return true;
	}

	/**
	 * Hides the text input, send and attach controls and keeps only the record button. A timer is
	 * created only when none exists, so repeated calls neither stack timers nor reset the count.
	 */
	static void startRecording(XMPPConversationActivity activity) {
		activity.cancelHideTimer();
		activity.recordingTimerText.setVisibility(View.VISIBLE);
		activity.setButtonVisibility(View.GONE, View.GONE, View.VISIBLE);
		activity.messageInput.setVisibility(View.GONE);
		if (activity.recordTimer == null) {
			activity.recordSeconds = 0;
			activity.recordTimer = new Timer();
			// Ticks once a second to count the recording length
			activity.recordTimer.schedule(new ElapsedTimerTask(activity), 0L,
					1000L);
		}
	}

	static String getContactName(XMPPConversationActivity activity) {
		return activity.contact.getDisplayName();
	}

	static void refreshStatus(XMPPConversationActivity activity) {
		activity.updateStatus(false);
	}

	static void playAudio(XMPPConversationActivity activity, Message2 message) {
		activity.updateAudioPlayback(message, true);
	}

	static void showStatus(XMPPConversationActivity activity, boolean skipStatus) {
		activity.updateStatus(skipStatus);
	}

	static void updateTitle(XMPPConversationActivity activity, String text) {
		activity.setTitleText(text);
	}

	/**
	 * Group conversations get no presence lookup. For others, PresenceTask runs on a new thread so
	 * the calling thread is not blocked.
	 */
	static void loadPresence(XMPPConversationActivity activity,
			boolean skipStatus) {
		if (!activity.contact.group) {
			new Thread(new PresenceTask(activity, skipStatus)).start();
		}
	}

	/**
	 * Arguments are View visibility constants for the send, attach and record controls. When the
	 * voice-message flag is off, the record button is forced to GONE whatever voice says.
	 */
	final void setButtonVisibility(int send, int image, int voice) {
		sendButton.setVisibility(send);
		attachButton.setVisibility(image);

		boolean audioEnabled = FeatureFlags.isResourceTrue(StringIds.featureVoiceMessages);
		if (audioEnabled) {
			recordButton.setVisibility(voice);
		} else {
			recordButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the pending chat notification, records the jid as active in ChatStore and calls
	 * showChatNotificationWithUid for it before inflating the layout. With no jid, the contact
	 * picker is opened; otherwise the SMS check runs first and the conversation loads only if it
	 * did not hand off.
	 */
	private void handleIntent(Intent intent) {
		String activeJid = intent.getStringExtra(BasePicoActivity.jidExtra);
		NotificationUtils.getInstance();
		NotificationUtils.cancelChatNotification();

		XmppService.getInstance();
		ChatStore.getInstance().setActiveJid(activeJid);
		NotificationUtils.getInstance();
		NotificationUtils.showChatNotificationWithUid(ChatStore
				.getInstance().getActiveJid());

		// Must come before loadConversation, whose findViewById calls need these views; a new
		// intent inflates the layout again.
		setContentView(LayoutIds.xmppConversation);

		if (activeJid == null) {
			Intent contactList = new Intent(this, XmppSearchContactsListActivity.class);
			// With the MUC flag on, the picker gets the muc and muc_remove extras and groups
			// excluded; otherwise groups are listed.
			boolean isMucEnabled = FeatureFlags.isResourceTrue(StringIds.featureMuc);
			if (isMucEnabled) {
				contactList.putExtra("muc", true);
				contactList.putExtra("muc_remove", true);
				contactList.putExtra("WITH_GROUPS", false);
			} else {
				contactList.putExtra("WITH_GROUPS", true);
			}
			// The picked jid returns to onActivityResult under code 222, in its branch without a
			// muc_arr extra.
			startActivityForResult(contactList, 222);
		} else {
			boolean smsOpened = openSmsIfAvailable(activeJid);
			if (!smsOpened) {
				loadConversation(activeJid, true);
			}
		}
	}

	/**
	 * Does nothing until loadConversation has bound statusText. For a group, the status is the
	 * members' display names joined by ", ". For a single contact, the phone number is shown only
	 * when the number-based-contacts flag is on and skipStatus is false.
	 */
	private void updateStatus(boolean skipStatus) {
		if (null != statusText) {
			if (contact.group) {
				MucMemberTable mucTable = MucMemberTable.getInstance();
				List<String> members = mucTable.getMembers(contact.jid);
				int iter = 0;
				String titleStr = "";
				for (String jid : members) {
					++iter;
					titleStr += XmppService.getInstance().getDisplayName(jid);
					// Example: with members a, b and c, separators follow the first two names
					// only, giving "A, B, C" with no trailing comma.
					if (iter < members.size()) {
						titleStr += ", ";
					}
				}
				setStatusText(titleStr);
			} else {
				if (FeatureFlags.isResourceTrue(StringIds.featureNumberBasedContacts)
						&& !skipStatus) {
					XmppService.getInstance();
					String name = XmppService.toPhoneNumber(contact.jid);
					setStatusText(name);
				}
			}
		}
	}

	/**
	 * Compares the jid's phone number with the SMS mobile list from LoginSettings. On a match it
	 * opens the SMS app with an smsto: uri, finishes this activity and returns true, so callers
	 * skip loadConversation.
	 */
	private boolean openSmsIfAvailable(String activeJid) {
		boolean smsCheck = false;
		LoginSettings.getInstance();
		List<String> smsMobiles = Arrays.asList(LoginSettings
				.getSmsMobileList());
		XmppService.getInstance();
		if (smsMobiles.contains(XmppService.toPhoneNumber(activeJid))) {
			XmppService.getInstance();
			Uri uri = Uri
					.parse("smsto:"
							+ XmppService.toPhoneNumber(activeJid));
			Intent smsMode = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(smsMode);
			finish();
			smsCheck = true;
		}
		return smsCheck;
	}

	private void setTitleText(String text) {
		FeatureFlags.fitTextView(titleText, text, 13);
	}

	/**
	 * With set false, only the avatar is cleared. Groups get the group avatar. Other contacts get
	 * photo bytes from ContactRecordStore when NativeContactChecker reports a social contact whose
	 * source is not "NATIVE", and otherwise from the native photo id found through ContactStore.
	 * The bytes are decoded, or the default avatar is used.
	 */
	private void loadContactPhoto(boolean set) {
		if (set) {
			if (contact.group) {
				setAvatar(DrawableIds.groupAvatar);
			} else {
				byte[] b = null;
				boolean fromRecordStore = false;
				NativeContactChecker.getInstance();
				if (NativeContactChecker.isSocialContact(contact)) {
					NativeContactChecker.getInstance();
					fromRecordStore = NativeContactChecker.getSource(contact) != "NATIVE";
				}
				if (fromRecordStore) {
					b = ContactRecordStore.getInstance().getPhoto(
							contact.jid);
				} else {
					// Stays -1 when the jid is null or the query returns no row, and getPhotoData
					// is then called with -1.
					long photoId = -1;
					ContactStore contactStore = ContactStore
							.getInstance();
					String jid = contact.jid;
					if (jid != null) {
						StringBuilder selection = new StringBuilder();
						boolean isVer9 = FeatureFlags.isResourceTrue(StringIds.featureNumberBasedContacts);
						// With the number-based-contacts flag on, rows are matched by the contact
						// id mapped from the jid in JidContactTable; otherwise by the JID column.
						if (isVer9) {
							ContactStore.appendCondition(selection,
									false, "CONTACT_ID", true,
									String.valueOf(JidContactTable
											.getInstance().getContactId(jid)));
						} else {
							ContactStore.appendCondition(selection,
									false, "JID", true, jid);
						}
						Cursor cursor = contactStore.query(selection, null,
								new String[] { "NATIVE_PHOTO_ID" });
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								photoId = cursor
										.getLong(cursor
												.getColumnIndex("NATIVE_PHOTO_ID"));
							}
							cursor.close();
						}
					}
					ContactAdapter adapter = ContactAdapter.getInstance();
					b = adapter.getPhotoData(photoId);
				}

				// An array of length 0 or 1 counts as no photo and gives the default avatar.
				if (b != null && b.length > 1) {
					Bitmap bitmap = BitmapFactory
							.decodeStream(new ByteArrayInputStream(b));
					setAvatar(new BitmapDrawable(getResources(), bitmap));
				} else {
					setAvatar(DrawableIds.defaultAvatar);
				}
			}
		} else {
			clearAvatar();
		}
	}

	final void setStatusText(String text) {
		FeatureFlags.fitTextView(statusText, text, 25);
	}

	/**
	 * Only drops the reference, without cancelling, unlike cancelHideTimer; always returns null.
	 */
	static Timer clearHideTimer(XMPPConversationActivity activity) {
		activity.hideTimer = null;
		return null;
	}

	/**
	 * Cancel, purge and null: the null lets scheduleHideTimer build a fresh timer, since a
	 * cancelled Timer cannot schedule again.
	 */
	final void cancelHideTimer() {
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer.purge();
			hideTimer = null;
		}
	}

	/**
	 * Nulling the field lets the next startRecording create a new timer and reset recordSeconds.
	 */
	final void cancelRecordTimer() {
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer.purge();
			recordTimer = null;
		}
	}

	/**
	 * Always restores the input row. Only when a recording is active does it stop the timer and
	 * recorder and then either delete an empty file or send the clip.
	 */
	static void stopRecording(XMPPConversationActivity activity) {
		activity.recordButton.setImageResource(DrawableIds.recordMic);
		activity.stopButton.setVisibility(View.GONE);
		activity.recordingTimerText.setVisibility(View.GONE);
		activity.setButtonVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
		activity.messageInput.setVisibility(View.VISIBLE);
		activity.messageInput.requestFocus();
		if (activity.recordingActive) {
			DialogHelper.show(activity,
					activity.getString(StringIds.recordingStopped));
			activity.recordingActive = false;
			activity.cancelRecordTimer();
			activity.setTitleText(activity.contact.getDisplayName());
			String path = MediaUtils.toggleRecording(activity, false);
			if (activity.recordSeconds <= 0) {
				// Nothing was recorded, drop the empty file
				new File(path).delete();
			} else {
				Uri uri = MediaUtils.getUriForPath(activity, path);
				// The stored message must come first: its id ties the upload in sendContent and
				// the metadata in storeMediaMetadata to the same message.
				long messageId = XmppService.getInstance().getMessageStore()
						.addContentMessage(activity.contact.jid, "",
								activity.contact.group, uri,
								ContentType.AUDIO_RECORDING);
				ContentManager.getInstance().sendContent(path,
						activity.contact.jid, activity.contact.group, "",
						messageId, ContentType.AUDIO_RECORDING, null);
				XmppService.getInstance().getMessageStore()
						.notifyConversationChanged(activity.contact.jid, true);
				MediaUtils.storeMediaMetadata(activity,
						ContentType.AUDIO_RECORDING, messageId, uri);
			}
		}
	}

	/**
	 * Rebuilds the conversation menu only when getItems() is empty, which this class treats as no
	 * selection; with a selection the current menu is left alone. Call is hidden for groups,
	 * Attach follows the content-sharing flag, group-member and leave items appear for groups only
	 * when the MUC flag is off, and the add-contact items appear for a non-group contact with no
	 * ContactStore name.
	 */
	private void updateMenuItems() {
		if (adapter == null || adapter.getItems().isEmpty()) {
			clearMenu();
			inflateMenu(MenuIds.conversation);
			// A null contact, before any conversation is loaded, leaves Call visible.
			findMenuItem(ViewIds.menuCall)
					.setVisible(contact == null || !contact.group);
			findMenuItem(ViewIds.menuAttach).setVisible(
					FeatureFlags.isResourceTrue(StringIds.featureContentSharing));
			addMenuItem(CONTEXT_MENU_DELETE, StringIds.deleteConversation,
					DrawableIds.icDelete);
			boolean isMucEnabled = FeatureFlags.isResourceTrue(StringIds.featureMuc);

			if (contact != null && contact.group && !isMucEnabled) {

				addMenuItem(CONTEXT_MENU_DELETE_MEMBERS,
						StringIds.groupMembers,
						DrawableIds.icGroupMembers);
				addMenuItem(CONTEXT_MENU_LEAVE_GROUP,
						StringIds.leaveGroup, DrawableIds.icDelete);
			}
			if (contact != null
					&& ContactStore.getInstance().getDisplayNameByJid(
							contact.jid) == null && !contact.group) {
				addMenuItem(CONTEXT_MENU_ADD_TO_EXISTING_CONTACT,
						StringIds.addToExistingContact,
						DrawableIds.icAddToContact);
				addMenuItem(CONTEXT_MENU_ADD_CONTACT,
						StringIds.addNewContact, DrawableIds.icAddContact);
			}
		}
	}

	/**
	 * One selected message copies its raw body. Several give one line each, "[time,
	 * day/month/year] sender: body", joined by newlines with no trailing newline. Day and month
	 * are not zero-padded.
	 */
	private void copyMessages() {
		int size = adapter.getItems().size();
		if (size != 0) {
			String text;
			if (size == 1) {
				text = ((Message2) adapter.getItems().get(0)).body;
			} else {
				text = "";
				int i = 0;
				List<Message2> items = adapter.getItems();
				for (Message2 m : items) {
					i++;
					StringBuilder line = new StringBuilder("[");
					Date date = new Date(m.timestamp);
					String timeString = GeneralUtils.formatTime(this, date);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					// Calendar months count from 0, hence the +1.
					String formattedDate = calendar.get(Calendar.DAY_OF_MONTH)
							+ "/"
							+ (calendar.get(Calendar.MONTH) + 1)
							+ "/"
							+ calendar.get(Calendar.YEAR);
					line.append(timeString + ", " + formattedDate).append("] ");
					String source = m.sender;
					// A group sender is resolved by the ContactStore name, then the
					// ContactRecordStore name, then the phone number from the participant's jid.
					if (m.groupMessage) {
						XmppService.getInstance();
						String senderJid = XmppService.toJid(m.participant);
						source = ContactStore.getInstance().getDisplayNameByJid(
								senderJid);
						if (source == null) {
							source = ContactRecordStore.getInstance().getName(
									senderJid);
							if (source == null) {
								XmppService.getInstance();
								source = XmppService.toPhoneNumber(senderJid);
							}
						}
					} else if (source.contains("@")
							&& source.equals(XmppService.getInstance()
									.getUserJid())) {
						source = getString(StringIds.me);
					}
					String entry = line.append(source).append(": ")
							.append(m.body).toString();
					if (i == size) {
						text += entry;
					} else {
						text += entry + "\n";
					}
				}
			}
			FeatureFlags.copyToClipboard(text);
		}
	}

	/**
	 * Leaves selection mode and restores the normal header: avatar, visible status line and
	 * contact name as title. It then rebuilds the menu and refreshes the list through
	 * messageListener.
	 */
	final void clearSelection() {
		adapter.clearSelectedItems();
		selectionMode = false;
		loadContactPhoto(true);
		statusText.setVisibility(View.VISIBLE);
		setTitleText(contact.getDisplayName());
		updateMenuItems();
		messageListener.onMessagesChanged(contact.jid, false);
	}

	/**
	 * The condition reduces to: number-based-contacts flag off and contact not a group. A
	 * last-seen time of 0 leaves the status unchanged. The formatted date of the last-seen time is
	 * compared with today's and with the date 24 hours ago to choose the today, yesterday or
	 * full-date wording; the time follows in each case.
	 */
	final void showLastSeen() {
		boolean isDet9Enabled = FeatureFlags.isResourceTrue(StringIds.featureNumberBasedContacts);
		if (!isDet9Enabled && (!contact.group || isDet9Enabled)) {
			long lastSeenTime = ChatStore.getInstance().getLastSeenTime(contact.jid);
			if (lastSeenTime != 0) {
				Date date = new Date(lastSeenTime);

				final Date now = new Date(System.currentTimeMillis());
				// 86400 × 1000 ms is one day, so this is the same moment yesterday.
				final Date yesterday = new Date(System.currentTimeMillis() - (86400 * 1000L));

				final CharSequence todayStr = GeneralUtils.formatDate(this,
						now, (CharSequence) getString(StringIds.dateFormat));
				final CharSequence yesterdayStr = GeneralUtils
						.formatDate(this, yesterday,
								(CharSequence) getString(StringIds.dateFormat));

				final CharSequence dateString = GeneralUtils.formatDate(this,
						date, (CharSequence) getString(StringIds.dateFormat));

				String timeStr = GeneralUtils.formatTime(this, date);

				String statusStr = "";

				if (dateString.toString().equals(todayStr.toString())) {
					statusStr = getString(StringIds.lastSeenToday) + " " + timeStr;
				} else if (dateString.toString().equals(yesterdayStr.toString())) {
					statusStr = getString(StringIds.lastSeenYesterday) + " " + timeStr;
				} else {
					statusStr = getString(StringIds.lastSeenAt)
							+ " " + dateString + ", " + timeStr;
				}

				setStatusText(statusStr);
			}

		}
	}

	/**
	 * Does nothing when no player exists. playingMessageId is left as it is; updateAudioPlayback
	 * resets it when it later finds the player null.
	 */
	final void releaseAudioPlayer() {
		// Release the audio player
		if (null != audioPlayer) {
			audioPlayer.release();
			audioPlayer = null;
			LinearLayout audioPlayLayout = (LinearLayout) findViewById(ViewIds.audioPlayLayout);
			audioPlayLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Always returns true after setting the flag.
	 */
	static boolean startSelectionMode(XMPPConversationActivity activity) {
		activity.selectionMode = true;
		return true;
	}

	/**
	 * Share is shown only when the content-sharing and share flags are both on, exactly one
	 * message is selected, and it carries a non-location attachment whose file exists. In every
	 * other case it is hidden.
	 */
	static void updateShareMenuItem(XMPPConversationActivity activity) {
		if (FeatureFlags.isResourceTrue(
				StringIds.featureContentSharing)
				&& FeatureFlags.isResourceTrue(StringIds.featureShare)) {
			int size = activity.adapter.getItems().size();

			final MenuItem menuShare = activity.findMenuItem(ViewIds.menuShare);
			if (menuShare != null) {
				menuShare.setVisible(false);

				if (size == 1) {
					Message2 m = (Message2) activity.adapter.getItems().get(0);
					final Message2 m2 = (Message2) activity.adapter.getItems().get(0);
					final AttachmentContent content = m2.getContent();
					if (content != null
							&& content.getType() != ContentType.LOCATION
							&& MediaUtils.fileExists(ContentStore.getInstance()
									.getContentItem(m.id).getFile())) {
						menuShare.setVisible(true);
					}
				}

			}
		} else {
			activity.findMenuItem(ViewIds.menuShare)
					.setVisible(false);
		}

	}

	/**
	 * Copy is hidden as soon as any selected message has an attachment, and shown otherwise,
	 * including for an empty selection.
	 */
	static void updateCopyMenuItem(XMPPConversationActivity activity) {
		MenuItem menuCopy = activity.findMenuItem(ViewIds.menuCopy);
		if (menuCopy != null) {
			menuCopy.setVisible(true);
			List<Message2> items = activity.adapter.getItems();
			for (Message2 m : items) {
				if (m.hasAttachment) {
					menuCopy.setVisible(false);
					return;
				}
			}
		}
	}

	static void clearContactPhoto(XMPPConversationActivity activity) {
		activity.loadContactPhoto(false);
	}

	/**
	 * Cancelling first restarts the countdown, so the RefreshTimerTask runs once, 2000 ms after
	 * the latest call.
	 */
	static void scheduleHideTimer(XMPPConversationActivity activity) {
		activity.cancelHideTimer();
		if (activity.hideTimer == null) {
			activity.hideTimer = new Timer();
			activity.hideTimer.schedule(new RefreshTimerTask(activity), 2000L);
		}
	}

	/**
	 * Central binding step for the jid. It marks the jid active, looks up the roster contact and,
	 * with the number-based-contacts flag on, replaces a name that is only the formatted number
	 * with a ContactStore name. It then builds the header and, when scroll is true, a fresh
	 * adapter over the stored history. Inputs and buttons follow the feature flags. Non-groups
	 * also get the async contact load and last-seen text, and last of all the audio bar is synced
	 * with any surviving player.
	 */
	protected final void loadConversation(String activeJid, boolean scroll) {
		XmppService.getInstance();
		ChatStore.getInstance().setActiveJid(activeJid);
		contact = XmppService.getInstance().getRoster()
				.getContact(activeJid);
		boolean isDet9Enabled = FeatureFlags.isResourceTrue(StringIds.featureNumberBasedContacts);

		if (contact != null && isDet9Enabled) {
			String displayNumByUid = CallLauncher.formatNumber(
					contact.getDisplayName());
			XmppService.getInstance();
			String displayNameByNum = CallLauncher.formatNumber(
					XmppService.toPhoneNumber(contact.jid));
			// Equal formatted strings mean the display name is just the number; a different,
			// non-null ContactStore name is then saved in ChatStore and the roster and used here.
			if (displayNumByUid.equals(displayNameByNum)) {
				ContactStore cstore = ContactStore.getInstance();
				ContactInfo cinfo = cstore.getContactByJid(contact.jid);
				if (cinfo != null) {
					String name = cinfo.name;
					if (name != null && !name.equals(displayNameByNum)) {
						ChatStore cs = ChatStore.getInstance();
						cs.updateName(contact.jid, name);
						contact.displayName = name;
						XmppService.getInstance().getRoster()
								.refreshContact(contact.jid);
					}
				}
			}
		}

		// The custom header must exist before the title and status views are looked up in it.
		conversationHeader = setCustomActionBar(LayoutIds.conversationHeader, 3);

		// The jid serves as both arguments, so a contact missing from the roster still has a
		// displayable name.
		if (null == contact) {

			contact = new Contact(activeJid, activeJid);
		}

		titleText = ((TextView) conversationHeader.findViewById(ViewIds.headerTitle));

		titleText.setText(contact.getDisplayName());
		// Cleared in onPause and onDestroy and set again in onResume.
		ActiveChat.jid = contact.jid;

		XmppService.getInstance().getRoster()
				.setHasNewMessages(contact.jid, false);

		statusText = ((TextView) conversationHeader
				.findViewById(ViewIds.headerStatus));
		updateStatus(false);

		conversationHeader.setOnClickListener(new ConversationClickListener(
				this));

		messageList = (ListView) findViewById(ViewIds.messageList);

		if (scroll) {
			XmppService.getInstance();
			history = ConversationStore.getInstance().getMessages(
					contact.jid);

			// The old adapter's photo and audio loaders are stopped before it is replaced.
			if (adapter != null) {
				adapter.getPhotoLoader().stop();
				adapter.getAudioLoader().stop();
			}

			adapter = new MessageAdapter(this, history,
					new SelectionListener(this));

			messageList.setAdapter(adapter);
			// Moves to the last, newest position; with an empty history this is -1.
			messageList.setSelection(adapter.getCount() - 1);
		}

		messageInput = (EditText) findViewById(ViewIds.messageInput);
		messageInput.addTextChangedListener(new MessageTextWatcher(this));
		messageInput.setOnClickListener(new MessageInputClickListener(this));

		sendButton = ((Button) findViewById(ViewIds.sendButton));
		sendButton.setOnClickListener(new SendClickListener(this));

		attachButton = ((ImageView) findViewById(ViewIds.attachButton));
		attachButton.setOnClickListener(new AttachClickListener(this));

		recordingTimerText = (TextView) findViewById(ViewIds.recordingTimer);
		stopButton = (ImageView) findViewById(ViewIds.stopButton);
		stopButton.setVisibility(View.GONE);
		stopButton.setOnClickListener(new StopClickListener(this));

		recordButton = ((ImageView) findViewById(ViewIds.recordButton));
		recordButton.setOnClickListener(new RecordClickListener(this));

		boolean isDetc3_4Enabled = FeatureFlags.isResourceTrue(StringIds.featureSendImage);
		boolean isDetc3_3Enabled = FeatureFlags.isResourceTrue(StringIds.featureContentSharing);

		// With both image and content-sharing flags on, attach replaces send and record follows
		// the voice flag. Otherwise only send shows, clickable only when the input holds non-blank
		// text.
		if (isDetc3_3Enabled && isDetc3_4Enabled) {
			attachButton.setClickable(true);

			if (FeatureFlags.isResourceTrue(StringIds.featureVoiceMessages)) {
				setButtonVisibility(View.GONE, View.VISIBLE,
						View.VISIBLE);
			} else {
				setButtonVisibility(View.GONE, View.VISIBLE, View.GONE);
			}
		} else {
			setButtonVisibility(View.VISIBLE, View.GONE, View.GONE);
			sendButton.setClickable(!messageInput.getText().toString().trim()
					.equals(""));
		}

		loadContactPhoto(true);

		if (!contact.group) {
			new LoadContactTask(this).execute(new Void[0]);
			XmppService.getInstance();
			showLastSeen();
		}

		// A player kept from earlier keeps its bar, bound to the message it was playing; otherwise
		// the bar is hidden.
		if (null != audioPlayer) {
			updateAudioPlayback(ConversationStore.getInstance().getMessage(
					audioPlayer.getMessageId()), true);
		} else {
			updateAudioPlayback(null, false);
		}
	}

	/**
	 * A null data intent finishes the activity only when no conversation is loaded, as when the
	 * first picker is cancelled. Code 222 with muc_arr updates group members when the MUC flag is
	 * off; code 222 without it opens the picked jid, and an empty jid finishes. Code 333 forwards
	 * the selection, 1117 shares a location, and any other code finishes.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		if (data != null) {
			if (arg0 == 222) {
				String[] mucArr = data.getStringArrayExtra("muc_arr");
				if (mucArr != null) {
					boolean isMucEnabled = FeatureFlags.isResourceTrue(StringIds.featureMuc);
					List<String> mucList = new ArrayList<String>();
					if (mucArr != null) {
						for (String selectedContact : mucArr) {
							mucList.add(selectedContact);
						}
					}
					if (!isMucEnabled) {
						XmppService xmppService = XmppService.getInstance();
						boolean success = xmppService.setGroupMembers(contact.jid,
								mucList);
						if (!success) {
							DialogHelper.show(
									XMPPConversationActivity.this,
									getString(StringIds.actionFailed));
						}
					}
				} else {
					String activeJid = data
							.getStringExtra(BasePicoActivity.jidExtra);

					if (activeJid == null || activeJid.equals("")) {
						finish();
					} else {
						boolean smsOpened = openSmsIfAvailable(activeJid);
						if (!smsOpened) {
							// When the original intent carried NOTIFICATION_MESSAGE, the
							// conversation loads and XmppAttachingActivity starts with the
							// original extras plus the picked jid.
							if (getIntent().getStringExtra(
									"NOTIFICATION_MESSAGE") != null) {
								loadConversation(activeJid, true);
								Intent intent = new Intent(this,
										XmppAttachingActivity.class);
								intent.putExtras(getIntent());
								intent.putExtra(BasePicoActivity.jidExtra,
										activeJid);
								startActivity(intent);
							} else {
								loadConversation(activeJid, true);
							}
						}
					}
				}
			} else {
				if (arg0 == 333) {
					String activeJid = data
							.getStringExtra(BasePicoActivity.jidExtra);
					if (activeJid != null && !activeJid.equals("")) {
						// The copy is taken first because clearSelection empties the adapter's
						// list; SyncTask then forwards the copy to the target on a new thread.
						List<Message2> original = adapter.getItems();
						List<Message2> copy = new ArrayList<Message2>();
						for (Message2 m : original) {
							copy.add(m);
						}

						clearSelection();
						loadConversation(activeJid, true);
						this.updateMenuItems();

						Thread t = new Thread(new SyncTask(this, activeJid,
								copy));
						t.start();
					}
				} else if (arg0 == 1117) {
					Uri u = data.getParcelableExtra("bitmapUri");
					// Missing coordinates default to 0.
					double lat = data.getDoubleExtra("lat", 0);
					double lon = data.getDoubleExtra("lon", 0);
					MediaUtils.shareLocation(this, u, lat, lon, contact.jid);
				} else {
					finish();
				}
			}
		} else {
			if (contact == null) {
				finish();
			}
		}
	}

	/**
	 * While a contact sync is running, the activity shows a notice and finishes before registering
	 * any listener or receiver. Otherwise all listeners are registered before handleIntent loads
	 * the conversation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ContactSyncer.syncInProgress) {
			DialogHelper.show(XMPPConversationActivity.this,
					getString(StringIds.contactsSyncInProgress));
			finish();
		} else {
			if (locationReceiver == null) {
				locationReceiver = new LocationBroadcastReceiver(this);
				IntentFilter intentFilter = new IntentFilter(
						"android.intent.action.mvlocation");
				registerReceiver(locationReceiver, intentFilter);
			}
			XmppService.getInstance().getMessageStore()
					.addMessageListener(messageListener);
			XmppService.getInstance().getRoster()
					.addListener(conversationListener);
			ContentManager.addShareListener(shareListener);
			sDirty = false;
			MediaUtils.computeThumbHeight(this);
			handleIntent(getIntent());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Undoes onCreate's registrations and stops both timers. The adapter is released and nulled.
	 */
	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.release();
		}
		adapter = null;
		releaseAudioPlayer();
		if (ActiveChat.jid != null && ActiveChat.jid.equals(contact.jid)) {
			ActiveChat.jid = null;
		}
		XmppService.getInstance().getMessageStore()
				.removeMessageListener(messageListener);
		XmppService.getInstance().getRoster()
				.removeListener(conversationListener);
		ContentManager.removeShareListener(shareListener);
		cancelHideTimer();
		cancelRecordTimer();
		if (locationReceiver != null) {
			unregisterReceiver(locationReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Back with a selection only clears the selection; otherwise the default back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !adapter.getItems().isEmpty()) {
			clearSelection();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The activity finishes on devices where isSpecialDevice returns true; other devices
		// reprocess the intent and rebuild the menu.
		if (BasePicoActivity.isSpecialDevice()) {
			LogUtils.logDebug("aaa", "no menu!!!!!");
			finish();
		} else {
			handleIntent(intent);
			updateMenuItems();
		}
	}

	/**
	 * Home with a selection only clears it. Otherwise the switch handles the ids added in code,
	 * the if-chain handles the resource menu ids, and the item is always passed on to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home
				&& !adapter.getItems().isEmpty()) {
			clearSelection();
			return true;
		} else {
			int id = item.getItemId();
			switch (id) {
			// Deletes every message in this conversation, then clears the selection so the menu
			// and list refresh.
			case CONTEXT_MENU_DELETE:
				XmppService.getInstance().getMessageStore()
						.deleteConversation(contact.jid, false);
				clearSelection();
				break;

			// The current members go in muc_arr; the picker's answer comes back under code 222 to
			// the muc_arr branch of onActivityResult.
			case CONTEXT_MENU_DELETE_MEMBERS: {

				Intent intent = new Intent(XMPPConversationActivity.this,
						XmppSearchContactsListActivity.class);
				intent.putExtra("muc", true);
				intent.putExtra("muc_remove", true);
				intent.putExtra("WITH_GROUPS", false);

				List<String> groupMembers = null;
				MucMemberTable mucTable = MucMemberTable.getInstance();
				groupMembers = mucTable.getMembers(contact.jid);
				intent.putExtra("muc_arr", (String[]) groupMembers
						.toArray(new String[groupMembers.size()]));
				startActivityForResult(intent, 222);
				break;
			}

			case CONTEXT_MENU_LEAVE_GROUP: {

				// Only the owner can leave: members are removed, the group leaves the roster and
				// the screen closes. Others get a failure notice.
				boolean isOwner = XmppService.getInstance().isOwner(
						contact.jid);
				if (isOwner) {
					MucMemberTable mucTable = MucMemberTable.getInstance();
					mucTable.removeMembers(contact.jid);
					XmppService.getInstance().getRoster()
							.removeContact(contact.jid);
					finish();
				} else {
					DialogHelper.show(XMPPConversationActivity.this,
							getString(StringIds.actionFailed));

				}
				break;
			}

			// Opens AddContactActivity with the jid's number and IS_ADD true, and finishes this
			// screen.
			case CONTEXT_MENU_ADD_CONTACT: {
				Intent i = new Intent(XMPPConversationActivity.this,
						AddContactActivity.class);
				XmppService.getInstance();
				String input = XmppService.toPhoneNumber(contact.jid);
				i.putExtra("NUMBER", input);
				i.putExtra("IS_ADD", true);
				startActivity(i);
				this.finish();
				break;
			}

			// Social contacts take the number stored in ContactRecordStore; others take it from
			// the jid. IS_ADD is false.
			case CONTEXT_MENU_ADD_TO_EXISTING_CONTACT: {
				Intent i2 = new Intent(XMPPConversationActivity.this,
						AddContactActivity.class);
				String input;
				NativeContactChecker.getInstance();
				if (NativeContactChecker.isSocialContact(contact)) {
					input = ContactRecordStore.getInstance().getNumber(
							contact.jid);
				} else {
					XmppService.getInstance();
					input = XmppService.toPhoneNumber(contact.jid);
				}
				i2.putExtra("NUMBER", input);
				i2.putExtra("IS_ADD", false);
				startActivity(i2);
				this.finish();

				break;
			}
			}
			if (item.getItemId() == ViewIds.menuDelete) {
				XmppService.getInstance().getMessageStore()
						.deleteMessages(contact.jid, adapter.getItems());
				clearSelection();

			} else if (item.getItemId() == ViewIds.menuCopy) {
				copyMessages();
				DialogHelper.show(XMPPConversationActivity.this,
						getString(StringIds.messagesCopied));
				clearSelection();
			} else if (item.getItemId() == ViewIds.menuForward) {
				// The current jid goes in muc_arr; the chosen target returns under code 333.
				Intent intent2 = new Intent(XMPPConversationActivity.this,
						XmppSearchContactsListActivity.class);
				intent2.putExtra("TRANSFER", true);
				intent2.putExtra("WITH_GROUPS", true);
				intent2.putExtra("muc_remove", true);
				intent2.putExtra("muc_arr", new String[] { contact.jid });
				startActivityForResult(intent2, 333);
			} else if (item.getItemId() == ViewIds.menuShare) {
				// Uses the first selected message; updateShareMenuItem shows Share only for a
				// single selection.
				Message2 m2 = (Message2) adapter.getItems().get(0);
				ContentStore cstore = ContentStore.getInstance();
				ContentItem ci = cstore.getContentItem(m2.id);
				final ContentType type = m2.getContent().getType();
				MediaUtils.shareWith(this, ci.getFile(), type);
			} else if (item.getItemId() == ViewIds.menuCall) {
				// The number comes from ContactRecordStore for social contacts, otherwise from the
				// profile phone number, otherwise from the jid.
				String input = null;
				NativeContactChecker.getInstance();
				if (NativeContactChecker.isSocialContact(contact)) {
					input = ContactRecordStore.getInstance().getNumber(
							contact.jid);
				} else {
					if (contact.profile.phoneNumber != null) {
						input = contact.profile.phoneNumber;
					} else {
						XmppService.getInstance();
						input = XmppService.toPhoneNumber(contact.jid);
					}
				}

				FeatureFlags.placeCall(this,
						input);

			} else if (item.getItemId() == ViewIds.menuAttach) {
				PopupMenu popup = new PopupMenu(XMPPConversationActivity.this,
						conversationHeader);
				popup.setOnMenuItemClickListener(new MenuItemListener(this));
				popup.inflate(MenuIds.attachOptions);
				popup.show();

				// Items are hidden by position, so the attachOptions menu must list image, video,
				// location, audio and contact at positions 0 to 4 in that order.
				if (!FeatureFlags.isResourceTrue(StringIds.featureSendImage)) {
					popup.getMenu().getItem(0).setVisible(false);
				}

				if (!FeatureFlags.isResourceTrue(StringIds.featureSendVideo)) {
					popup.getMenu().getItem(1).setVisible(false);
				}

				if (!FeatureFlags.isResourceTrue(StringIds.featureSendLocation)) {
					popup.getMenu().getItem(2).setVisible(false);
				}

				if (!FeatureFlags.isResourceTrue(StringIds.featureSendAudio)) {
					popup.getMenu().getItem(3).setVisible(false);
				}

				if (!FeatureFlags.isResourceTrue(StringIds.featureSendContact)) {
					popup.getMenu().getItem(4).setVisible(false);
				}
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Stops playback, clears the active chat and pauses both loaders while the screen is hidden.
	 */
	@Override
	public void onPause() {
		releaseAudioPlayer();
		ActiveChat.jid = null;
		if (adapter != null) {
			adapter.getPhotoLoader().pause();
			adapter.getAudioLoader().pause();
		}
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		updateMenuItems();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		// Runs only after a conversation is loaded. ResumeTask runs on a new thread, and the jid
		// becomes active again in ActiveChat and ChatStore.
		if (contact != null) {
			Thread t = new Thread(new ResumeTask(this));
			t.start();
			ActiveChat.jid = contact.jid;
			XmppService.getInstance();
			String activeJid = contact.jid;
			ChatStore.getInstance().setActiveJid(activeJid);
		}
		if (adapter != null) {
			adapter.getPhotoLoader().resume();
			adapter.getAudioLoader().resume();
		}
		super.onResume();
	}
}
