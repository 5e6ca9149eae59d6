package unnamed;

import android.app.Activity;

/**
 * The activity base that the plugin manager tracks.
 */
public abstract class ActivityHandle extends Activity implements LifecycleHost {
}
