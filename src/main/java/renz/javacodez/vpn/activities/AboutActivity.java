/*
 * Shows the About screen: a toolbar with an up arrow, a gray status bar and the app's version
 * name, and sends the up arrow back to the main screen.
 */
package renz.javacodez.vpn.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.briletec.apps.R;

import unnamed.BaseActivity;
import unnamed.VersionUtils;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("About");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The status bar color set below only takes effect once the window draws system bar
        // backgrounds and the translucent status flag is cleared.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.GRAY);

        final TextView versionValue = findViewById(R.id.app_version);
        versionValue.setText(VersionUtils.getVersionName(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // FLAG_ACTIVITY_REORDER_TO_FRONT reuses a MainActivity already in the task instead of
            // stacking a new one, and finish() drops this screen so Back does not return to it.
            Intent intent = new Intent(this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
