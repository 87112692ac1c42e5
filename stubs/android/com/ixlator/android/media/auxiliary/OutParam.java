package com.ixlator.android.media.auxiliary;

import java.lang.reflect.Field;

/**
 * Part of the stand-in for the native voice engine (see README, Stand-ins). The engine's JNI code
 * writes its results into the Integer and Boolean objects that the caller passes; this does the
 * same from Java.
 */
final class OutParam {
	private static final sun.misc.Unsafe UNSAFE;
	private static final long INT_VALUE;
	private static final long BOOLEAN_VALUE;

	static {
		try {
			Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			UNSAFE = (sun.misc.Unsafe) f.get(null);
			INT_VALUE = UNSAFE.objectFieldOffset(Integer.class.getDeclaredField("value"));
			BOOLEAN_VALUE = UNSAFE.objectFieldOffset(Boolean.class.getDeclaredField("value"));
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static void set(Integer out, int value) {
		UNSAFE.putIntVolatile(out, INT_VALUE, value);
	}

	static void set(Boolean out, boolean value) {
		UNSAFE.putBooleanVolatile(out, BOOLEAN_VALUE, value);
	}

	private OutParam() {
	}
}
