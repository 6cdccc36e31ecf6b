package cz.dorvezo.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities. Keeps the live instances, the last resumed one at the end.
 */
public class Activity extends AppCompatActivity {

    /** Live instances in the order they were last resumed; one not yet resumed is at the start. */
    private static final List<Activity> sActivities = new ArrayList<>();

    /**
     * @return the live activity resumed last, or {@code null} when there is none.
     */
    public static Activity getLast() {
        // The last element is the most recently resumed live activity.
        return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
    }

    public static void finishAll() {
        // Iterates a copy, so removals from sActivities during the loop do not disturb it.
        for (Activity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Put at the start so a created but not yet resumed activity never becomes getLast().
        sActivities.add(0, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Remove then append moves this activity to the end without leaving a duplicate.
        sActivities.remove(this);
        sActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        // Dropped before super.onDestroy, so getLast() no longer returns a destroyed activity.
        sActivities.remove(this);
        super.onDestroy();
    }

    /**
     * @return {@code true} when the SDK may ask for the permissions it needs while this activity is
     * shown; an activity that asks for them itself returns {@code false}.
     */
    public boolean shouldAskPermissionFromSdk() {
        return true;
    }

    /**
     * @return the view set as this activity's content, or {@code null} before there is one.
     */
    public View getContentView() {
        ViewGroup content = findViewById(android.R.id.content);
        return content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }
}
