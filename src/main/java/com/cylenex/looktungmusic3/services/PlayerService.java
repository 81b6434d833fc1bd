/*
 * Plays one bundled song per start command. An ACTION_FIRST intent makes it read the song at
 * Constants.playPos from the shared queue, open its asset and play it with a fresh MediaPlayer. It
 * then pushes the name, 1-based position, duration and art into the header through
 * Constants.context. The queue and position must therefore be set before the service is started.
 */
package com.cylenex.looktungmusic3.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.cylenex.looktungmusic3.MainActivity;
import com.cylenex.looktungmusic3.models.ItemSong;
import com.cylenex.looktungmusic3.utils.Constants;

import java.io.IOException;

/**
 * Plays the song at Constants.playPos of Constants.arrayList_play from the app's assets and puts
 * it into the player header of Constants.context.
 */
public class PlayerService extends Service {

    public static final String ACTION_FIRST = "com.cylenex.looktungmusic1.action.ACTION_FIRST";
    private static final String ASSET_PREFIX = "asset:///";

    MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or a null intent, starts nothing.
        if (intent != null && ACTION_FIRST.equals(intent.getAction())) {
            playSong(Constants.arrayList_play.get(Constants.playPos));
        }
        return START_NOT_STICKY;
    }

    private void playSong(ItemSong song) {
        // Releasing the previous player stops its song before the next starts, so only one plays.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try (AssetFileDescriptor afd = getAssets().openFd(song.getUrl().substring(ASSET_PREFIX.length()))) {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the header keeps showing the previous song.
            return;
        }
        ((MainActivity) Constants.context).changeText(song.getName(), Constants.playPos + 1, Constants.arrayList_play.size(), song.getDuration(), song.getThumb(), "service");
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
