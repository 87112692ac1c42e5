package com.oblezo.android.pico.upc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblezo.android.engine.xmpp.store.ChatStore;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.photo.PhotoLoader;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.contacts.EmailItem;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.settings.TriState;
import com.oblezo.log.LogUtils;
import com.oblezo.log.image.DialogHelper;

import java.util.Iterator;
import java.util.List;

/**
 * Displays a contact's details together with call, chat, share and edit actions.
 *
 * The contact is read from the local address book, the XMPP roster or the
 * social record store, depending on the data passed in the intent.
 */
public class ContactDetailsActivity extends BasePicoActivity
{
    /**
     * When {@code true}, the activity finishes the next time it resumes.
     */
    public static boolean finishRequested = false;

    /** XMPP contact record (the contact's service data). */
    com.oblezo.android.engine.xmpp.model.Contact xmppContact;

    /** Local address-book entry (cached details). */
    com.oblezo.android.pico.contacts.ContactInfo contact;

    /** Favourite star of the contact. */
    private ImageView photoView;

    /**
     * Starts empty, and onCreate or onNewIntent may set it to null; both fail to parse as a long
     * and resolve to id -1.
     */
    private String contactId = "";
    private String socialId;

    /** Social record of the contact. */
    com.oblezo.android.pico.social.ContactRecord socialContact;

    /** JID of the contact. */
    String contactJid = "";

    /**
     * Constructs this activity.
     */
    public ContactDetailsActivity () {
        super();
    }

    /**
     * Edge length in pixels of the contact photo.
     */
    private final int AVATAR_SIZE = 80;

    /**
     * Creates a dialog with the number picker layout, the given title and a
     * cancel button.
     *
     * @param contextId string resource id of the title
     * @return the dialog
     */
    private Dialog  swipePage(int contextId) {
        // Builds the shell shared by both number pickers; fillDialog adds the rows later. The
        // title comes from a string resource id, and the cancel button is wired to
        // DismissDialogClickListener.
        Dialog  mDialog = null;

        mDialog = new Dialog(this);
        mDialog.setContentView(com.oblezo.android.pico.LayoutIds2.numberPickerDialog);
        mDialog.setTitle(contextId);

        Button MyCancel = (Button) mDialog.findViewById(com.oblezo.android.pico.ViewIds.cancelButton);
        MyCancel.setOnClickListener(new com.oblezo.android.pico.upc.DismissDialogClickListener(this,
                mDialog));

        return mDialog;
    }

    /**
     * Resolves the contact from the data passed in the intent and fills all
     * the contact-detail views.
     *
     * <p>The contact is taken from whichever source is available (address
     * book, XMPP roster, or social record store).
     */
    final void refreshStatusIcon () {
        // Without a social id, the contact is looked up by JID or address-book id.
        if (socialId == null) {

            // -1 stands for "no address-book id". Any parse failure, including a null, empty or
            // non-numeric contactId, lands here because Throwable is caught.
            long id = -1;
            try {
                id = Long.valueOf(contactId);
            } catch (Throwable thr) {
                id = -1;
            }

            // Resolve the contact from the XMPP roster or address book by JID.
            if (contactJid != null && contactJid.equals("") == false) {
                // A JID missing from the roster closes the screen. The return matters: without it,
                // the view setup below would run for a finishing activity.
                this.xmppContact = com.oblezo.android.engine.xmpp.XmppService.getInstance().getRoster().getContact(contactJid);
                if (this.xmppContact == null) {
                    finish();
                    return;
                }
                // May be null when the JID has no address-book entry; the views below check
                // isContactPresent() before using it.
                contact = com.oblezo.android.pico.contacts.ContactStore.getInstance().getContactByJid(contactJid);
            } else {
                // When there is no JID, contactJid is overwritten with the JID stored for the id.
                // The roster lookup may then give null, and unlike the JID path, the screen stays
                // open.
                contact = com.oblezo.android.pico.contacts.ContactStore.getInstance().getContact(id);
                contactJid = com.oblezo.android.pico.contacts.ContactStore.getInstance().getJid(id);

                this.xmppContact = com.oblezo.android.engine.xmpp.XmppService.getInstance().getRoster().getContact(contactJid);
            }
        } else {
            // With a social id, neither the roster nor the address book is consulted here.
            socialContact = com.oblezo.android.pico.social.ContactRecordStore.getInstance().getRecord(socialId);
        }

        final TextView nameView = (TextView) findViewById(com.oblezo.android.pico.ViewIds.contactName);
        final ImageView photoView = (ImageView) findViewById(com.oblezo.android.pico.ViewIds.contactPhoto);
        final Button phoneCallBtn = (Button) findViewById(com.oblezo.android.pico.ViewIds.callButton);
        phoneCallBtn.setOnClickListener(new CallNumberClickListener(this));

        Button exportContactBtn = (Button) findViewById(com.oblezo.android.pico.ViewIds.exportButton);
        exportContactBtn.setOnClickListener(new ShareNumberClickListener(this));

        // phoneNumbers is filled with the contact's e-mail entries. The condition is the same one
        // that shows the send-to-all and share buttons below, and it also needs an address-book
        // contact.
        if (FeatureFlags.isResourceTrue(com.oblezo.android.pico.StringIds.flagShareContact) &&
                hasContact() == false && isSocialContact() == false && isContactPresent()) {
            this.phoneNumbers = contact.getEmails();
        }

        Button allSmsButton = (Button) findViewById(com.oblezo.android.pico.ViewIds.smsAllButton);
        allSmsButton.setOnClickListener(new BlockContactClickListener(this));
        Button shareContactButton = (Button) findViewById(com.oblezo.android.pico.ViewIds.shareButton);
        shareContactButton.setOnClickListener(new ChooseNumberClickListener(this));

        if (FeatureFlags.isResourceTrue(com.oblezo.android.pico.StringIds.flagShareContact) &&
            hasContact() == false && isSocialContact() == false) {
            // The send-to-all button needs at least one entry; a null or empty list hides it,
            // while the share button stays visible.
            if (this.phoneNumbers != null && this.phoneNumbers.isEmpty() == false) {
                allSmsButton.setVisibility(View.VISIBLE);
            } else {
                allSmsButton.setVisibility(View.GONE);
            }
            shareContactButton.setVisibility(View.VISIBLE);
        } else {
            allSmsButton.setVisibility(View.GONE);
            shareContactButton.setVisibility(View.GONE);
        }

        // This field is the favourite star, not the contact photo held by the local photoView
        // above. updateStar() at the end uses this field, so it must be assigned before that call.
        this.photoView = (ImageView) findViewById(com.oblezo.android.pico.ViewIds.favouriteStar);
        this.photoView.setOnClickListener(new ToggleFavoriteClickListener(this));

        LinearLayout topLayout = (LinearLayout) findViewById(com.oblezo.android.pico.ViewIds.actionsLayout);

        boolean callConference = false;

        // Show the video button only when the video preference and the feature
        // flag are on, for a social contact or an XMPP contact with a resource.
        callConference = FeatureFlags.isResourceTrue(com.oblezo.android.pico.StringIds.flagCallConference);

        Button button = (Button) findViewById(com.oblezo.android.pico.ViewIds.videoCallButton);
        // Only TriState.TRUE counts as enabled; any other value hides the button. hasContact() is
        // tested before presence is read, so xmppContact is never dereferenced when null.
        if(Prefs.getTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN) == TriState.TRUE){
        	if (callConference == true && (isSocialContact() || (hasContact() && this.xmppContact.presence.resource != null))) {
                button.setVisibility(View.VISIBLE);

            } else {
                button.setVisibility(View.GONE);
            }
        }
        else{
        	button.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden.
        button.setOnClickListener(new OpenConversationClickListener(this));

        // Export needs a social or XMPP contact, clearStatusIcon() returning true, and messaging
        // turned off.
        if ((this.isSocialContact() == true || this.hasContact() == true) &&
                com.oblezo.android.pico.login.BasePicoStart.clearStatusIcon() == true &&
                FeatureFlags.isResourceTrue(StringIds.flagMessaging) == false)
        {
            exportContactBtn.setVisibility(View.VISIBLE);
        } else {
            exportContactBtn.setVisibility(View.GONE);
        }

        // The actions layout is only for plain address-book contacts: no roster match, no social
        // record, and the conference flag on.
        if (callConference == true && this.hasContact() == false &&
                this.isContactPresent() == true && isSocialContact() == false) {
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
        }

        // Show the call button for social contacts and XMPP contacts with a resource.
        if (callConference == true  && (this.isSocialContact() || (this.hasContact() &&
                this.xmppContact.presence.resource != null)) &&
            FeatureFlags.isResourceTrue(com.oblezo.android.pico.StringIds.flagMessaging) == false)
        {
            phoneCallBtn.setVisibility(View.VISIBLE);
        } else {
            phoneCallBtn.setVisibility(View.GONE);
        }

        // Must run after the star field is assigned above.
        this.updateStar();

        // Display the phone numbers
        LinearLayout platformsLayoutLinear = (LinearLayout) findViewById(com.oblezo.android.pico.ViewIds.phonesSection);
        // Hidden when there is no address-book contact, so the XMPP and social branches below
        // never show phones.
        if(this.isContactPresent() && this.contact.getPhones().size() > 0){
            platformsLayoutLinear.setVisibility(View.VISIBLE);
        }else{
            platformsLayoutLinear.setVisibility(View.GONE);
        }

        if (this.isContactPresent()) {
            // Address-book contact: populate name, avatar, and all contact fields.
            nameView.setText(this.contact.name);
            // A photo of 0 or 1 bytes counts as missing. The default avatar is turned into bytes
            // so that it goes through the same sizing and styling path; on API 14+
            // showContactImage may still replace it.
            if (this.contact.getPhoto() != null && this.contact.getPhoto().length > 1) {
                showContactImage(photoView, this.contact.getPhoto());
            } else {
                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        com.oblezo.android.pico.DrawableIds.defaultAvatar);

                showContactImage(photoView, DialogHelper.bitmapToBytes(icon));
            }

            List<ContactEntry> platforms = this.contact.getPhones();
            if(platforms.isEmpty()){
                ((LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.phonesSection)).setVisibility(View.GONE);
            }else{
                ((LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.phonesSection)).setVisibility(View.VISIBLE);
            }

            LinearLayout root = (LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.phonesList);

            // This method runs on every create, resume, new intent and contact change; clearing
            // first keeps rows from being added twice.
            root.removeAllViews();

            for (com.oblezo.android.pico.contacts.ContactEntry member : platforms) {

                LinearLayout childlayout = (LinearLayout)((LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(BasePicoActivity.adaptLayout(com.oblezo.android.pico.LayoutIds2.phoneRow), null);

                TextView item_name = (TextView) childlayout.findViewById(com.oblezo.android.pico.ViewIds.itemLabel);
                item_name.setText(member.getLabel());
                TextView item_number = (TextView) childlayout.findViewById(com.oblezo.android.pico.ViewIds.itemValue);
                item_number.setText(member.getNumber());
                ImageView item_vision = (ImageView) childlayout.findViewById(com.oblezo.android.pico.ViewIds.itemCallButton);
                item_vision.setOnClickListener(new ContactUnflagClickListener(this, member));
                ImageView item_BtnVideoCall = (ImageView) childlayout.findViewById(com.oblezo.android.pico.ViewIds.videoCallButton);
                LinearLayout item_BtnVideoCall_Text = (LinearLayout) childlayout.findViewById(com.oblezo.android.pico.ViewIds.itemVideoCallLayout);

                // Show or hide the per-entry video-call button based on user preference.
                if(Prefs.getTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN) != TriState.TRUE){
                	item_BtnVideoCall.setVisibility(View.GONE);
                	item_BtnVideoCall_Text.setVisibility(View.GONE);
                }
                else{
                	item_BtnVideoCall.setVisibility(View.VISIBLE);
                	item_BtnVideoCall_Text.setVisibility(View.VISIBLE);
                }
                // Wired even when hidden, so the row's click target exists whenever the preference
                // turns on.
                item_BtnVideoCall.setOnClickListener(new ContactFlagClickListener(this, member));

                ImageView item_BtnMessage = (ImageView) childlayout.findViewById(com.oblezo.android.pico.ViewIds.itemMessageButton);
                LinearLayout item_BtnMessage_Botton = (LinearLayout) childlayout.findViewById(com.oblezo.android.pico.ViewIds.itemMessageLayout);

                item_BtnMessage.setOnClickListener(new OpenChatClickListener(this, member));
                // The per-row message button depends only on the messaging flag, not on the
                // contact's type.
                if(FeatureFlags.isResourceTrue(StringIds.flagMessaging)){
                    item_BtnMessage.setVisibility(View.VISIBLE);
                    item_BtnMessage_Botton.setVisibility(View.VISIBLE);
                }
                else{
                    item_BtnMessage.setVisibility(View.GONE);
                    item_BtnMessage_Botton.setVisibility(View.GONE);
                }

                root.addView(childlayout);


            }

            List<EmailItem> memberMails = this.contact.getEmails();
            if(memberMails.isEmpty()){
                ((LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.emailsSection)).setVisibility(View.GONE);
            }else{
                ((LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.emailsSection)).setVisibility(View.VISIBLE);
            }
            root = (LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.emailsList);
            // Cleared for the same reason as the phone list.
            root.removeAllViews();
            for (EmailItem memberMail : memberMails) {
                LinearLayout childlayout = (LinearLayout)((LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(BasePicoActivity.adaptLayout(com.oblezo.android.pico.LayoutIds2.emailRow), null);

                TextView item_name = (TextView) childlayout.findViewById(com.oblezo.android.pico.ViewIds.itemLabel);
                item_name.setText(memberMail.getLabel());
                TextView item_value = (TextView) childlayout.findViewById(com.oblezo.android.pico.ViewIds.itemValue);
                ImageView imageView = (ImageView) childlayout.findViewById(com.oblezo.android.pico.ViewIds.itemEmailButton);

                item_value.setText(memberMail.email);
                imageView.setOnClickListener(new SendEmailClickListener(this, memberMail));

                root.addView(childlayout);

            }

            List<com.oblezo.android.pico.contacts.AddressRow> memberAddresses = this.contact.getAddresses();
            if (memberAddresses.isEmpty()) {
                ((LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.addressesSection)).setVisibility(View.GONE);
            } else {
                ((LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.addressesSection)).setVisibility(View.VISIBLE);
            }

            root = (LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.addressesList);
            // Cleared for the same reason as the phone list.
            root.removeAllViews();
            for (com.oblezo.android.pico.contacts.AddressRow address : memberAddresses) {
                LinearLayout childlayout = (LinearLayout)((LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(BasePicoActivity.adaptLayout(com.oblezo.android.pico.LayoutIds2.addressRow), null);

                TextView item_name = (TextView) childlayout.findViewById(com.oblezo.android.pico.ViewIds.itemLabel);
                TextView item_value = (TextView) childlayout.findViewById(com.oblezo.android.pico.ViewIds.itemValue);

                item_name.setText(address.getLabel());
                item_value.setText(address.address);

                root.addView(childlayout);
            }

        } else if (this.hasContact()) {
            // XMPP-only contact: show name and cached avatar.
            nameView.setText(this.xmppContact.getDisplayName());

            // Native contacts take their avatar from the social record store; all others take it
            // from the chat store.
            byte[] avatar;
            com.oblezo.android.pico.social.NativeContactChecker.getInstance();
            if (com.oblezo.android.pico.social.NativeContactChecker.isSocialContact(this.xmppContact) == true) {
                avatar = com.oblezo.android.pico.social.ContactRecordStore.getInstance().getPhoto(
                        this.xmppContact.jid);
            } else {
                avatar = ChatStore.getInstance().getAvatar(
                        this.xmppContact.jid);
            }

            // With no avatar longer than one byte, the photo view keeps whatever it showed before;
            // no default is drawn here.
            if (avatar != null && avatar.length > 1) {
                showContactImage(photoView, avatar);
            }
            ((LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.addressesSection)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.emailsSection)).setVisibility(View.GONE);
        } else if (this.isSocialContact() == true) {
            // Social-record-backed contact: show the name.
            nameView.setText(this.socialContact.getName());
            this.socialContact.getNumber();

            ((LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.addressesSection)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(com.oblezo.android.pico.ViewIds.emailsSection)).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the dialog with one row per phone number of the contact.
     *
     * @param dialog     the pre-created dialog shell to populate
     * @param allNumbers flag handed on to the click listener of each row
     */
    private void  fillDialog(Dialog dialog, boolean allNumbers) {

        LinearLayout linear = null;

        // Populate the dialog with phone numbers.
        linear = (LinearLayout)  dialog.findViewById(
                    com.oblezo.android.pico.ViewIds.phonesList);
        linear.removeAllViews();

        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Requires an address-book contact, since contact is dereferenced without a check. Each
        // row gets its entry, the dialog and allNumbers for its click listener.
        Iterator <com.oblezo.android.pico.contacts.ContactEntry> it = this.contact.getPhones().iterator();
        while (it.hasNext()) {

            com.oblezo.android.pico.contacts.ContactEntry entry = it.next();

            LinearLayout row = (LinearLayout) factory.inflate(LayoutIds2.numberPickerRow, null);

            ((TextView) row.findViewById(com.oblezo.android.pico.ViewIds.itemLabel))
                    .setText(entry.getLabel());
            ((TextView) row.findViewById(com.oblezo.android.pico.ViewIds.itemValue))
                    .setText(entry.getNumber());

            row.setOnClickListener(new ShareContactClickListener(this, allNumbers, entry, dialog));

            linear.addView(row);
        }

        return;
    }

    /**
     * Decodes {@code photo} and displays it in {@code iv} at {@link #AVATAR_SIZE} pixels.
     *
     * <p>On API level 14 and above, a photo loaded for the address-book
     * contact's id replaces {@code photo} when there is one.
     *
     * @param iv    the {@link ImageView} to set the bitmap on
     * @param photo raw image bytes to decode
     */
    private void   showContactImage (ImageView iv, byte[] photo) {
        LogUtils.logDebug("AddContactActivity", "showContactImage");
        byte[]   bytes = photo;

        byte[]   photoByte = null;

        // On API 14+ a display photo found for the contact's id wins over the bytes passed in,
        // even over the default avatar. A null result keeps the passed bytes. XMPP-only contacts
        // have no contact here and use their passed avatar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && contact != null) {

            photoByte = PhotoLoader.readDisplayPhoto(contact.contactId);
            if (photoByte != null) {
                bytes = photoByte;
            }
        }

        android.graphics.drawable.Drawable drawable = null;

        // Decoded to an 80 x 80 pixel drawable.
        drawable = DialogHelper.resize(bytes, AVATAR_SIZE, AVATAR_SIZE);

        // The styled avatar is built from the already-decoded 80 x 80 bitmap.
        if (FeatureFlags.isResourceTrue(com.oblezo.android.pico.StringIds.flagAvatarStyle) == true) {
            drawable = DialogHelper.roundCorners(this, DialogHelper.drawableToBitmap(drawable));
        }

        iv.setImageDrawable(drawable);

        return;
    }

    /**
     * Calls the number of a phone entry picked in the number dialog.
     *
     * @param activity    the calling activity
     * @param entry       the picked phone entry
     * @param withOptions {@code true} to place the call with the extra options
     */
    static void callEntry(ContactDetailsActivity activity, ContactEntry entry, boolean withOptions) {
        // withOptions uses the same call arguments (false, true) as ContactActionClickListener.
        if (withOptions) {
            FeatureFlags.placeCall(activity, entry.getNumber(), false, true);
        } else {
            FeatureFlags.placeCall(activity, entry.getNumber());
        }
    }

    /**
     * Indicates whether a matched XMPP contact is available for this view.
     *
     * @return {@code true} if {@link #xmppContact} is non-{@code null}
     */
    final boolean  hasContact () {
        return this.xmppContact == null ? false : true;
    }

    /**
     * Indicates whether this activity was launched from a social-record item.
     *
     * @return {@code true} if {@link #socialContact} is non-{@code null}
     */
    final boolean    isSocialContact () {
        return this.socialContact == null ? false : true;
    }

    /**
     * Indicates whether an address-book contact has been matched to this view.
     *
     * @return {@code true} if {@link #contact} is non-{@code null}
     */
    private boolean   isContactPresent () {
        return this.contact == null ? false : true;
    }

    /**
     * Sets or hides the star (favourites) toggle based on the contact's current state.
     *
     * <p>The star is hidden when there is no address-book contact, when the
     * contact is a social contact, or when the favourites feature flag is
     * off. Otherwise it is selected if the contact is marked as favourite.
     */
    final void  updateStar () {
        // The star needs an address-book contact that is not a social one and the favourites flag.
        // This branch only sets the selected state.
        if (this.isContactPresent() && FeatureFlags.isResourceTrue(StringIds.flagFavourites) &&
                isSocialContact() == false) {
            this.photoView.setSelected(this.contact.favorite);
        } else {
            this.photoView.setVisibility(View.GONE);
        }

        return;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Sets up the view, loads the contact and registers the listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises AppContext with the application context only when none exists yet, so an
        // existing one is never replaced.
        if (AppContext.get() == null) {
            AppContext.init(getApplicationContext(), false);
        }

        setContentView(com.oblezo.android.pico.LayoutIds2.contactDetails);

        // Any of these extras may be null when absent; refreshStatusIcon accepts a null JID or
        // social id and an unparsable id.
        this.contactJid = getIntent().getStringExtra(BasePicoActivity.jidExtra);
        this.contactId = getIntent().getStringExtra("CONTACT_ID");
        this.socialId = getIntent().getStringExtra("CONTACT_SOCIAL_ID");

        // Views are filled before the listeners are registered. Both listeners are removed again
        // in onDestroy.
        this.refreshStatusIcon();
        com.oblezo.android.engine.xmpp.XmppService.getInstance().getRoster().addListener(xmppListener3);
        com.oblezo.android.pico.contacts.ContactSyncer.addListener(this.contactsListener);

    }

    /**
     * {@inheritDoc}
     *
     * <p>Handles two dialog types, 10 and 20: phone-number pickers with
     * different titles.
     *
     * @param id dialog identifier (10 or 20)
     * @return the constructed dialog, or {@code null} for unknown identifiers
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog      mDialog = null;

        switch (id) {

            // Dialog 10 passes allNumbers true and dialog 20 passes false; any other id returns
            // null. Both rely on an address-book contact being present.
            case 10:
                mDialog = swipePage(com.oblezo.android.pico.StringIds.pickNumberTitle);
                fillDialog(mDialog, true);
            break;

            case 20:
                mDialog = swipePage(com.oblezo.android.pico.StringIds.pickCallNumberTitle);
                fillDialog(mDialog, false);
            break;
        }

        return mDialog;
    }

    /**
     * The contact's e-mail entries, loaded when contact sharing is enabled.
     * @see #refreshStatusIcon()
     */
    List phoneNumbers = null;

    /**
     * This view's XMPP event / contact listener.
     * @see #refreshStatusIcon()
     */
    private final com.oblezo.android.engine.xmpp.roster.ContactListener xmppListener3 =
            new ContactsUpdateListener(this);

    /**
     * This view's address book listener.
     * @see #refreshStatusIcon()
     */
    com.oblezo.android.pico.contacts.ContactChangeListener contactsListener =
            new ContactUpdateListener(this);

    /**
     * {@inheritDoc}
     *
     * <p>Unregisters the XMPP and address book listeners.
     */
    @Override
    protected void onDestroy () {

        // Unregisters both listeners so the roster and syncer no longer post refreshes to a
        // destroyed activity.
        com.oblezo.android.engine.xmpp.XmppService.getInstance().getRoster().removeListener(xmppListener3);
        com.oblezo.android.pico.contacts.ContactSyncer.removeListener(contactsListener);
        super.onDestroy();

    }

    /**
     * {@inheritDoc}
     *
     * <p>Adds the edit entry for address-book contacts, and two more entries
     * for XMPP contacts when the call feature is off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        boolean callConference = FeatureFlags.isResourceTrue(StringIds.flagCallConference);

        // Edit contact
        if (this.isContactPresent()) {

            // The ids 1115, 1116 and 1117 must match the cases in onMenuItemSelected.
            MenuItem mItem = menu.add(0, 1115, 0,
                    com.oblezo.android.pico.StringIds.menuEditContact);
            mItem.setIcon(com.oblezo.android.pico.DrawableIds.menuIcon);

         }

        // XMPP contact entries
        if (this.hasContact() == true &&
                callConference == false) {

            MenuItem mItem = menu.add(0, 1116, 0,
                    com.oblezo.android.pico.StringIds.menuUpdateContact);
            mItem.setIcon(com.oblezo.android.pico.DrawableIds.menuIcon);

           MenuItem mItem2 = menu.add(0, 1117, 0,
                    com.oblezo.android.pico.StringIds.menuRemoveContact);
            mItem2.setIcon(com.oblezo.android.pico.DrawableIds.menuIcon);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Finishes if requested, otherwise reloads the contact.
     */
    @Override
    public void onResume() {
        // The flag is static, so it applies to whichever instance resumes next. It is reset before
        // finishing so that later instances are not finished too.
        if (finishRequested == true) {
            finishRequested = false;
            finish();
        } else {

            this.refreshStatusIcon();
        }

        super.onResume();

        return;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Handles the menu entries when an address-book contact is present.
     *
     * @param featureId {@inheritDoc}
     * @param item      {@inheritDoc}
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Without an address-book contact, no entry is handled here and the selection goes
        // straight to the superclass.
        if (this.contact == null) {
            return super.onMenuItemSelected(featureId, item);
        }

        switch (item.getItemId()) {
            case 1115:{
                Intent intent = new Intent(this, AddContactActivity.class);
                intent.putExtra("CAMARA", true);
                intent.putExtra("CONTACT_ID", String.valueOf(this.contact.contactId));
                intent.putExtra("IS_ADD", false);
                this.startActivity(intent);

                break;
            }

            case 1116: {
                // The presence check runs on its own thread, off the UI thread.
                Thread  thread = new Thread(new PresenceCheckRunnable(this));
                thread.start();

                break;
            }

            case 1117:
                com.oblezo.log.ui.DialogHelper.showConfirmDialog(ContactDetailsActivity.this,
                        getString(StringIds.menuRemoveContact),
                        getString(StringIds.removeContactConfirm),
                        new RefreshCallback(this),
                        getString(StringIds.yes),
                        getString(StringIds.no));

                break;
        }

        // The superclass is called for handled entries too.
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Reads the contact data from the new intent and reloads the views.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // All three extras are replaced, so values from the previous intent do not carry over.
        this.contactJid = intent.getStringExtra(BasePicoActivity.jidExtra);
        this.contactId = intent.getStringExtra("CONTACT_ID");
        this.socialId = intent.getStringExtra("CONTACT_SOCIAL_ID");

        this.refreshStatusIcon();

        return;
    }
}
