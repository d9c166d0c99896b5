/*
 * Fills the screen with a chosen color at full brightness and can make it blink, with a control
 * panel for choosing the color and the blink interval. onCreate reads the saved color index and
 * seek bar value from preferences. It builds two layouts: screenLayout holds the colored MainView,
 * and controlLayout holds a seek bar and seven color buttons. The options menu swaps between the
 * layouts, and returnLight switches back to the light and saves both settings. When the seek bar
 * value is nonzero, a Timer thread calls blinkLight at a fixed rate, which posts to the
 * main-thread Handler to alternate the view between the chosen color and black.
 */
package jp.eldeza.apli.pocketlight2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

    /**
     * Colored surface that fills screenLayout; its background color is the light itself.
     */
    private MainView view = null;
    private LinearLayout screenLayout = null;
    private LinearLayout controlLayout = null;
    private Window window = null;
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Reused for each of the seven color buttons in onCreate, so afterwards it refers only to the
     * last one; the listeners work on view instead.
     */
    private Button button = null;
    /**
     * True while controlLayout is on screen; it decides the first menu item's label and action.
     */
    private boolean setScrnFlg = false;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Color index 0 to 6 read by onCreate, the seek bar listener and blinkLight; any other value
     * leaves the background as it was.
     */
    private int color = 0;
    private SeekBar seekBar = null;
    /**
     * Seek bar progress from 0 to 100, where 0 means a steady light with no timer.
     */
    private int seekBarNum = 0;
    /**
     * Blink period in milliseconds, ten times seekBarNum but never below 300 unless it is zero.
     */
    private long time = 0;
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Blink phase: false means the next tick turns the view black, and true means it restores the
     * color.
     */
    private boolean blinkFlg = false;
    /**
     * Created in onCreate on the main thread, so runnables posted from the timer thread run where
     * views may be changed.
     */
    private Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//強制非全画面を解除する
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//ステータスバーを非表示にする
        setTheme(android.R.style.Theme_Holo);

        //設定値を保存するプリファレンスを設定
        sharedPreferences = getSharedPreferences("pocketlight2", MODE_PRIVATE);
        // The editor is kept for the activity's lifetime and reused by returnLight.
        editor = sharedPreferences.edit();

        //輝度の設定
        layoutParams = getWindow().getAttributes();
        // 1f is the highest brightness override for this window.
        layoutParams.screenBrightness = 1f;
        getWindow().setAttributes(layoutParams);

        //プリファレンスから変数を取り出す
        color = sharedPreferences.getInt("color", 0);
        // With nothing saved yet, the light starts white and steady.
        seekBarNum = sharedPreferences.getInt("seekBarNum", 0);

        //Handlerの設定
        handler = new Handler();

        //Viewの設定
        view = new MainView(this);

        // Maps the index to its color; the same table appears in the seek bar listener, in
        // blinkLight and in the button row, so a new color must be added to all of them.
        switch (color) {
            case 0:
                view.setBackgroundColor(Color.rgb(255, 255, 255));
                break;
            case 1:
                view.setBackgroundColor(Color.rgb(255, 20, 20));
                break;
            case 2:
                view.setBackgroundColor(Color.rgb(20, 20, 255));
                break;
            case 3:
                view.setBackgroundColor(Color.rgb(255, 255, 20));
                break;
            case 4:
                view.setBackgroundColor(Color.rgb(20, 255, 20));
                break;
            case 5:
                view.setBackgroundColor(Color.rgb(20, 255, 255));
                break;
            case 6:
                view.setBackgroundColor(Color.rgb(255, 20, 255));
                break;
            default:
                break;
        }

        //シークバーの値から点灯の間隔を取得
        time = seekBarNum * 10;
        // Example: progress 12 gives 120 ms, which is raised to 300; progress 50 gives 500 ms;
        // progress 100 gives 1000 ms.
        if (time != 0 && time < 300) {
            time = 300;
        }

        //タイマーの起動
        if (seekBarNum != 0) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    blinkLight();
                }
            };
            // The first tick runs at once and turns the view black, since blinkFlg starts false.
            timer.scheduleAtFixedRate(timerTask, 0, time);
        }

        screenLayout = new LinearLayout(this);
        screenLayout.setOrientation(LinearLayout.VERTICAL);
        // White shows behind view wherever the surface does not cover the layout.
        screenLayout.setBackgroundColor(Color.WHITE);
        screenLayout.addView(view);

        controlLayout = new LinearLayout(this);
        controlLayout.setOrientation(LinearLayout.VERTICAL);
        controlLayout.setBackgroundColor(Color.BLACK);
        // Spacers put blank rows above the seek bar and between the buttons.
        addSpacer(controlLayout);

        seekBar = new SeekBar(this);
        seekBar.setMax(100);
        seekBar.setProgress(seekBarNum);

        // Only the end of a drag is handled, so the timer is rebuilt once per adjustment instead
        // of on every progress step.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (timer != null) {
                    // A cancelled Timer cannot be scheduled again, so a fresh one is created below
                    // whenever blinking continues.
                    timer.cancel();
                }

                // The new value is not saved here; it reaches preferences only when returnLight
                // runs.
                seekBarNum = seekBar.getProgress();
                time = seekBarNum * 10;
                if (time != 0 && time < 300) {
                    time = 300;
                }

                if (seekBarNum != 0) {
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            blinkLight();
                        }
                    };
                    timer.scheduleAtFixedRate(timerTask, 0, time);

                } else {
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Null fields mark that no timer is running, which the next adjustment and
                    // onDestroy check.
                    timer = null;
                    timerTask = null;

                    // The last tick may have left the view black, so the chosen color is painted
                    // again.
                    switch (color) {
                        case 0:
                            view.setBackgroundColor(Color.rgb(255, 255, 255));
                            break;
                        case 1:
                            view.setBackgroundColor(Color.rgb(255, 20, 20));
                            break;
                        case 2:
                            view.setBackgroundColor(Color.rgb(20, 20, 255));
                            break;
                        case 3:
                            view.setBackgroundColor(Color.rgb(255, 255, 20));
                            break;
                        case 4:
                            view.setBackgroundColor(Color.rgb(20, 255, 20));
                            break;
                        case 5:
                            view.setBackgroundColor(Color.rgb(20, 255, 255));
                            break;
                        case 6:
                            view.setBackgroundColor(Color.rgb(255, 20, 255));
                            break;
                        default:
                            break;
                    }

                }
            }
        });

        controlLayout.addView(seekBar);
        addSpacer(controlLayout);

        button = new Button(this);
        button.setText("白");
        button.setBackgroundColor(Color.rgb(255, 255, 255));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button repaints the light, then returns to it with its own index;
                // returnLight also saves the current seek bar value.
                view.setBackgroundColor(Color.rgb(255, 255, 255));
                returnLight(0);
            }
        });
        controlLayout.addView(button);
        addSpacer(controlLayout);

        button = new Button(this);
        button.setText("赤");
        button.setBackgroundColor(Color.rgb(255, 20, 20));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setBackgroundColor(Color.rgb(255, 20, 20));
                returnLight(1);
            }
        });
        controlLayout.addView(button);
        addSpacer(controlLayout);

        button = new Button(this);
        button.setText("青");
        button.setBackgroundColor(Color.rgb(20, 20, 255));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setBackgroundColor(Color.rgb(20, 20, 255));
                returnLight(2);
            }
        });
        controlLayout.addView(button);
        addSpacer(controlLayout);

        button = new Button(this);
        button.setText("黄");
        button.setBackgroundColor(Color.rgb(255, 255, 20));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setBackgroundColor(Color.rgb(255, 255, 20));
                returnLight(3);
            }
        });
        controlLayout.addView(button);
        addSpacer(controlLayout);

        button = new Button(this);
        button.setText("緑");
        button.setBackgroundColor(Color.rgb(20, 255, 20));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setBackgroundColor(Color.rgb(20, 255, 20));
                returnLight(4);
            }
        });
        controlLayout.addView(button);
        addSpacer(controlLayout);

        button = new Button(this);
        button.setText("水");
        button.setBackgroundColor(Color.rgb(20, 255, 255));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setBackgroundColor(Color.rgb(20, 255, 255));
                returnLight(5);
            }
        });
        controlLayout.addView(button);
        addSpacer(controlLayout);

        button = new Button(this);
        button.setText("紫");
        button.setBackgroundColor(Color.rgb(255, 20, 255));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setBackgroundColor(Color.rgb(255, 20, 255));
                returnLight(6);
            }
        });
        controlLayout.addView(button);

        // Only screenLayout is shown at start; controlLayout is built ahead of time and swapped in
        // from the menu.
        setContentView(screenLayout);

    }//onCreate終了

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // window is first assigned here and then used by onPause, which the activity lifecycle
        // always calls after onResume.
        window = getWindow();
        // The screen is kept on only while the activity is in the foreground; onPause clears the
        // flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onPause() {
        super.onPause();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so it no longer posts to the handler after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (setScrnFlg) {
            menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "ライトに戻る");
        } else {
            menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "明るさ変更");
        }
        menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "プライバシーポリシー");
        menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, "AppMaker Home Page");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it opens so the first item's label follows setScrnFlg.
        menu.clear();
        if (setScrnFlg) {
            menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "ライトに戻る");
        } else {
            menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "明るさ変更");
        }
        menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "プライバシーポリシー");
        menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, "AppMaker Home Page");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        WebView webView = null;
        switch (item.getItemId()) {
            // The same id toggles: it returns to the light while the controls are shown, and
            // otherwise dims the window to half brightness and shows the controls.
            case Menu.FIRST:
                if (setScrnFlg) {
                    returnLight(color);
                } else {
                    layoutParams = getWindow().getAttributes();
                    layoutParams.screenBrightness = 0.5f;
                    getWindow().setAttributes(layoutParams);
                    setContentView(controlLayout);
                    setScrnFlg = true;
                }

                return true;

            // Both web pages replace the whole content with R.layout.main without changing
            // setScrnFlg, so the first menu item afterwards acts on whichever layout was shown
            // before.
            case Menu.FIRST + 1:
                setContentView(R.layout.main);
                webView = findViewById(R.id.webview);
                webView.loadUrl("https://apli.appmaker.example/android_appli/ex/privacy_policy.html");
                return true;

            case Menu.FIRST + 2:
                setContentView(R.layout.main);
                webView = findViewById(R.id.webview);
                // JavaScript is turned on only for this page.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl("https://apli.appmaker.example/home/");

                return true;

        }
        // Unknown ids are reported as handled as well.
        return true;
    }

    /**
     * Brings back the full-brightness light from any screen, then stores the color index and the
     * current seekBarNum; commit writes them synchronously. The timer is left alone, so blinking
     * goes on with the current interval and picks up the new color on its next tick.
     */
    public void returnLight(int colorIndex) {
        layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = 1.0f;
        getWindow().setAttributes(layoutParams);
        setContentView(screenLayout);
        setScrnFlg = false;
        color = colorIndex;

        editor.putInt("color", color);
        editor.putInt("seekBarNum", seekBarNum);
        editor.commit();
    }

    /**
     * Same as addSpacer under another name.
     */
    public void br(ViewGroup parent) {
        addSpacer(parent);
    }

    public void addSpacer(ViewGroup parent) {
        // An empty single-line text view takes the height of one line of text, giving a blank row.
        TextView tv = new TextView(this);
        tv.setText("");
        tv.setSingleLine();
        parent.addView(tv);
    }

    /**
     * Runs on the timer thread and posts all view work to handler so it happens on the main
     * thread. Each call flips blinkFlg, so with a 500 ms period the light is black for 500 ms and
     * then colored for 500 ms. It reads color at each tick, so a new choice shows on the next
     * colored phase.
     */
    private void blinkLight() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (blinkFlg) {

                    switch (color) {
                        case 0:
                            view.setBackgroundColor(Color.rgb(255, 255, 255));
                            break;
                        case 1:
                            view.setBackgroundColor(Color.rgb(255, 20, 20));
                            break;
                        case 2:
                            view.setBackgroundColor(Color.rgb(20, 20, 255));
                            break;
                        case 3:
                            view.setBackgroundColor(Color.rgb(255, 255, 20));
                            break;
                        case 4:
                            view.setBackgroundColor(Color.rgb(20, 255, 20));
                            break;
                        case 5:
                            view.setBackgroundColor(Color.rgb(20, 255, 255));
                            break;
                        case 6:
                            view.setBackgroundColor(Color.rgb(255, 20, 255));
                            break;
                        default:
                            break;
                    }

                    blinkFlg = false;

                } else {

                    view.setBackgroundColor(Color.BLACK);

                    blinkFlg = true;
                }
            }
        });

    }

}
