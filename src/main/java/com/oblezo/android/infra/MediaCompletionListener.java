/*
 * Clears Ringer's media-playing flag when a MediaPlayer finishes playback, serving as its
 * completion callback.
 */
package com.oblezo.android.infra;

import android.media.MediaPlayer;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener
  {
      @Override
      public final void onCompletion(final MediaPlayer pMediaPlayer)
      {
          Ringer.mediaPlaying = false;
      }
  }
