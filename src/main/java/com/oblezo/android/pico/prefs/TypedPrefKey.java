/*
 * Keys for preferences whose value needs a class beyond Prefs' basic types; each constant carries
 * its PrefType, the class used to rebuild the value, and a default. ENUM keys are saved as the
 * ordinal of one of keyClass's constants and read back through Prefs.getTypedEnum. CLASS_JSON keys
 * are saved as Gson JSON through Prefs.setTypedJson, and both CLASS_JSON keys default to null, so
 * an unset one reads as null.
 */
package com.oblezo.android.pico.prefs;

import com.oblezo.android.media.VideoCodecList;
import com.oblezo.android.notifications.CommercialMessageObject;
import com.oblezo.android.pico.ContactSource;
import com.oblezo.android.pico.settings.SettingState;
import com.oblezo.android.pico.settings.TriState;
import com.oblezo.android.pico.login.sbb.SbbLoginState;

/**
 * Preference keys with a stored type, a value class and a default value.
 */
public enum TypedPrefKey {
	VIDEO_CODEC_LIST(PrefType.CLASS_JSON, VideoCodecList.class, null),
	COMMERCIAL_MESSAGE(PrefType.CLASS_JSON, CommercialMessageObject.class, null),
	CONTACT_LIST_STATE(PrefType.ENUM, ContactSource.class,
			ContactSource.NATIVE),

	STUN_SETTING(PrefType.ENUM, SettingState.class, SettingState.DISABLED),

	/** Whether to use a specific ringtone or not */
	USE_SPECIFIC_RINGTONE(PrefType.ENUM, TriState.class, TriState.NOT_INITIALIZE),

	VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN(PrefType.ENUM,TriState.class,TriState.NOT_INITIALIZE),
	/** Whether to use video or not */
	VIDEO_SETTING(PrefType.ENUM, SettingState.class, SettingState.DISABLED),

	/**
	 * An unset login state reads as SbbLoginState.SPLASH.
	 */
	SBB_LOGIN_STATE(PrefType.ENUM, SbbLoginState.class, SbbLoginState.SPLASH);

	private final PrefType type;
	private final Class keyClass;
	private final Object defaultValue;
	
	private TypedPrefKey(PrefType type, Class keyClass, Object defaultValue) {
		this.type = type;
		this.keyClass = keyClass;
		this.defaultValue = defaultValue;
	}

	public final PrefType getType() {
		return type;
	}

	public final Class getKeyClass() {
		return keyClass;
	}	
	
	public final Object getDefaultValue() {
		return defaultValue;
	}

}
