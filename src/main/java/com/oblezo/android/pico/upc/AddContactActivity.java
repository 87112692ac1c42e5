/*
 * Lets the user create a native address-book contact or edit an existing one, including its
 * phones, emails, addresses and photo. onCreate reads the "IS_ADD" extra. When editing, it either
 * uses the "CONTACT_ID" extra or starts a contact picker and continues in onActivityResult. When
 * adding, it shows a chooser listing a contact entry, the SIM slots on non-tablets, and cancel.
 * refreshStatusIcon loads the record through ContactReader, fills the text fields and rebuilds the
 * phone, email and address rows. The listeners on each row hold the shared record list and its
 * entry. Photo results come back through onActivityResult and end as JPEG bytes in photoBytes, and
 * saving runs on its own thread while the screen closes.
 */
package com.oblezo.android.pico.upc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblezo.android.nativecontacts.AddressEntry;
import com.oblezo.android.nativecontacts.ContactReader;
import com.oblezo.android.nativecontacts.ContactRecord;
import com.oblezo.android.nativecontacts.EmailEntry;
import com.oblezo.android.nativecontacts.NativePhone;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.ContactListActivity;
import com.oblezo.android.pico.ContactAction;
import com.oblezo.android.pico.ContactSource;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contentsharing.ContentType;
import com.oblezo.android.pico.contentsharing.MediaUtils;
import com.oblezo.log.LogUtils;
import com.oblezo.log.device.DeviceInfo;
import com.oblezo.log.image.DialogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddContactActivity extends BasePicoActivity {
	TextView nameView;
	/**
	 * Copied from the "IS_ADD" extra, which defaults to true; when false, refreshStatusIcon closes
	 * the screen unless a stored contact with a lookup key was read.
	 */
	boolean isNewContact;
	ImageView photoView;
	/**
	 * JPEG bytes at quality 100 of the most recently chosen or cropped photo; removePhoto sets it
	 * back to null.
	 */
	byte[] photoBytes;
	/**
	 * Passed as both width and height to DialogHelper.resize, so a stored photo is shown scaled to
	 * 300 by 300.
	 */
	final int imageSize = 300;	// Size of thumbnail images
	/**
	 * Parsed with Long.valueOf in refreshStatusIcon; an empty or non-numeric value leaves the id
	 * at -1, so no stored contact is read.
	 */
	private String contactIdText = "";	// ID used by Android

	/**
	 * Gallery picks and camera captures share request code 117, so onActivityResult tells them
	 * apart only by whether the result carries a URI or an inline bitmap.
	 */
	private static final int CAMERAL_REQ_CODE = 117;
	private static final int CAMERAL_CROP_CODE = 118;

	/**
	 * Request code for the contact picker; a cancelled pick or a returned id of -1 closes this
	 * screen.
	 */
	private static final int SEL_REQ_CODE = 233;
	/**
	 * Set by createCropIntent; the crop result is read back from cropUri when no inline bitmap is
	 * returned.
	 */
	private File cropFile;
	private Uri cropUri;

	/**
	 * Taken from the "NUMBER" extra in refreshStatusIcon and may be null when no number was
	 * passed.
	 */
	private String phoneNumber = "";
	ContactRecord contact = null;
	/**
	 * When true, refreshStatusIcon hides the title icon, the add-email and add-address layouts,
	 * the last-name field and the photo layout, and addPhoneRows hides each phone row's action
	 * button.
	 */
	boolean readOnly = false;

	/**
	 * Final, so it is fixed in the constructor; simHelper is only created and called when this is
	 * true.
	 */
	final boolean useSimHelper;

	SimSlotHelper simHelper;

	public AddContactActivity() {
		// Evaluated at construction, before onCreate, so the SIM-slot choice is already known when
		// the chooser dialog is built.
		useSimHelper = DeviceInfo.isTablet() ? false : true;
	}

	/**
	 * Builds the whole form from contactIdText and the intent extras; it must run after
	 * setContentView, because every view is found by id and nameView is set in onCreate.
	 */
	final void refreshStatusIcon() {
		EditText name = (EditText) findViewById(ViewIds.editFirstName);
		EditText sureName = (EditText) findViewById(ViewIds.editLastName);
		EditText company = (EditText) findViewById(ViewIds.editCompany);
		EditText notes = (EditText) findViewById(ViewIds.editNotes);

		photoView = (ImageView) findViewById(ViewIds.contactPhoto);
		LinearLayout imageLayout = (LinearLayout) findViewById(ViewIds.photoLayout);
		Button saveButton = (Button) findViewById(ViewIds.saveButton);
		Button cancel = (Button) findViewById(ViewIds.cancelButton);

		// The "CAMARA" extra defaults to true; together with readOnly it decides whether the photo
		// layout is shown.
		boolean cameralAllowed = this.getIntent().getBooleanExtra("CAMARA", true);
		phoneNumber = this.getIntent().getStringExtra("NUMBER");

		// Set up title bar icon
		final ImageView photo = (ImageView) findViewById(ViewIds.titleIcon);

		photo.setOnClickListener(new PhoneButtonClickListener(this));

		if (readOnly) {
			photo.setVisibility(View.GONE);
			LinearLayout addelation = (LinearLayout) findViewById(ViewIds.emailAddLayout);
			addelation.setVisibility(View.GONE);
			LinearLayout addraddelation = (LinearLayout) findViewById(ViewIds.addressAddLayout);
			addraddelation.setVisibility(View.GONE);
		}

		((ImageView) findViewById(ViewIds.addEmailButton)).setOnClickListener(new AddEmailClickListener(this));
		((ImageView) findViewById(ViewIds.addAddressButton)).setOnClickListener(new AddTypeClickListener(this));
		cancel.setOnClickListener(new CancelClickListener(this));
		
		
		// Load the existing contact, if an id was given
		long cid = -1;
		try {
			cid = Long.valueOf(contactIdText);
		} catch (Throwable tr) {
		}
		if (cid != -1) {
			contact = ContactReader.read(cid);
		}

		// Editing needs a contact that was found and has a lookup key; otherwise the screen closes
		// before any listener reads the missing record.
		if (isNewContact == false && (contact == null || contact.getLookupKey() == null)) {
			finish();
			return;
		}
		// A new contact gets a blank record whose id and raw contact id are -1, so the row
		// builders always have lists to work on.
		if(contact == null)
		{
			contact = new ContactRecord();
			contact.setId(-1);
			contact.setNames("", null);
			contact.setRawContactId(-1L);
		}
		Iterator iterator = contact.getAddresses().iterator();
		while(iterator.hasNext())
		{
			LogUtils.logDebug("aaa", "address: " + iterator.next());
		}
		
		LogUtils.logDebug("AddContactActivity", "native contact id " + contact.getId());
		LogUtils.logDebug("AddContactActivity", "native contact raw id " + contact.getRawContactId());
		
		saveButton.setOnClickListener(new SaveClickListener(this, name, sureName, company, notes));

		photoView.setOnClickListener(new PhotoSelectClickListener(this));

		if (cameralAllowed && !readOnly) {
			imageLayout.setVisibility(View.VISIBLE);
		} else {
			imageLayout.setVisibility(View.GONE);
		}

		if (readOnly) {
			sureName.setVisibility(View.GONE);
		}

		if (contact != null) {
			name.setText(contact.getFirstName());

			sureName.setText(contact.getLastName());

			company.setText(contact.getCompany());

			notes.setText(contact.getNotes());
		}
		// Phone info
		if (contact.getPhones() == null) {
			contact.setPhones(new ArrayList<NativePhone>());
		}
		// A passed number, or any new contact, puts a phone with type code 1 at the top of the
		// list. For example, adding without a number gives one empty phone row.
		if (((phoneNumber != null) && (!phoneNumber.equals(""))) || isNewContact) {
			LogUtils.logDebug("AddContactActivity", "Initgui adding new phone row");
			NativePhone ph = new NativePhone(1, phoneNumber);
			contact.getPhones().add(0, ph);
		}
		// Row building runs after the phone entry is inserted, so the prefilled number appears as
		// the first row.
		addPhoneRows(contact.getPhones());

		// Email info
		addEmailRows(contact.getEmails());

		// address info
		addAddressRows(contact.getAddresses());
		
		if (contact != null) {
			// simHelper is null when useSimHelper is false, so this guard is required.
			if (useSimHelper == true)
				simHelper.setContact(contact.getName(), contact.getNickname());

			// A stored photo is shown only when it is longer than one byte; otherwise the view
			// keeps its layout default.
			if (contact.getPhoto() != null && contact.getPhoto().length > 1) {

				BitmapDrawable photo2 = DialogHelper.resize(contact.getPhoto(), imageSize, imageSize);
				showContactImage(photoView, photo2);
			}
		}

		if (contact != null && contact.getName() != null) {
			nameView.setText(contact.getName());
		} else {
			nameView.setText(getString(StringIds.contactLabel));
		}
	}

	/**
	 * Draws the photo as the view background, converting it to a bitmap and rounding its corners
	 * when the roundContactPhoto resource flag is true.
	 */
	final void showContactImage(ImageView photo, Drawable contactImage2) {
		LogUtils.logDebug("AddContactActivity", "showContactImage");
		if (FeatureFlags.isResourceTrue(StringIds.roundContactPhoto)) {
			Bitmap bitmap = DialogHelper.drawableToBitmap(contactImage2);
			photo.setBackgroundDrawable(DialogHelper.roundCorners(this, bitmap));

		} else {
			photo.setBackgroundDrawable(contactImage2);
		}
	}

	/**
	 * Lets the user pick the type of an address row
	 */
	static void showAddressTypeDialog(AddContactActivity activity, Button typeButton, int index) {
		// Offers the platform's postal address type names; TypeChoiceDialogListener gets the row
		// index, the button and the same array so it can map the chosen position.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(StringIds.contactLabel));
		String[] types = AppContext.getContext().getResources()
				.getStringArray(android.R.array.postalAddressTypes);
		builder.setItems(types, new TypeChoiceDialogListener(activity, index, typeButton, types));
		builder.create().show();
	}

	/**
	 * Saves the contact in the background and closes the screen
	 */
	static void saveContactAndFinish(AddContactActivity activity, ContactRecord record) {
		// The save runs on a new thread while the image view is cleaned up and the screen finishes
		// without waiting, so the save outlives the activity.
		// ContactDetailsActivity.finishRequested is set to true before finish.
		new Thread(new SaveContactRunnable(activity, record)).start();
		DialogHelper.cleanUpImageView(activity, activity.photoView);
		ContactDetailsActivity.finishRequested = true;
		activity.finish();
	}

	/**
	 * Rebuilds the address rows
	 */

	final void addAddressRows(final List<AddressEntry> mAddressList) {

		// Clears the panel first, so each call redraws the rows instead of appending. Entries
		// flagged deleted are skipped but stay in the list, so the list index i and the visible
		// row order can differ.
		final LinearLayout entryPanel = (LinearLayout) findViewById(ViewIds.addressPanel);
		entryPanel.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < mAddressList.size(); i++) {
			final AddressEntry entry = mAddressList.get(i);
			if (entry.deleted == true)
				continue;
			View row = inflater.inflate(LayoutIds2.entryRow, null);

			final Button typeButton = (Button) row.findViewById(ViewIds.entryTypeButton);
			String nameLabel = entry.getTypeLabel();
			typeButton.setText(nameLabel);

			// The listeners receive the live list and entry, so type changes, edits and removals
			// go straight into the contact record.
			typeButton.setOnClickListener(new AddressButtonClickListener(this, typeButton, mAddressList, entry));
			final EditText addressEdit = (EditText) row.findViewById(ViewIds.entryValueEdit);

			final ImageButton confirm = (ImageButton) row.findViewById(ViewIds.entryActionButton);

			addressEdit.setText(entry.getAddress());
			addressEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

			// The watcher is added after setText, so filling in the stored address does not
			// trigger it.
			addressEdit.addTextChangedListener(new AddressTextWatcher(this, entry));

			if (i == mAddressList.size()) {

				addressEdit.requestFocus();
			} else {
				addressEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
			}

			confirm.setOnClickListener(new AddressRemoveClickListener(this, entry, mAddressList));
			confirm.setVisibility(View.VISIBLE);

			entryPanel.addView(row);
		}

	}

	/**
	 * Lets the user pick the type of an email row
	 */
	static void showEmailTypeDialog(AddContactActivity activity, Button typeButton, int index) {
		// Same pattern as the address dialog, using the platform's email type names and
		// EmailChoiceDialogListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(StringIds.contactLabel));
		String[] types = AppContext.getContext().getResources()
				.getStringArray(android.R.array.emailAddressTypes);
		builder.setItems(types, new EmailChoiceDialogListener(activity, index, typeButton, types));
		builder.create().show();
	}

	final void addEmailRows(final List<EmailEntry> emailList) {

		// Mirrors addAddressRows for email entries: it clears the panel, skips deleted entries and
		// uses an email input type; the action button is always visible, even when readOnly is
		// set.
		final LinearLayout mediaPanel = (LinearLayout) findViewById(ViewIds.emailPanel);
		mediaPanel.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < emailList.size(); i++) {
			final EmailEntry entry = emailList.get(i);
			if (entry.deleted == true)
				continue;
			View row = inflater.inflate(LayoutIds2.entryRow, null);

			final Button typeButton = (Button) row.findViewById(ViewIds.entryTypeButton);
			String nameLabel = entry.getTypeLabel();
			typeButton.setText(nameLabel);

			typeButton.setOnClickListener(new EntrySelectClickListener(this, typeButton, emailList, entry));
			final EditText addressEdit = (EditText) row.findViewById(ViewIds.entryValueEdit);

			final ImageButton confirm = (ImageButton) row.findViewById(ViewIds.entryActionButton);

			addressEdit.setText(entry.getEmail());
			addressEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			addressEdit.addTextChangedListener(new EmailTextWatcher(this, entry));

			if (i == emailList.size()) {

				addressEdit.requestFocus();
			} else {
				addressEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
			}

			confirm.setOnClickListener(new EntryConfirmClickListener(this, entry, emailList));
			confirm.setVisibility(View.VISIBLE);

			mediaPanel.addView(row);
		}

	}

	/**
	 * Copies the whole stream in 1024-byte chunks. A 2500-byte image reads 1024, 1024 and 452
	 * bytes and then -1. It returns null if the URI cannot be opened or a read fails, and the
	 * finally block closes the stream in every case.
	 */
	final byte[] readUriBytes(Uri uri) {
		InputStream fs = null;
		try {
			fs = this.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream byteos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int nReadNum = 0;
			while ((nReadNum = fs.read(buffer)) != -1) {
				byteos.write(buffer, 0, nReadNum);
			}
			return byteos.toByteArray();
		} catch (FileNotFoundException e) {
			// falls through to return null
		} catch (IOException e) {
			// falls through to return null
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		return null;

	}

	/**
	 * Lets the user pick the type of a phone row
	 */
	static void showPhoneTypeDialog(AddContactActivity activity, Button typeButton, int index) {
		// Offers the platform's phone type names; FieldChoiceDialogListener maps the chosen
		// position onto the phone at index.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(StringIds.contactLabel));
		String[] types = AppContext.getContext().getResources()
				.getStringArray(android.R.array.phoneTypes);
		builder.setItems(types, new FieldChoiceDialogListener(activity, index, typeButton, types));
		builder.create().show();
	}

	/**
	 * Rebuilds the phone number rows
	 */
	final void addPhoneRows(final List<NativePhone> phoneList) {

		// Rebuilds phone rows from scratch like the other row builders, but uses a phone keypad
		// and hides the action button when readOnly is set.
		final LinearLayout phonePanel = (LinearLayout) findViewById(ViewIds.phonePanel);
		phonePanel.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < phoneList.size(); i++) {
			final NativePhone phone = phoneList.get(i);
			if (phone.deleted == true)
				continue;
			// Unlike the email and address rows, phone rows resolve their layout id through
			// BasePicoActivity.adaptLayout.
			LinearLayout row = (LinearLayout) inflater.inflate(BasePicoActivity.adaptLayout(LayoutIds2.entryRow), null);

			final Button typeButton = (Button) row.findViewById(ViewIds.entryTypeButton);
			String typeLabel = phone.getTypeLabel();
			typeButton.setText(typeLabel);

			typeButton.setOnClickListener(new FieldSelectClickListener(this, typeButton, phoneList, phone));
			final EditText phoneEdit = (EditText) row.findViewById(ViewIds.entryValueEdit);

			final ImageButton confirm = (ImageButton) row.findViewById(ViewIds.entryActionButton);

			phoneEdit.setText(phone.getNumber());
			phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);

			phoneEdit.addTextChangedListener(new PhoneTextWatcher(this, phone));

			if (i == phoneList.size()) {

				phoneEdit.requestFocus();
			} else {
				phoneEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			}

			confirm.setOnClickListener(new FieldConfirmClickListener(this, phone, phoneList));
			if (readOnly)
				confirm.setVisibility(View.GONE);
			else
				confirm.setVisibility(View.VISIBLE);

			phonePanel.addView(row);
		}

	}

	/**
	 * Asks where the contact photo should come from
	 */
	static void showPhotoSourceDialog(AddContactActivity activity) {
		// The list order is camera first and gallery second; PhotoChoiceDialogListener receives
		// the position picked.
		CharSequence[] items = {activity.getString(StringIds.photoFromCamera), activity.getString(StringIds.photoFromGallery)};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(StringIds.choosePhotoTitle));
		builder.setIcon(android.R.drawable.ic_media_play);
		builder.setItems(items, new PhotoChoiceDialogListener(activity));
		builder.create().show();
	}

	static void pickImageFromGallery(AddContactActivity activity) {
		// Uses the standard pick action on external images, so the result normally carries a
		// content URI in getData.
		activity.startActivityForResult(new Intent("android.intent.action.PICK",
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CAMERAL_REQ_CODE);
	}

	static void captureImage(AddContactActivity activity) {
		// No output location is given, so a camera app usually returns only a small bitmap in the
		// "data" extra.
		activity.startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), CAMERAL_REQ_CODE);
	}

	/**
	 * The photo is left out of the save; the contact's photoRemoved has it removed from the address book.
	 */
	static void removePhoto(AddContactActivity activity) {
		activity.photoBytes = null;
	}

	/**
	 * Deletes and recreates the crop file, registers it through MediaUtils, and asks the platform
	 * crop action for a 1:1, 300 by 300 result. With return-data false, the result is written to
	 * cropUri instead of being returned inline. The method returns null if the file cannot be
	 * created.
	 */
	public final Intent createCropIntent(Uri uri) {

		final Intent intent;
		try {
			cropFile = new File(MediaUtils.getFolderPath(this, ContentType.CROP2));
			if (cropFile.exists()) {
				cropFile.delete();
			}
			cropFile.createNewFile();
			cropUri = MediaUtils.getOrInsertImageUri(this, cropFile);
			intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
			return intent;
		} catch (IOException e) {
			// falls through to return null
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null result ends the contact picker by closing the screen, while a cancelled photo
		// request leaves the form as it is.
		if (data == null) {

			if (requestCode == SEL_REQ_CODE) {
				finish();
			}
			return;
		}
		// Display the selected image
		if (requestCode == CAMERAL_CROP_CODE) {
			Bitmap selectedImage = (Bitmap) data.getParcelableExtra("data");
			if (selectedImage != null) {
				BitmapDrawable drawable = new BitmapDrawable(AppContext.getContext().getResources(), selectedImage);
				showContactImage(photoView, drawable);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				photoBytes = baos.toByteArray();
			} else if (cropUri != null) {
				byte[] cropBytes = readUriBytes(cropUri);
				Bitmap bitmap = cropBytes == null ? null : BitmapFactory.decodeByteArray(cropBytes, 0, cropBytes.length);
				if (bitmap != null) {
					BitmapDrawable drawable = new BitmapDrawable(AppContext.getContext().getResources(), bitmap);
					showContactImage(photoView, drawable);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					photoBytes = baos.toByteArray();
				}
			}
		}
		if (requestCode == CAMERAL_REQ_CODE) {
			// A gallery pick returns a URI that LoadImageTask loads in the background; a camera
			// capture without a URI falls back to the inline "data" bitmap.
			Uri uri = data.getData();
			if (uri != null) {
				new LoadImageTask(this, uri).execute();
			} else {
				Bitmap selectedImage = (Bitmap) data.getParcelableExtra("data");
				if (selectedImage != null) {
					BitmapDrawable drawable = new BitmapDrawable(AppContext.getContext().getResources(), selectedImage);
					showContactImage(photoView, drawable);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					photoBytes = baos.toByteArray();
				}
			}
		}

		if (requestCode == SEL_REQ_CODE) {
			// A missing id defaults to -1 and is compared as the string "-1"; a real id rebuilds
			// the form, and anything else closes the screen.
			contactIdText = String.valueOf(data.getLongExtra("contact_id", -1));

			if (!contactIdText.equals("-1")) {
				refreshStatusIcon();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the shared AppContext before anything below reads resources or services from
		// it.
		if (AppContext.getContext() == null) {
			AppContext.init(this.getApplicationContext(), false);
		}
		setContentView(LayoutIds2.addContact);

		// simHelper must exist before refreshStatusIcon or the SIM chooser uses it.
		if (useSimHelper == true)
			simHelper = new SimSlotHelper(this);

		nameView = (TextView) findViewById(ViewIds.contactName);

		isNewContact = this.getIntent().getBooleanExtra("IS_ADD", true);
		if (!isNewContact) {
			contactIdText = this.getIntent().getStringExtra("CONTACT_ID");
			// With no id, the form is built later, in onActivityResult for SEL_REQ_CODE, after the
			// user picks a contact.
			if (contactIdText == null) {
				contactIdText = "";
				final Intent intent = new Intent(this, ContactListActivity.class);
				intent.putExtra("contact_result_type", ContactAction.CONTACT_ID);
				intent.putExtra("screenType", ContactSource.NATIVE.toString());
				startActivityForResult(intent, SEL_REQ_CODE);
			} else {
				refreshStatusIcon();
			}
		} else {
			final TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			tm.getSubscriberId();

			CharSequence[] itemStrings;
			int numItems;
			int itemIndex = 0;

			if (useSimHelper == true) {
				// For phones with SIM
				simHelper.load();
				// One contact entry, one per SIM slot, and cancel; for example, two slots give
				// four items: contact, slot 0, slot 1, cancel.
				numItems = simHelper.getSlotCount() + 2;
			} else {
				numItems = 3;
			}
			itemStrings = new CharSequence[numItems];

			itemStrings[itemIndex++] = this.getString(StringIds.contactLabel);

			if (useSimHelper == true) {
				for (int i = 0; i < simHelper.getSlotCount(); i++) {
					itemStrings[itemIndex++] = simHelper.getSlotLabel(i);
				}
			}

			// Cancel is written last by index, so it stays at the end whatever the slot count.
			itemStrings[itemStrings.length - 1] = this.getString(StringIds.cancel);

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(this.getString(StringIds.addContactDialogTitle));
			builder2.setItems(itemStrings, new ChoiceDialogClickListener(this, itemStrings));
			final AlertDialog alert = builder2.create();

			alert.setOnKeyListener(new DialogKeyListener(this));
			alert.show();
		}

	}


}
