/*
 * Plays one sound at a time from a raw resource, a Uri or a Uri string, and plays nothing unless
 * AppData.soundOnError is set. Each play call first releases the player left from the previous
 * sound. The completion listener releases the player again when playback ends, so mMediaPlayer
 * holds at most one MediaPlayer.
 */
package sellalix.ru.wms4client.Media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import sellalix.ru.wms4client.AppData;

public class AudioPlayer {
    /**
     * Holds the current player, or null when nothing has played yet or the last sound has
     * finished.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Calling this when the player is already null does nothing, so the completion listener and
     * the next play call can both reach it.
     */
    private void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void play(Context context, int resId) {
        stop();

        try {
            if (AppData.soundOnError) {
                mMediaPlayer = MediaPlayer.create(context, resId);

                mMediaPlayer.setOnCompletionListener(mp -> stop());

                mMediaPlayer.start();
            }
        }catch(Exception e)
        {
            // A failure from create or start is logged and dropped, and no sound plays.
            Log.d("tag","выбран пункт без звуков"+e.toString());
        }
    }

    public void play(Context context, Uri uri) {
        stop();

        try {
            if (AppData.soundOnError) {
                mMediaPlayer = MediaPlayer.create(context, uri);

                mMediaPlayer.setOnCompletionListener(mp -> stop());

                mMediaPlayer.start();
            }
        }catch(Exception e)
        {
            Log.d("tag","выбран пункт без звуков"+e.toString());
        }
    }

    public void play(Context context, String uriStr) {
        stop();

        try {
            if (AppData.soundOnError) {
                mMediaPlayer = MediaPlayer.create(context, Uri.parse(uriStr));

                mMediaPlayer.setOnCompletionListener(mp -> stop());

                mMediaPlayer.start();
            }
        }catch(Exception e)
        {
            Log.d("tag","выбран пункт без звуков"+e.toString());
        }
    }
}
