package app.effect;

import android.content.Intent;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.dispatch.TaskDispatcher;

import g.LauncherCallback;

/** The app's one base activity, which every screen extends. */
public class BaseActivity extends AppCompatActivity {
    /** Run by LauncherCallback when the screen capture consent comes back granted. */
    public TaskDispatcher captureCallback;
    public CompoundButton pendingSwitch;
    /** Set by the screens that ask for runtime permissions (MainActivity); null elsewhere. */
    public ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Registered once while the activity is constructed, since registering after onStart throws.
     * Used for the screen capture consent and the permission settings screens.
     */
    private final ActivityResultLauncher<Intent> launcher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LauncherCallback(this));

    public ActivityResultLauncher<Intent> getLauncher() {
        return launcher;
    }

    public ActivityResultLauncher<String[]> getPermissionLauncher() {
        return permissionLauncher;
    }
}
