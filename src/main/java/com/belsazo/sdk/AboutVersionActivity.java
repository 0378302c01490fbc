/*
 * Shows the app version and release date from the shared system config as the topics of two
 * setting rows, filled once from onCreate through init. Repeated taps on the version row flip the
 * system config's debug mode and report the new mode in a toast.
 */
package com.belsazo.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belsazo.sdk.view.SettingItem;

public class AboutVersionActivity extends BaseActivity {

    SettingItem version_no;
    SettingItem version_date;

    /**
     * Counts taps on the version row since the last toggle; it goes back to 0 only when a toggle
     * happens.
     */
    private int iCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_version);
        setPageName("AboutVersionActivity");
        init();
    }

    private void initViews() {
        version_no = (SettingItem) findViewById(R.id.version_no);
        version_date = (SettingItem) findViewById(R.id.version_date);
    }

    private void loadData() {
        version_date.setTopic(getResources().getText(R.string.version_date)
                + myconfig.getSystemConfig().getReleaseDate());
        version_no.setTopic(getResources().getText(R.string.version_no)
                + myconfig.getSystemConfig().getAppVersion());
    }

    private void init() {
        initViews();
        loadData();
    }

    public void myClickHandler(View v) {
        switch (v.getId()) {
            case R.id.version_no:
                iCount++;
                // The sixth tap makes iCount 6, which passes the test, toggles and resets, so each
                // later toggle takes six more taps; with no system config the count keeps rising
                // without toggling.
                if (iCount > 5 && myconfig.getSystemConfig() != null) {
                    iCount = 0;
                    myconfig.getSystemConfig().setDebugMode(!myconfig.getSystemConfig().getDebugMode());
                    // Reads the mode after flipping it, so the toast names the new mode.
                    Toast.makeText(this, myconfig.getSystemConfig().getDebugMode() ? "debug mode" : "normal mode"
                            , Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

}
