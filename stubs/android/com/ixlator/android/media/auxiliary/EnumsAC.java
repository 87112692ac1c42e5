package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): the engine's enums.
 */
public final class EnumsAC {
	public enum LogLevel {
		AC_LOG_LEVEL_VERBOSE,
		AC_LOG_LEVEL_DEBUG,
		AC_LOG_LEVEL_INFO,
		AC_LOG_LEVEL_WARN,
		AC_LOG_LEVEL_ERROR,
		AC_LOG_LEVEL_ASSERT
	}

	public enum audioManagementMode {
		VE_AUDIO_MASTER
	}

	public enum FileType {
		WAV,
		PCM
	}

	/** Where a played file is heard: locally, sent to the far end, or both. */
	public enum MixOption {
		LOCAL,
		REMOTE,
		BOTH
	}

	public enum DtmfMode {
		INBAND,
		OUTOFBAND
	}

	public enum HoldMode {
		HOLD_SND_AND_RCV(0),
		HOLD_INACTIVE(3);

		private final int value;

		HoldMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum CodecControl {
		CODEC_CONTROL_AUTO,
		CODEC_CONTROL_MANUAL
	}

	/** The ordinals are AudioIF's route codes: 0 receiver, 1 speaker, 2 Bluetooth. */
	public enum audioRouteState {
		AUDIO_ROUTE_RECEIVER,
		AUDIO_ROUTE_SPEAKER,
		AUDIO_ROUTE_BT
	}

	private EnumsAC() {
	}
}
