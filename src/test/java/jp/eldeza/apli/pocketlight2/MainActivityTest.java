/*
 * Robolectric tests that drive the flashlight app through its own launch intent, its options menu
 * and the views on whichever screen is showing, then check the window flags, the brightness, the
 * light's colour and what is saved in shared preferences. The helpers in Start find the current
 * screen and the light, while control, release and changes here find slider and buttons, let the
 * slider go, and count blinks by idling the main looper against the wall clock. Tests that count
 * blinks rely on real time passing, so they take seconds each.
 */
package jp.eldeza.apli.pocketlight2;

import static jp.eldeza.apli.pocketlight2.Start.background;
import static jp.eldeza.apli.pocketlight2.Start.brightness;
import static jp.eldeza.apli.pocketlight2.Start.choose;
import static jp.eldeza.apli.pocketlight2.Start.launch;
import static jp.eldeza.apli.pocketlight2.Start.light;
import static jp.eldeza.apli.pocketlight2.Start.openMenu;
import static jp.eldeza.apli.pocketlight2.Start.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Index i is both the i-th colour button and the value the app saves under "color" after that
     * button is clicked, so the order must match BUTTONS.
     */
    private static final int[] COLOURS = {
            Color.rgb(255, 255, 255), Color.rgb(255, 20, 20), Color.rgb(20, 20, 255), Color.rgb(255, 255, 20),
            Color.rgb(20, 255, 20), Color.rgb(20, 255, 255), Color.rgb(255, 20, 255)};
    /**
     * One character per button label, in the same order as COLOURS; substring(i, i + 1) gives the
     * label of button i.
     */
    private static final String BUTTONS = "白赤青黄緑水紫";

    /**
     * The tests read the keys "color" and "seekBarNum" from this store, writing them directly only
     * to set up a launch.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pocketlight2", Context.MODE_PRIVATE);
    }

    /**
     * Searches only the direct children of the screen shown now and returns the first that fits,
     * failing the test if none does.
     */
    private static <T extends View> T control(MainActivity activity, Class<T> type, String text) {
        ViewGroup screen = screen(activity);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            // A non-null text casts the child to Button, so pass text only when type is Button; a
            // null text takes the first view of the type.
            if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText().toString()))) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    /** Drags the slider to progress and lets it go. */
    private static void release(MainActivity activity, int progress) {
        SeekBar seekBar = control(activity, SeekBar.class, null);
        seekBar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the listener's stop callback is
        // invoked directly to stand for the finger lifting.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /** Counts how often the light's colour changes within ms, running what the timer posts. */
    private static int changes(MainView light, long ms, int colour) throws InterruptedException {
        int changes = 0;
        int last = background(light);
        // Starts true when the light already shows the colour, so a run with no change still
        // counts as having seen it.
        boolean seenColour = last == colour;
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Idling runs everything posted to the main looper so far, so blinks the timer has
            // scheduled are painted before the sample is taken.
            shadowOf(Looper.getMainLooper()).idle();
            int now = background(light);
            // Any sample that is neither the colour nor black fails the test at once.
            assertTrue(now == colour || now == Color.BLACK);
            seenColour |= now == colour;
            if (now != last) {
                changes++;
                last = now;
            }
            // Sampling is about every 5 ms by wall clock, so counts vary from run to run and
            // callers check a range, not an exact number.
            Thread.sleep(5);
        }
        // Without this, a light stuck on black would report zero changes and pass as steady.
        assertTrue(seenColour);
        return changes;
    }

    @Test
    public void startShowsSteadyWhiteLightFullScreenAtFullBrightness() throws Exception {
        MainActivity activity = launch().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(1f, brightness(activity), 0f);
        assertEquals(COLOURS[0], background(light(activity)));
        // Zero changes over 400 ms means the default start does not blink.
        assertEquals(0, changes(light(activity), 400, COLOURS[0]));
    }

    @Test
    public void touchingTheLightClosesTheApp() throws Exception {
        MainActivity activity = launch().get();
        // A single ACTION_DOWN at (10, 10), with no matching UP, is enough to finish the activity.
        light(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void brightnessMenuShowsControlsAndItsFirstItemReturnsToTheLight() throws Exception {
        MainActivity activity = launch().get();
        choose(activity, "明るさ変更");
        // The controls screen runs at half brightness; the light screen is back at 1 below.
        assertEquals(0.5f, brightness(activity), 0f);
        assertEquals(100, control(activity, SeekBar.class, null).getMax());
        for (char colour : BUTTONS.toCharArray()) {
            control(activity, Button.class, String.valueOf(colour));
        }
        // openMenu prepares the menu again, so the first item's title reflects the screen now
        // shown rather than the one at launch.
        assertEquals("ライトに戻る", openMenu(activity).getItem(0).getTitle());

        choose(activity, "ライトに戻る");
        assertEquals(1f, brightness(activity), 0f);
        assertEquals(COLOURS[0], background(light(activity)));
        assertEquals("明るさ変更", openMenu(activity).getItem(0).getTitle());
        // Going back saves colour 0 and slider 0 even though neither was touched; the default of
        // -1 makes a missing key fail.
        assertEquals(0, preferences().getInt("color", -1));
        assertEquals(0, preferences().getInt("seekBarNum", -1));
    }

    @Test
    public void eachColourButtonLightsItsColourAndSavesItWithTheSlider() throws Exception {
        MainActivity activity = launch().get();
        choose(activity, "明るさ変更");
        // The slider is set once before the loop, so every colour click must save 25 alongside its
        // own index.
        release(activity, 25);
        for (int i = 0; i < COLOURS.length; i++) {
            if (i > 0) {
                // A colour click returns to the light screen, so the menu is chosen again to reach
                // the buttons.
                choose(activity, "明るさ変更");
            }
            control(activity, Button.class, BUTTONS.substring(i, i + 1)).performClick();
            assertEquals(light(activity).getParent(), screen(activity));
            assertEquals(COLOURS[i], background(light(activity)));
            assertEquals(1f, brightness(activity), 0f);
            assertEquals(i, preferences().getInt("color", -1));
            assertEquals(25, preferences().getInt("seekBarNum", -1));
        }
    }

    @Test
    public void sliderBlinksTheLightEveryTenfoldMillisecondsWithA300Floor() throws Exception {
        MainActivity activity = launch().get();
        MainView light = light(activity);
        choose(activity, "明るさ変更");
        release(activity, 5);
        // 300 ms, not 50: about four changes in 1.2 s.
        int changes = changes(light, 1200, COLOURS[0]);
        assertTrue("changes at 300 ms: " + changes, changes >= 2 && changes <= 6);
        release(activity, 100);
        changes = changes(light, 1200, COLOURS[0]);
        assertTrue("changes at 1000 ms: " + changes, changes >= 1 && changes <= 3);

        // Stop on the black phase: the colour is painted again and stays.
        long end = System.currentTimeMillis() + 3000;
        // Waits up to 3 s for a black phase, idling the looper so the timer's posts run.
        while (background(light) != Color.BLACK && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(Color.BLACK, background(light));
        // Letting go at 0 stops blinking even in the black phase, and the colour is painted
        // straight back.
        release(activity, 0);
        assertEquals(COLOURS[0], background(light));
        assertEquals(0, changes(light, 700, COLOURS[0]));
    }

    @Test
    public void newStartTakesTheSavedColourAndBlinkRateBack() throws Exception {
        // commit writes before launch, so the new activity reads these values at start.
        preferences().edit().putInt("color", 2).putInt("seekBarNum", 5).commit();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        MainView light = light(activity);
        // Blue, blinking at 300 ms rather than 50.
        int changes = changes(light, 1200, COLOURS[2]);
        assertTrue("changes at 300 ms: " + changes, changes >= 1 && changes <= 6);
        choose(activity, "明るさ変更");
        assertEquals(5, control(activity, SeekBar.class, null).getProgress());

        // Once the activity is destroyed, as on rotation, its timer posts no more blinks.
        controller.pause().stop().destroy();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Passing the current background as the colour lets the light rest on either phase, as
        // long as it never changes again.
        assertEquals(0, changes(light, 700, background(light)));

        preferences().edit().putInt("color", 9).putInt("seekBarNum", 0).commit();
        // A saved colour of 9 lies outside COLOURS, and the light gets no background at all;
        // background() cannot read a null drawable, so getBackground is checked directly.
        assertNull(light(launch().get()).getBackground());
    }

    @Test
    public void privacyPolicyMenuShowsThePageInTheWebView() throws Exception {
        MainActivity activity = launch().get();
        choose(activity, "プライバシーポリシー");
        // The page is loaded into the view with id webview on whichever screen the menu item
        // shows.
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://apli.appmaker.example/android_appli/ex/privacy_policy.html",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void homePageMenuShowsThePageWithJavaScriptOn() throws Exception {
        MainActivity activity = launch().get();
        choose(activity, "AppMaker Home Page");
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://apli.appmaker.example/home/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void screenStaysOnOnlyWhileInFront() throws Exception {
        ActivityController<MainActivity> controller = launch();
        int flags = controller.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        flags = controller.pause().get().getWindow().getAttributes().flags;
        // The keep-screen-on flag is set while resumed and cleared once paused.
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
