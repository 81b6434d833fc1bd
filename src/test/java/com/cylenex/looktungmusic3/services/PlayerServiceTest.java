/*
 * Follows one tapped song into PlayerService. The intent the tap started is replayed into a
 * Robolectric-built service, and the test checks that the player plays that row's asset and that
 * the header shows the song. It reuses the launch, tap and assertPlays helpers.
 */
package com.cylenex.looktungmusic3.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;

import com.cylenex.looktungmusic3.MainActivity;
import com.cylenex.looktungmusic3.MainActivityTest;
import com.cylenex.looktungmusic3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @Test
    public void tappedSongPlaysItsAssetAndFillsTheHeader() throws Exception {
        MainActivity activity = MainActivityTest.launch(MainActivityTest.NO_STORE);
        MainActivityTest.tap(activity, 4);
        Intent intent = MainActivityTest.assertPlays(activity, 4);

        // The host's part: the shadow player knows no media until told; assets are told apart
        // by where they start in the package.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // All assets share the package's descriptor, so the offset alone tells which one was
        // opened.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        PlayerService service = Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1).get();

        assertTrue(service.mediaPlayer.isPlaying());
        // Row 4 is expected to be musix/song5.ogg; its data source must equal the one the player
        // was given.
        try (AssetFileDescriptor song5 = activity.getAssets().openFd("musix/song5.ogg")) {
            assertEquals(DataSource.toDataSource(song5.getFileDescriptor(), song5.getStartOffset(), song5.getLength()),
                    shadowOf(service.mediaPlayer).getDataSource());
        }
        assertEquals("อ้ายมันคนซั่ว", MainActivityTest.text(activity, R.id.tv_song_name));
        // playPos 4 plus one, over 20 queued songs.
        assertEquals("5/20", MainActivityTest.text(activity, R.id.tv_song_pos));
        assertEquals("04:51", MainActivityTest.text(activity, R.id.tv_song_duration));
    }
}
