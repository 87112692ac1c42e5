/*
 * Collects layout resource ids as public static constants for this package. One id is a fixed
 * value set in a static initializer; the rest are copied from R.layout fields of the same name.
 */
package com.oblezo.android.pico;

public final class LayoutIds {

	public static final int layout6;

	static {

		// This is a literal rather than an R reference, so it does not follow changes to the
		// generated ids.
		layout6 = 2130968582;
	}

	/**
	 * The class has only static members, so an instance carries no state.
	 */
	public LayoutIds() {

	}

	/**
	 * Each of these fields mirrors the R.layout entry with the same name.
	 */
	public static final int contact_list_activity = R.layout.contact_list_activity;
	public static final int conversationHeader = R.layout.conversationHeader;
	public static final int dialpad = R.layout.dialpad;
	public static final int drawing = R.layout.drawing;
	public static final int exit = R.layout.exit;
	public static final int number_row = R.layout.number_row;
	public static final int sbb_domain_list = R.layout.sbb_domain_list;
	public static final int sbb_language_list = R.layout.sbb_language_list;
	public static final int sbb_login = R.layout.sbb_login;
	public static final int sbb_signup = R.layout.sbb_signup;
	public static final int sbb_terms = R.layout.sbb_terms;
	public static final int sbb_validate = R.layout.sbb_validate;
	public static final int select_number_dialog = R.layout.select_number_dialog;
	public static final int settingsActivity = R.layout.settingsActivity;
	public static final int sizeChooserDialog = R.layout.sizeChooserDialog;
	public static final int smsActivity = R.layout.smsActivity;
	public static final int webLogin = R.layout.webLogin;
	public static final int xmppConversation = R.layout.xmppConversation;
}
