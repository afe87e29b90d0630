package com.norrolio.testamcatlib.callbacks;

import android.media.MediaPlayer;

/**
 * End of an audio playback (onCompletion) or its failure.
 */
public interface AudioPlayListener extends MediaPlayer.OnCompletionListener {

    void onAudioError(Exception exception);
}
