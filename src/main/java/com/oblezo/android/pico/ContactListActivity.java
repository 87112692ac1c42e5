/*
 * Shows a contact list drawn from one of four sources (native, XMPP, favourites, Facebook) and
 * lets the user switch source by tab or options menu. The source comes from a "screenType" intent
 * extra or, failing that, from a stored preference. applyState is the central step: it picks the
 * effective source, writes it back to the preference and starts ContactLoadTask2 to load the rows.
 * onCreate registers four listeners with the syncer, event bus, XMPP roster and native contact
 * checker, and onDestroy removes them. The listener objects are built with this activity and call
 * back through the static helpers selectTab, showSource and updateEmptyView.
 */
package com.oblezo.android.pico;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.roster.ContactListener;
import com.oblezo.android.infra.contacts.ContactAdapter;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.adapters.ContactClickListener;
import com.oblezo.android.pico.adapters.ContactListAdapter;
import com.oblezo.android.pico.adapters.ContextMenuCreator;
import com.oblezo.android.pico.contacts.ContactChangeListener;
import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactSync;
import com.oblezo.android.pico.contacts.ContactSyncer;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.events.EventBusListener;
import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.social.NativeContactChecker;
import com.oblezo.android.pico.social.SocialListener;
import com.oblezo.android.pico.upc.AddContactActivity;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends BasePicoActivity {

    /**
     * Decides what the screen is for. onCreate sets it to CONTACT_DETAILS when the intent lacks
     * it, and only that mode lets the search bar toggle and fills the options menu.
     */
    ContactAction resultType;

    ListView listView;

    ContactListAdapter adapter;

    /**
     * The source being shown. onCreate overwrites the NATIVE default, and applyState writes this
     * field and the preference together so they agree.
     */
    ContactSource listState = ContactSource.NATIVE;

    /**
     * Cleared by toggleSearch before each reload.
     */
    String filterText = "";

    List items = new ArrayList<>();

    List pendingItems = new ArrayList();

    List selectedItems = new ArrayList();

    private boolean isFavorite;

    /**
     * Filled from the "muc_arr" intent extra in onCreate.
     */
    String[] mucArray;

    /**
     * Filled from the "muc_remove" intent extra, false when absent.
     */
    boolean mucRemove;

    /**
     * onCreate sets this from the hide_search flag before toggleSearch reads and may invert it.
     */
    private boolean searchVisible = true;

    /**
     * The contact whose phone numbers populateDialog lists, so it must be set before the number
     * dialog is created.
     */
    ContactInfo contacts;

    ContactChangeListener eventListener = new ContactListUpdateListener(this);

    /**
     * Created in onCreate, so it posts to the thread that created the activity.
     */
    Handler handler2;

    private final ContactListener xmppListener2 = new XmppContactsListener(this);

    SocialListener stateListener = new ContactsChangeListener(this);

    EventBusListener sessionListener = new ContactSyncCallback(this);

    ContactClickListener dataCallback = new ContactItemClickHandler(this);

    ContactClickListener refreshCallback = new ContactDetailsLauncher(this);

    ContextMenuCreator itemCallback = new ContactContextMenuListener(this);

    /**
     * Finds the list, starts the first load through applyState, attaches the search watcher and
     * sets up the tab bar. It needs the content view in place, which onCreate sets first.
     */
    final void refreshStatusIcon() {
        this.listView = (ListView)findViewById(ViewIds.contact_list);
        FeatureFlags.setScrollbarPosition(this.listView);
        applyState(listState);
        final EditText searchText = (EditText)findViewById(ViewIds.search_text);
        searchText.addTextChangedListener(new SearchTextWatcher(this, searchText));
        boolean favTabsVisible = FeatureFlags.isResourceTrue(StringIds.show_tabs);
        LinearLayout tabLayout = (LinearLayout)findViewById(ViewIds.tab_bar);
        // 0 and 8 are View.VISIBLE and View.GONE.
        tabLayout.setVisibility(favTabsVisible ? 0 : 8);

        if (favTabsVisible) {
            Button nativeTab = (Button)findViewById(ViewIds.tab_native);
            nativeTab.setOnClickListener(new NativeTabClickListener(this));

            Button xmppTab = (Button)findViewById(ViewIds.tab_xmpp);
            xmppTab.setOnClickListener(new XmppTabClickListener(this));

            Button favTab = (Button)findViewById(ViewIds.tab_favorite);
            favTab.setOnClickListener(new FavoriteTabClickListener(this));

            Button facebookTab = (Button)findViewById(ViewIds.tab_facebook);
            facebookTab.setOnClickListener(new FacebookTabClickListener(this));
            // The XMPP tab is shown only when BasePicoStart.refreshStatusIcon() returns true; the
            // favourites and Facebook tabs follow their resource flags.
            xmppTab.setVisibility(BasePicoStart.refreshStatusIcon() ? View.VISIBLE : View.GONE);
            favTab.setVisibility(FeatureFlags.isResourceTrue(StringIds.favorites_enabled) ? View.VISIBLE : View.GONE);
            facebookTab.setVisibility(FeatureFlags.isResourceTrue(StringIds.facebook_enabled) ? View.VISIBLE : View.GONE);
            // The highlighted tab comes from the preference. applyState ran above and stored the
            // effective source, so after a Facebook fallback this reads NATIVE and the native tab
            // is highlighted.
            ContactSource stateSource = (ContactSource) Prefs.getTypedEnum(
                    TypedPrefKey.CONTACT_LIST_STATE);
            Button selectedTab = null;
            switch (stateSource) {
                case NATIVE:
                    selectedTab = nativeTab;
                    break;
                case XMPP:
                    selectedTab = xmppTab;
                    break;
                case FAVORITE:
                    selectedTab = favTab;
                    break;
                case FACEBOOK:
                    selectedTab = facebookTab;
                    break;
                default:
                    selectedTab = null;
                    break;
            }
            selectButton(selectedTab);
        }
    }

    /**
     * Builds one clickable row per phone of contacts, showing its label and number. Each row's
     * listener gets that entry and the dialog.
     */
    private void populateDialog(Dialog dialog) {
        LinearLayout numberList = (LinearLayout)dialog.findViewById(ViewIds.number_list);
        // Earlier rows are removed so filling the dialog again does not duplicate them.
        numberList.removeAllViews();
        // "layout_inflater" is the name of the Context.LAYOUT_INFLATER_SERVICE system service.
        LayoutInflater inflater = (LayoutInflater)getSystemService("layout_inflater");
        for (final ContactEntry contactEntry : (List<ContactEntry>) contacts.getPhones()) {
            LinearLayout row = (LinearLayout)inflater.inflate(LayoutIds.number_row, null);
            TextView selectPhone = (TextView)row.findViewById(ViewIds.number_label);
            selectPhone.setText(contactEntry.getLabel());
            TextView selectNumber = (TextView)row.findViewById(ViewIds.number_value);
            selectNumber.setText(contactEntry.getNumber());
            row.setOnClickListener(new PhoneNumberSelectListener(this, contactEntry, dialog));
            numberList.addView(row);
        }
    }

    /**
     * Clears the selected state on all four tab buttons, hidden ones included, then sets it on the
     * one given, so one tab at most shows as selected.
     */
    private void selectButton(View selButton) {
        Button nativeTab = (Button)findViewById(ViewIds.tab_native);
        Button xmppTab = (Button)findViewById(ViewIds.tab_xmpp);
        Button favTab = (Button)findViewById(ViewIds.tab_favorite);
        Button facebookTab = (Button)findViewById(ViewIds.tab_facebook);
        nativeTab.setSelected(false);
        xmppTab.setSelected(false);
        favTab.setSelected(false);
        facebookTab.setSelected(false);
        selButton.setSelected(true);
    }

    // Entry points for the listener classes of this screen.
    static void selectTab(ContactListActivity activity, View view) {
        activity.selectButton(view);
    }

    static void showSource(ContactListActivity activity, ContactSource source) {
        activity.applyState(source);
    }

    /**
     * Every source change and reload passes through here. Example: FACEBOOK with no stored
     * Facebook token becomes NATIVE, and NATIVE is what gets stored and loaded.
     */
    private void applyState(ContactSource state) {
        if(state == ContactSource.FACEBOOK && Prefs.getString(PrefKey.FACEBOOK_TOKEN) == null)
            state = ContactSource.NATIVE;
        // Opening the XMPP list while this screen is the current tab cancels the reminder
        // notification.
        if(state == ContactSource.XMPP && PicoStartTab.tabManager.getCurrentTab().getTabClass() == getClass()) {
            NotificationUtils.getInstance();
            NotificationUtils.cancelReminderNotification();
        }
        listState = state;
        // Storing the state lets onResume, onNewIntent and the tab setup restore the same source
        // later.
        Prefs.setTypedEnum(TypedPrefKey.CONTACT_LIST_STATE, state);
        // isFavorite is re-read from the launching intent on every call.
        isFavorite = getIntent().getBooleanExtra("isFavorite", false);
        // The load runs as an asynchronous task for the single chosen source.
        new ContactLoadTask2(this).execute(new ContactSource[] { state });
    }

    /**
     * Scrolls back to the row remembered in the adapter's static selectedPosition, where -1 means
     * none. Callers reset it before switching source so a position from another list is not
     * reused.
     */
    final void clearStatusIcon() {
        if(ContactListAdapter.selectedPosition != -1) {
            listView.setSelection(ContactListAdapter.selectedPosition);
            listView.invalidate();
        }
    }

    private void toggleSearch() {
        // Outside the contact details mode the search bar is always shown; otherwise it toggles.
        searchVisible = resultType != ContactAction.CONTACT_DETAILS ? true : !searchVisible;
        int searchVis = searchVisible ? View.VISIBLE : View.GONE;
        findViewById(ViewIds.search_bar).setVisibility(searchVis);
        // The add-contact button is wired and the title bar made clickable only while the search
        // bar shows and the feature flag is on. Otherwise the title bar is made unclickable.
        if(searchVisible && FeatureFlags.isResourceTrue(StringIds.add_contact_enabled)) {
            ImageView addStore = (ImageView)findViewById(ViewIds.add_contact_button);
            addStore.setOnClickListener(new AddContactClickListener(this));
            addStore.setImageResource(DrawableIds.ic_add_contact);
            findViewById(ViewIds.title_bar).setClickable(true);
        }
        else {
            findViewById(ViewIds.title_bar).setClickable(false);
        }
        // Clearing the filter and reloading means each toggle shows the whole list again.
        filterText = "";
        applyState(listState);
    }

    // Shows the empty image when there are no rows, the list otherwise.
    static void updateEmptyView(ContactListActivity activity) {
        ImageView emptyImage = (ImageView)activity.findViewById(ViewIds.empty_image);
        LinearLayout listContainer = (LinearLayout)activity.findViewById(ViewIds.list_container);
        // A null adapter, before the first load, counts as empty.
        if(activity.adapter != null && activity.adapter.getCount() > 0) {
            emptyImage.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        }
        else {
            emptyImage.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu picks are consumed without action on the XMPP list.
        if (listState == ContactSource.XMPP)
            return true;
        if(item.getMenuInfo() == null)
            return true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The menu position indexes the adapter's current rows, so the list must not change
        // between the long press and this pick.
        ContactInfo contactInfo = (ContactInfo)adapter.getItems().get(info.position);
        switch (item.getItemId()) {
            case 1041:
                long contactId = contactInfo.contactId;
                // The row's own favourite state is toggled, in the address book and the store, as
                // the details screen's star does. The list is then reloaded to show the change.
                ContactSync.updateStarred(contactId, !contactInfo.favorite);
                applyState(listState);
                return true;
        }
        // Ids other than 1041 go to the default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Created here rather than at field setup so the activity exists when it is built.
        handler2 = new Handler();
        setContentView(LayoutIds.contact_list_activity);
        // Clears any row position left in the static selection, so this list does not scroll to a
        // stale row.
        ContactListAdapter.resetSelection();
        // The extra must be the exact name of a ContactSource constant, or valueOf throws
        // IllegalArgumentException.
        String screenTypeStr = getIntent().getStringExtra("screenType");
        if(screenTypeStr != null)
            listState = ContactSource.valueOf(screenTypeStr);
        else
            listState = (ContactSource)Prefs.getTypedEnum(TypedPrefKey.CONTACT_LIST_STATE);
        mucRemove = getIntent().getBooleanExtra("muc_remove", false);
        mucArray = getIntent().getStringArrayExtra("muc_arr");
        resultType = (ContactAction) getIntent().getSerializableExtra("contact_result_type");
        if (resultType == null)
            resultType = ContactAction.CONTACT_DETAILS;
        LogUtils.logDebug("BBB", "Current result type = " + resultType);
        // Runs before toggleSearch. Each of them calls applyState, and onResume calls it again, so
        // opening the screen starts more than one load.
        refreshStatusIcon();
        searchVisible = !FeatureFlags.isResourceTrue(StringIds.hide_search);
        toggleSearch();
        // These four registrations are undone in onDestroy. Each listener holds this activity, so
        // a removal must not be dropped.
        ContactSyncer.addListener(eventListener);
        EventBus.register(sessionListener);
        XmppService.getInstance().getRoster().addListener(xmppListener2);
        NativeContactChecker.getInstance().addListener(stateListener);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is not checked. Every dialog built here is the phone-number chooser, filled from
        // the current contacts.
        Dialog dialog = new Dialog(this);
        dialog.setTitle(getString(StringIds.select_number_title));
        dialog.setContentView(LayoutIds.select_number_dialog);
        ((Button)dialog.findViewById(ViewIds.dialog_cancel)).setOnClickListener(new DialogCancelClickListener(this, dialog));
        populateDialog(dialog);
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContactSyncer.removeListener(eventListener);
        // Removal mirrors the registrations in onCreate.
        XmppService.getInstance().getRoster().removeListener(xmppListener2);
        NativeContactChecker.getInstance().removeListener(stateListener);
        EventBus.unregister(sessionListener);
        // The photo loader is shut down only if a load has created the adapter.
        if(adapter != null)
            adapter.getPhotoLoader().shutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With dialog ids still listed by PhoneCommands, Back also opens ConnectedActivity. The
        // key still goes to super, so the default Back handling runs too.
        if(keyCode == KeyEvent.KEYCODE_BACK && !PhoneCommands.getDialogIds().isEmpty())
            startActivity(new Intent(this, ConnectedActivity.class));
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // These ids must match those added in onPrepareOptionsMenu. Every handled id consumes the
        // event; any other, such as the context menu's, goes to super, which dispatches it to
        // onContextItemSelected.
        switch (item.getItemId()) {
            case 1042:
                toggleSearch();
                break;
            case 1043:
                Intent intent = new Intent(this, AddContactActivity.class);
                // Opens the add-contact screen in add mode with an empty number.
                intent.putExtra("CAMARA", true);
                intent.putExtra("NUMBER", "");
                intent.putExtra("IS_ADD", true);
                startActivity(intent);
                break;
            case 1044:
                // Each source switch clears the stored row position first, as clearStatusIcon
                // relies on.
                ContactListAdapter.resetSelection();
                applyState(ContactSource.FAVORITE);
                break;
            case 1045:
                ContactListAdapter.resetSelection();
                applyState(ContactSource.NATIVE);
                break;
            case 1046:
                ContactListAdapter.resetSelection();
                applyState(ContactSource.XMPP);
                break;
            case 1047:
                // Without a Facebook token the Facebook login screen opens instead and the list
                // source stays as it is.
                if(Prefs.getString(PrefKey.FACEBOOK_TOKEN) == null)
                    startActivity(new Intent(this, FacebookActivity.class));
                else {
                    ContactListAdapter.resetSelection();
                    applyState(ContactSource.FACEBOOK);
                }
                break;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent calls read the new extras, including
        // isFavorite in applyState.
        setIntent(intent);
        String screenTypeStr = getIntent().getStringExtra("screenType");
        if(screenTypeStr != null)
            listState = ContactSource.valueOf(screenTypeStr);
        else
            listState = (ContactSource)Prefs.getTypedEnum(TypedPrefKey.CONTACT_LIST_STATE);
        applyState(listState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adapter != null)
            adapter.getPhotoLoader().pause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean favTabsVisible = FeatureFlags.isResourceTrue(StringIds.show_tabs);
        super.onPrepareOptionsMenu(menu);
        // The menu is rebuilt on each preparation, so clearing prevents items piling up.
        menu.clear();
        // Only CONTACT_DETAILS mode gets items. Each source case omits its own item and adds the
        // others only when their feature is enabled and the tab bar is hidden. Example: on
        // FAVORITE with tabs hidden and Facebook enabled, the menu holds search, add contact, all
        // contacts, Facebook, and XMPP when it is available.
        if (resultType == ContactAction.CONTACT_DETAILS) {
            menu.add(0, 1042, 0, StringIds.menu_search).setIcon(DrawableIds.ic_menu_search);
            menu.add(0, 1043, 0, StringIds.menu_add_contact).setIcon(DrawableIds.ic_menu_add);
            switch (listState) {
                case NATIVE:
                    if (FeatureFlags.isResourceTrue(StringIds.favorites_enabled) && !favTabsVisible)
                        menu.add(0, 1044, 0, StringIds.menu_favorites).setIcon(DrawableIds.ic_menu_favorites);
                    if (BasePicoStart.refreshStatusIcon() && !FeatureFlags.isResourceTrue(StringIds.xmpp_menu_disabled) && !favTabsVisible)
                        menu.add(0, 1046, 0, StringIds.menu_xmpp_contacts).setIcon(DrawableIds.ic_menu_xmpp);
                    if (FeatureFlags.isResourceTrue(StringIds.facebook_enabled) && !favTabsVisible)
                        menu.add(0, 1047, 0, StringIds.menu_facebook).setIcon(DrawableIds.ic_menu_facebook);
                    break;
                case XMPP:
                    menu.add(0, 1045, 0, StringIds.menu_all_contacts).setIcon(DrawableIds.ic_menu_contacts);
                    if (FeatureFlags.isResourceTrue(StringIds.favorites_enabled) && !favTabsVisible)
                        menu.add(0, 1044, 0, StringIds.menu_favorites).setIcon(DrawableIds.ic_menu_favorites);
                    if (FeatureFlags.isResourceTrue(StringIds.facebook_enabled) && !favTabsVisible)
                        menu.add(0, 1047, 0, StringIds.menu_facebook).setIcon(DrawableIds.ic_menu_facebook);
                    break;
                case FAVORITE:
                    menu.add(0, 1045, 0, StringIds.menu_all_contacts).setIcon(DrawableIds.ic_menu_contacts);
                    if (BasePicoStart.refreshStatusIcon() && !FeatureFlags.isResourceTrue(StringIds.xmpp_menu_disabled) && !favTabsVisible)
                        menu.add(0, 1046, 0, StringIds.menu_xmpp_contacts).setIcon(DrawableIds.ic_menu_xmpp);
                    if (FeatureFlags.isResourceTrue(StringIds.facebook_enabled) && !favTabsVisible)
                        menu.add(0, 1047, 0, StringIds.menu_facebook).setIcon(DrawableIds.ic_menu_facebook);
                    break;
                case FACEBOOK:
                    menu.add(0, 1045, 0, StringIds.menu_all_contacts).setIcon(DrawableIds.ic_menu_contacts);
                    if (BasePicoStart.refreshStatusIcon() && !FeatureFlags.isResourceTrue(StringIds.xmpp_menu_disabled) && !favTabsVisible)
                        menu.add(0, 1046, 0, StringIds.menu_xmpp_contacts).setIcon(DrawableIds.ic_menu_xmpp);
                    if (FeatureFlags.isResourceTrue(StringIds.favorites_enabled) && !favTabsVisible)
                        menu.add(0, 1044, 0, StringIds.menu_favorites).setIcon(DrawableIds.ic_menu_favorites);
                    break;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scroll restore and photo loading resume only once a load has created the adapter.
        if(adapter != null) {
            clearStatusIcon();
            adapter.getPhotoLoader().resume();
        }
        // The list reloads from the stored source each time the screen comes back. onNewIntent and
        // the tab and menu switches store their source through applyState, so it matches the last
        // source shown.
        listState = (ContactSource)Prefs.getTypedEnum(TypedPrefKey.CONTACT_LIST_STATE);
        applyState(listState);
    }
}
