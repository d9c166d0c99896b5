/*
 * Shared helpers that start the app as a launcher would, drive its options menu and read the shown
 * screen, the light's colour and the window brightness. launch must come first; the other helpers
 * read the activity it returns. screen, light and background assume the light screen's layout,
 * where the light is the first child of the root. MainActivityTest builds on these, and run prints
 * the start state.
 */
package jp.eldeza.apli.pocketlight2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the app in Robolectric the way a phone's launcher starts it and prints what shows.
 * Run with mvn -B test -Dtest=Start. The tests start the app and use its menu through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Builds the activity that the package's launch intent names and takes it to resumed. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent by name, so the tests follow whatever activity
        // the manifest marks as the launcher.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible; the
        // unchecked cast assumes that activity is MainActivity.
        return (ActivityController<MainActivity>) Robolectric.buildActivity(type, intent).setup();
    }

    /** Opens the options menu as the action bar's overflow button does, which prepares it again. */
    static Menu openMenu(Activity activity) {
        MenuBuilder menu = (MenuBuilder) shadowOf(activity).getOptionsMenu();
        menu.changeMenuMode();
        return menu;
    }

    /** Opens the menu and taps the item with this title. */
    static void choose(Activity activity, String title) {
        Menu menu = openMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Titles must match exactly; the first match is performed, and a missing title fails
            // the test.
            if (title.equals(item.getTitle().toString())) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The views of the screen that is shown now. */
    static ViewGroup screen(Activity activity) {
        // Child 0 of the content frame is the root of the layout set most recently, so the result
        // changes as the app switches screens.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The light: the view inside the light screen's layout. */
    static MainView light(Activity activity) {
        // A valid cast only while the light screen is shown.
        return (MainView) screen(activity).getChildAt(0);
    }

    /** The light's colour. */
    static int background(MainView light) {
        // Throws when the light has no background or is not a plain colour.
        return ((ColorDrawable) light.getBackground()).getColor();
    }

    static float brightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = launch().get();
        // Masking drops the alpha byte: opaque white 0xFFFFFFFF prints as #FFFFFF.
        System.out.printf("light: #%06X%n", background(light(activity)) & 0xFFFFFF);
        System.out.println("brightness: " + brightness(activity));
        System.out.println("menu: " + openMenu(activity).getItem(0).getTitle());
    }
}
