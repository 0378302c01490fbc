/*
 * Edits the music options for expert mode: a metronome switch, a no-music checkbox and the chosen
 * mix track, all read from and written to myconfig's user config. The track is picked in
 * ListMainActivity, started for a result, and the choice is read back from the system config when
 * that screen returns.
 */
package com.belsazo.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.view.SettingItem;

public class SettingMusicActivity extends BaseActivity {
    private SettingItem itemMetronome;
    private SettingItem itemMix;
    private CheckBox itemNoMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_music);
        setPageName("SettingMusicActivity");

        init();
    }

    private void initViews()
    {
        itemMetronome = (SettingItem) findViewById(R.id.setting_data);
        itemNoMusic = (CheckBox) findViewById(R.id.settings_no_music);
        itemMix = (SettingItem) findViewById(R.id.setting_mix);
    }

    private void init()
    {
        initViews();

        // Loaded in onCreate and again after the track picker returns; there is no reload in
        // onResume.
        loadSetting();
    }

    private void loadSetting()
    {
        itemMetronome.setState(myconfig.getUserConfig().getUseMetronome());

        itemNoMusic.setChecked(myconfig.getUserConfig().getExpertNoMusic());

        // An id of 0 or below, or a missing database, leaves the mix summary unchanged.
        if (myconfig.getUserConfig().getExpertMusic() > 0) {
            if (myconfig.getDatabase() != null) {
                Music music = myconfig.getDatabase().getMusicById(myconfig.getUserConfig().getExpertMusic());
                itemMix.setSummary(music.getName());
            }
        }
    }

    private void saveSetting()
    {
        // Only the metronome switch goes through here; the no-music checkbox is written to the
        // user config as soon as it is clicked.
        myconfig.getUserConfig().setUseMetronome(itemMetronome.getState());

        myconfig.getUserConfig().saveUserConfig();
    }

    @Override
    protected void onPause() {
        saveSetting();

        super.onPause();
    }

    /**
     * Opens the list screen in mix-selection mode with request code 20, which onActivityResult
     * matches.
     */
    private void startSelectMusicActivity() {
        Intent intent = new Intent(SettingMusicActivity.this, ListMainActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("currentPage", 2);
        intent.putExtra("selectmix", true);
        startActivityForResult(intent, 20);
    }

    public void myClickHandler(View v) {
        switch(v.getId()) {
            case R.id.settings_no_music:
                myconfig.getUserConfig().setExpertNoMusic(itemNoMusic.isChecked());
                break;
            case R.id.setting_mix:
                startSelectMusicActivity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // 选择混音
            case 20:
                // The pick is read from the system config whatever the result code; only a
                // positive id replaces the stored track, and the summary is reloaded either way.
                if (myconfig.getSystemConfig().getSelectedMusic() > 0) {
                    myconfig.getUserConfig().setExpertMusic(myconfig.getSystemConfig().getSelectedMusic());
                }
                loadSetting();
                break;
            default:
                break;
        }
    }
}
