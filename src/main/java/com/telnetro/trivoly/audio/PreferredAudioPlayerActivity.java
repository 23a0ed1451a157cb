/*
 * Settings screen for choosing which player the gesture receiver controls and for switching that
 * receiver on or off. On each resume it reads the stored player type, shows the matching icon and
 * name, and sets the switch from the stored enabled flag. Tapping the player row opens a
 * single-choice dialog, and its checked position is stored as the new player type when the
 * positive button is pressed. Flipping the switch calls AudioPlaybackReceiver.setEnabled, which
 * updates both the component state and the flag.
 */
package com.telnetro.trivoly.audio;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.R;

/**
 * Setting for preferred audio player
 */
public class PreferredAudioPlayerActivity extends BaseActivity implements DialogInterface.OnClickListener, android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    ViewFlipper flipper;

    SharedPreferences prefs;

    View playerContainer;

    ImageView playerIcon;

    TextView playerName;

    SwitchCompat toggle;

    // 0 = Play Music, 1 = Spotify, 2 = Sonos
    private int selectedPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_preferred_player);
        setupDrawers(savedInstanceState,true);

        setTitle(R.string.remote_audio);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        flipper = (ViewFlipper) findViewById(R.id.watch_flipper);

        playerContainer = findViewById(R.id.audio_player_container);
        playerContainer.setOnClickListener(this);

        playerIcon = (ImageView) findViewById(R.id.audio_player_icon);
        playerName = (TextView) findViewById(R.id.audio_player_name);

        toggle = (SwitchCompat) findViewById(R.id.toggle_control);
        toggle.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSelectedPlayer();
        // setPlayer writes its argument back to preferences, so each resume saves the loaded type
        // again (0 when nothing was stored).
        setPlayer(selectedPlayer);
    }

    private void setPlayer(int playerType) {
        // Types outside 0 to 2 leave the icon and name unchanged but are still saved below.
        switch (playerType) {
            case 1:
                playerIcon.setImageResource(R.drawable.spotify);
                playerName.setText(R.string.audio_player_spotify);
                break;
            case 0:
                playerIcon.setImageResource(R.drawable.play_music);
                playerName.setText(R.string.audio_player_play_music);
                break;
            case 2:
                playerIcon.setImageResource(R.drawable.sonos);
                playerName.setText(R.string.audio_player_sonos);
                break;
        }

        selectedPlayer = playerType;

        prefs.edit()
                .putInt("com.telnetro.trivoly.PREF_KEY_AUDIO_PLAYER", playerType)
                .apply();

        boolean enabled = prefs.getBoolean("com.telnetro.trivoly.PREF_KEY_AUDIO_ENABLED", false);

        // If the stored flag differs from the switch, this fires onCheckedChanged, which calls
        // setEnabled with that same value and so applies the component state again.
        toggle.setChecked(enabled);
    }

    private void loadSelectedPlayer() {
        selectedPlayer = prefs.getInt("com.telnetro.trivoly.PREF_KEY_AUDIO_PLAYER", 0);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog d = (AlertDialog) dialog;
        ListView v = d.getListView();
        // The item listener is null, so the choice is read only here, on the positive button. The
        // starting check is the stored type.
        int index = v.getCheckedItemPosition();
        setPlayer(index);
    }

    @Override
    public void onClick(View v) {
        showPlayerDialog();
    }

    private void showPlayerDialog() {
        loadSelectedPlayer();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remote_audio_label_settings);
        builder.setSingleChoiceItems(R.array.player_types, selectedPlayer, null);
        builder.setPositiveButton(R.string.remote_audio_dialog_positive, this);
        // A null listener makes the negative button only dismiss the dialog, leaving the stored
        // type as it was.
        builder.setNegativeButton(R.string.remote_audio_dialog_negative, null);
        builder.create().show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AudioPlaybackReceiver.setEnabled(this, isChecked);
    }
}
