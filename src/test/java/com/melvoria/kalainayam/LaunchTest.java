/*
 * Resolves the app's launcher activity from the package manager, the way the system would at
 * launch, and starts it. The test checks that it is the mobile-number entry screen and prints its
 * visible view tree. The launcher intent is limited to this app's package, so only its own
 * manifest entries can match.
 */
package com.melvoria.kalainayam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvoria.kalainayam.Activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: the web service's stand-in, then the launcher activity as the system would,
 * and prints what its screen shows.
 */
public class LaunchTest extends AppTest {

    @Test
    public void launcherShowsTheMobileNumberScreen() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(BuildConfig.APPLICATION_ID);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // The first match must be HomeActivity, so the launcher entry in the manifest is checked,
        // not assumed.
        assertEquals(HomeActivity.class.getName(), info.activityInfo.name);

        // The activity class is loaded from the resolved name, so the test starts whatever the
        // manifest declares. setup() takes it through create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
        assertNotNull(activity.findViewById(R.id.mobile_no_edt));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.continue_btn).getVisibility());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that isn't VISIBLE is skipped together with all its children, so hidden subtrees
        // never appear in the output.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews add their text in quotes and, when present, their hint. Other views print only
        // their simple class name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                + (((TextView) view).getHint() != null ? " hint \"" + ((TextView) view).getHint() + "\"" : "") : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent, so the printout mirrors the
                // tree's depth.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
