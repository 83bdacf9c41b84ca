package no.evralia.parko.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

/**
 * Up navigation from the action bar's home button.
 */
public class ActionBarHelper {

    /**
     * Goes to the parent screen. When the parent is not in this task, the task is rebuilt with the
     * parent's own parents; without a parent the activity just closes.
     */
    public static void navigateUp(Activity activity, Intent upIntent) {
        if (upIntent == null) {
            activity.finish();
        } else if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
            TaskStackBuilder.create(activity).addNextIntentWithParentStack(upIntent).startActivities();
            activity.finish();
        } else {
            // Brings the parent back on top of this task, closing what is above it.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(upIntent);
            activity.finish();
        }
    }
}
