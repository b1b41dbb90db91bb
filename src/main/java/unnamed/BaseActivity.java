package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** The app's screens: AppCompat activities with a Toolbar as their action bar. */
public class BaseActivity extends AppCompatActivity {
}
