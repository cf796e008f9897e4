/*
 * Builds a ListView in code from the file names in the recordings folder and plays the tapped one,
 * keeping at most one MediaPlayer: each tap releases the old player before creating the next, and
 * onDestroy releases the last.
 */
package com.evrario.sazbaglama;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

/**
 * Lists the recordings in G.recAddress. Tapping one plays it; a new tap replaces the player.
 */
public class RecFiles extends AppCompatActivity {
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, so takes recorded later show only when the screen is rebuilt; names are
        // relative and are joined to recAddress at tap time.
        String[] files = new File(G.recAddress).list();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            try {
                player.setDataSource(G.recAddress + "/" + files[position]);
                player.prepare();
                player.start();
            } catch (IOException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        setContentView(list);
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
