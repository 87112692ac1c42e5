package com.oblezo.android.pico;

/**
 * Layouts that the screens show.
 */
public final class LayoutIds2 {
	public static final int action_bar_steps = R.layout.action_bar_steps;
	public static final int addContact = R.layout.addContact;
	public static final int addressRow = R.layout.addressRow;
	public static final int callInfo = R.layout.callInfo;
	public static final int callLogRow = R.layout.callLogRow;
	public static final int callNotification = R.layout.callNotification;
	public static final int contactDetails = R.layout.contactDetails;
	public static final int contact_row = R.layout.contact_row;
	public static final int country_list_item = R.layout.country_list_item;
	public static final int emailRow = R.layout.emailRow;
	public static final int entryRow = R.layout.entryRow;
	public static final int errorDialog = R.layout.errorDialog;
	public static final int facebookLayout = R.layout.facebookLayout;
	public static final int gvt_dialog = R.layout.gvt_dialog;
	public static final int gvt_login = R.layout.gvt_login;
	public static final int gvt_tutorial = R.layout.gvt_tutorial;
	public static final int incomingCallLayout = R.layout.incomingCallLayout;
	public static final int infoLayout = R.layout.infoLayout;
	public static final int inviteLayout = R.layout.inviteLayout;
	public static final int landline_screen = R.layout.landline_screen;
	public static final int loading = R.layout.loading;
	public static final int loading_screen = R.layout.loading_screen;
	public static final int mobile_screen = R.layout.mobile_screen;
	public static final int numberPickerDialog = R.layout.numberPickerDialog;
	public static final int numberPickerRow = R.layout.numberPickerRow;
	public static final int offline_screen = R.layout.offline_screen;
	public static final int paltel_login = R.layout.paltel_login;
	public static final int phoneRow = R.layout.phoneRow;
	public static final int popup_screen = R.layout.popup_screen;
	public static final int portal_screen = R.layout.portal_screen;
	public static final int push_error_screen = R.layout.push_error_screen;
	public static final int recentCallsLayout = R.layout.recentCallsLayout;
	public static final int ringtoneLayout = R.layout.ringtoneLayout;
	public static final int sms_compose = R.layout.sms_compose;
	public static final int sms_conversation = R.layout.sms_conversation;
	public static final int sms_message_row = R.layout.sms_message_row;
	public static final int splash = R.layout.splash;
	public static final int support = R.layout.support;
	public static final int terms_screen = R.layout.terms_screen;
	public static final int upcLogin = R.layout.upcLogin;
	public static final int upcTerms = R.layout.upcTerms;
	public static final int upc_about = R.layout.upc_about;
	public static final int upc_country_selection = R.layout.upc_country_selection;
	public static final int upc_dialog = R.layout.upc_dialog;
	public static final int upc_embedded_browser = R.layout.upc_embedded_browser;
	public static final int welcome_screen = R.layout.welcome_screen;
	public static final int xmpp_add_contact = R.layout.xmpp_add_contact;
	public static final int xmpp_attaching = R.layout.xmpp_attaching;
	public static final int xmpp_group_name = R.layout.xmpp_group_name;
	public static final int xmpp_message_row = R.layout.xmpp_message_row;
	public static final int xmpp_profile = R.layout.xmpp_profile;
	public static final int xmpp_recent_chats = R.layout.xmpp_recent_chats;
	public static final int xmpp_search_contacts = R.layout.xmpp_search_contacts;
	public static final int xmpp_search_row = R.layout.xmpp_search_row;
	public static final int app_management = R.layout.app_management;
}
