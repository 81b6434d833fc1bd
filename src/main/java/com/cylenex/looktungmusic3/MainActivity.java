/*
 * Builds the main screen: it inflates the layout, keeps the four header views and adds
 * FragmentHome to frame_content. changeText fills the header, and PlayerService calls it through
 * Constants.context once a song has started.
 */
package com.cylenex.looktungmusic3;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylenex.looktungmusic3.fragments.FragmentHome;

/**
 * Hosts FragmentHome above the player header, which shows the song that is queued or playing.
 */
public class MainActivity extends AppCompatActivity {

    TextView tv_song_name, tv_song_pos, tv_song_duration;
    ImageView iv_song_art;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tv_song_name = findViewById(R.id.tv_song_name);
        tv_song_pos = findViewById(R.id.tv_song_pos);
        tv_song_duration = findViewById(R.id.tv_song_duration);
        iv_song_art = findViewById(R.id.iv_song_art);

        // After a recreation the fragment manager restores FragmentHome itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_content, new FragmentHome()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public void changeText(String name, int pos, int size, String duration, int thumb, String from) {
        tv_song_name.setText(name);
        // pos is printed as given, so callers pass it 1-based: playPos 4 of 20 songs shows as
        // 5/20.
        tv_song_pos.setText(pos + "/" + size);
        tv_song_duration.setText(duration);
        iv_song_art.setImageResource(thumb);
    }
}
