/*
 * Main tabbed screen shown after login, built on a TabHost whose tab contents are activities run
 * by a LocalActivityManager. onCreate registers the language, start and connection listeners and
 * handles any notification intent. The tabs are built on the first onResume through initGui, and
 * later resumes only refresh the info bar. Each tab is recorded in the tabs list with its
 * position, and selectTab, isTabSelected, findTabClass and getCurrentTabInfo rely on that list
 * staying in step with the TabHost. A tab can be picked by its fully qualified class name, taken
 * from an intent extra or from the FIRST_ACTIVITY_TO_DISPLAY preference, which is cleared once
 * used.
 */
package com.oblezo.android.pico.login;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.oblezo.android.pico.ContactListActivity;
import com.oblezo.android.pico.ContactSource;
import com.oblezo.android.pico.DialPadActivity;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.IdRes;
import com.oblezo.android.pico.LaunchTabActivity;
import com.oblezo.android.pico.LayoutRes;
import com.oblezo.android.pico.PhApp;
import com.oblezo.android.pico.RecentCallsActivity;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.SettingsActivity;
import com.oblezo.android.pico.SmsActivity;
import com.oblezo.android.pico.WebViewActivity;
import com.oblezo.android.pico.events.ConnectionStateListener;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.language.LanguageChangeListener;
import com.oblezo.android.pico.language.LanguageManager;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.tab.TabInfo;
import com.oblezo.android.pico.tab.TabManager;
import com.oblezo.android.pico.xmpp.XMPPConversationActivity;
import com.oblezo.android.pico.xmpp.XMPPRecentChatsActivity;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.settings.LoginSettings;

import java.util.ArrayList;
import java.util.List;

public class PicoStartTab extends BasePicoStart {

    /**
     * Runs the tab activities; it is created in initGui, handed to TabHost.setup and torn down in
     * onDestroy.
     */
    private LocalActivityManager activityManager;
    /**
     * Bundle from onCreate, passed to the activity manager when the GUI is built on the first
     * resume.
     */
    private Bundle savedState;
    /**
     * Static, so each initGui replaces it with one built from the current tab.
     */
    public static TabManager tabManager = new TabManager();
    /** Set when a setting that takes effect at the next start changed (the codecs). */
    static boolean startFlag;

    public static void setStartFlag(boolean flag) {
        startFlag = flag;
    }
    public TabHost tabHost;
    /**
     * One TabInfo per tab, in the order added; each index equals the tab's position in tabHost.
     */
    public List<TabInfo> tabs;

    /**
     * Added to LanguageManager in onCreate and removed in onDestroy.
     */
    private LanguageChangeListener pushListener = new TabRefreshListener(this);
    /**
     * Kept in BasePicoStart's listener list only between onResume and onPause.
     */
    StartListener resumeListener = new StartInitGuiListener(this);
    /**
     * Registered with EventBus in onCreate and unregistered in onDestroy.
     */
    ConnectionStateListener syncListener = new LoginStateListener(this);

    public PicoStartTab() {
    }

    /** Whether the app starts with the device (the auto start-up mode). */
    public static void setAutoStart(boolean autoStart) {
        Prefs.setBoolean(PrefKey.AUTO_STARTUP_MODE, autoStart);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);//update intent

        // Notification extras are handled first, then the tab is chosen.
        handleIntent(intent);

        if (intent != null) {
            String name = intent.getStringExtra("tab_class_name");
            // An explicit tab class name wins and also clears the stored first activity, so
            // showFirstActivity is skipped. An unknown name gives null, and selectTab then changes
            // nothing.
            if (name != null && !name.equals("")){
                Class cls = findTabClass(name);
                selectTab(cls);
                Prefs.setString(PrefKey.FIRST_ACTIVITY_TO_DISPLAY, null);
                return;
            }
        }

        showFirstActivity();
    }

    /**
     * Builds one tab indicator and appends the tab to both tabHost and tabs; adding tabs only
     * through here keeps the indexes in step.
     */
    private View createTabView(final TabHost tabHost, Class activity, String tabKey,
            int labelResourceId, int iconResourceId) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabIndicator = inflater.inflate(LayoutRes.tab_indicator, null);

        ImageView iconImage = (ImageView) tabIndicator.findViewById(IdRes.tab_icon);
        TextView label = (TextView) tabIndicator.findViewById(IdRes.tab_label);

        Drawable icon = getResources().getDrawable(iconResourceId);
        iconImage.setImageDrawable(icon);

        // With icons only, the label is hidden and the icon, made clickable, gets the ConfigOption
        // listener.
        if (FeatureFlags.isResourceTrue(ResIds.tabs_icons_only)){
            label.setVisibility(View.GONE);
            iconImage.setClickable(true);
            iconImage.setOnClickListener(new ConfigOption(this, tabIndicator));

        }
        else{
            LogUtils.logDebug("PicoStartTab","string ref = " + getString(labelResourceId));
            label.setText(getString(labelResourceId));

        }

        label.setTextColor(getResources().getColorStateList(DrawableIds.tab_text_color));

        TabHost.TabSpec spec = tabHost.newTabSpec(tabKey);
        // The tab content is this activity class, which the TabHost starts through the
        // LocalActivityManager.
        Intent intent = new Intent(this, activity);
        spec.setContent(intent);
        spec.setIndicator(tabIndicator);

        // The index is the list size before adding, so the third tab gets 2.
        tabs.add(new TabInfo(activity, tabKey, tabs.size()));
        tabHost.addTab(spec);

        return tabIndicator;
    }
    
    /**
     * Tab order is dial pad, recent calls and contacts, then chat if both XMPP flags are on, at
     * most one SMS tab, the web page tab if enabled, and settings last.
     */
    private void addTabs() {
        createTabView(tabHost, DialPadActivity.class, "DialPad",
                ResIds.tab_dialpad, DrawableIds.ic_tab_dialpad);
        createTabView(tabHost, RecentCallsActivity.class, "RecentCall",
                ResIds.tab_recent_calls, DrawableIds.ic_tab_recent);
        createTabView(tabHost, ContactListActivity.class, "ContactLis",
                ResIds.tab_contacts, DrawableIds.ic_tab_contacts);
        
        if (FeatureFlags.isResourceTrue(ResIds.xmpp_enabled)  && FeatureFlags.isResourceTrue(ResIds.xmpp_chat_enabled))
            createTabView(tabHost, XMPPRecentChatsActivity.class, "Chat",
                    ResIds.tab_chat,
                    DrawableIds.ic_tab_chat);

        /*Check if esms number*/
        if (LoginManager.getLoginResult() != null && LoginManager.getLoginResult().getCc() != null &&
                (LoginManager.getLoginResult().getCc().isEsms())){
            // Adds the SMS tab when the login result's country code marks esms, or failing that
            // when LoginSettings has SMS send mode on.
            createTabView(tabHost, SmsActivity.class, "SMS", ResIds.tab_sms,
                    DrawableIds.ic_tab_chat);
        }
        else if (LoginSettings.getInstance().isSmsSendMode()){
            createTabView(tabHost, SmsActivity.class, "SMS", ResIds.tab_sms,
                    DrawableIds.ic_tab_chat);
        }

       if (FeatureFlags.isResourceTrue(ResIds.web_page_tab_enabled)) // embedded web page tab
            createTabView(tabHost, WebViewActivity.class, "WebPage", ResIds.tab_web_page,
                    DrawableIds.ic_tab_web);

        createTabView(tabHost, SettingsActivity.class, "Settings",
                ResIds.tab_settings, DrawableIds.ic_tab_settings);
    }

    /**
     * Matches on the fully qualified name, for example com.oblezo.android.pico.DialPadActivity,
     * and returns null when no tab has that class.
     */
    private Class findTabClass(String name) {

        for (TabInfo info : tabs){
            if (name.equals(info.getTabClass().getName())){
                return info.getTabClass();
            }
        }
        return null;
    }

    /**
     * newJointer opens the contacts tab after storing XMPP as the list source, and share forwards
     * all extras to a conversation. Any other value is passed as the jidExtra of a conversation.
     * Without the extra, nothing happens.
     */
    private void handleIntent(Intent intent) {
        String notification = intent.getStringExtra("NOTIFICATION_MESSAGE");
        if (notification != null) {
            if (notification.equals("newJointer")) {
                Intent notificationIntent = new Intent(this, LaunchTabActivity.class);
                notificationIntent.putExtra("tab_class", com.oblezo.android.pico.ContactListActivity.class);
                Prefs.setTypedEnum(TypedPrefKey.CONTACT_LIST_STATE, ContactSource.XMPP);
                startActivity(notificationIntent);
            } else if (notification.equals("share")) {
                Intent notificationIntent = new Intent(this,
                        XMPPConversationActivity.class);
                notificationIntent.putExtras(intent);
                startActivity(notificationIntent);
            }else {
                Intent notificationIntent = new Intent(this,
                        XMPPConversationActivity.class);
                notificationIntent.putExtra(jidExtra, notification);
                startActivity(notificationIntent);
            }
        }
    }

    /**
     * Clears the TabHost and the list together before rebuilding, so indexes start again at 0.
     */
    void resetTabs() {
        tabHost.clearAllTabs();
        tabs.clear();
        rebuildTabs();
    }
    
    /**
     * Runs once per instance, in a set order: the content view before findViewById, dispatchCreate
     * before TabHost.setup, and the tabs before getCurrentTabInfo, which needs at least one tab.
     */
    final void initGui(){
        if (!guiInitialized){
            LogUtils.logDebug("PicoStartTab", "initGui");
            guiInitialized = true;
            PhApp.setCurrentActivity(this);

            setContentView(LayoutRes.tab_main);
            activityManager = new LocalActivityManager(this, false);
            tabHost = (TabHost) (findViewById(IdRes.tabhost));
            activityManager.dispatchCreate(savedState);
            tabHost.setup(activityManager);
            tabHost.setOnTabChangedListener(new ConfigEntry(this));
            rebuildTabs();
            tabManager = new TabManager(getCurrentTabInfo());
            displayInformationBar();
            showFirstActivity();
        }
    }
    /**
     * Selects the stored tab if one matches and always clears the preference, so it applies to one
     * start only.
     */
    private void showFirstActivity(){
        String name = Prefs.getString(PrefKey.FIRST_ACTIVITY_TO_DISPLAY);

        if (name != null && !name.equals("")){
            Class cls = findTabClass(name);
            if (cls != null)
                selectTab(cls);
        }
        Prefs.setString(PrefKey.FIRST_ACTIVITY_TO_DISPLAY, null);
    }
    /**
     * If addTabs fails part way, both tabHost and tabs are cleared and the build is tried once
     * more; a second failure is only printed.
     */
    final void rebuildTabs() {
        try{
            addTabs();
        }
        catch (Exception ex){
            try{
                tabHost.clearAllTabs();
                tabs.clear();
                addTabs();
            }
            catch (Exception ex2){
                ex2.printStackTrace();
            }
        }
    }
    
    /**
     * Compares classes by identity and selects the first match; no match, or null, leaves the
     * current tab as it is.
     */
    public final void selectTab(Class cls) {

        for (TabInfo info : tabs){
            if (cls == info.getTabClass()){
                tabHost.setCurrentTab(info.getIndex());
                break;
            }
        }
    }
    
    /**
     * False when the class has no tab.
     */
    public final boolean isTabSelected(Class cls) {
        boolean selected = false;

        for (TabInfo info : tabs){
            if (cls == info.getTabClass()){
                selected = (info.getIndex() == tabHost.getCurrentTab());
                break;
            }
        }
        return selected;
    }
    
    /**
     * Uses the tab position as an index into tabs.
     */
    public final TabInfo getCurrentTabInfo() {
        int currIndex = tabHost.getCurrentTab();
        return tabs.get(currIndex);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset before super.onCreate, which sets it when the session is not ACTIVE and the
        // activity is sent to SplashActivity.
        finishing = false;

        super.onCreate(savedInstanceState);

        // Setup runs only when the activity stays open.
        if (!finishing){
            LogUtils.logDebug("PicoStartTab", "onCreate begin");
            this.savedState = savedInstanceState;

            addListener(resumeListener);
            EventBus.register(syncListener);
            LanguageManager.addListener(pushListener);

            // Must exist before the first onResume builds the tabs.
            tabs = new ArrayList<TabInfo>();

            // Initialises the app only if that has not been done yet.
            if (!PhApp.appInit) PhApp.init();

            EventBus.flushPending();

            handleIntent(getIntent());

            LanguageManager.getInstance().selectLanguageFile();
            }
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("PicoStartTab", "onDestroy() begin");
    	
    	removeListener(resumeListener);
        EventBus.unregister(syncListener);
        LanguageManager.removeListener(pushListener);

        // Null when onCreate redirected or the GUI was never built.
        if (activityManager != null) {
            activityManager.removeAllActivities();
            // Tells the hosted activities whether this one is finishing.
            activityManager.dispatchDestroy(isFinishing());
            activityManager = null;
        }
        if (tabHost != null) {
            tabHost.clearAllTabs();
            tabHost = null;
        }
        super.onDestroy();
    }

    @Override
	public void onPause() {
		super.onPause();

        LogUtils.logDebug("PicoStartTab", "onPause begin");
        // Pauses the hosted activities and stops start notifications reaching this screen until
        // the next resume.
        if (activityManager != null) activityManager.dispatchPause(isFinishing());
        tabManager.setResumed(false);
        removeListener(resumeListener);

	}

    @Override
    public void onResume() {
        LogUtils.logDebug("PicoStartTab", "onResume() begin");
        super.onResume();

        if (activityManager != null) activityManager.dispatchResume();
        // addListener removes before adding, so repeated resumes never add the listener twice.
        tabManager.setResumed(true);
        addListener(resumeListener);
       	// The first resume builds the GUI, and later ones only refresh the info bar.
       	if (guiInitialized)
    		refreshInfoBar();
    	else
            initGui();
   	}
}
