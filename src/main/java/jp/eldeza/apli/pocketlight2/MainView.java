/*
 * Plain SurfaceView used as the colored light; it registers itself for surface callbacks but draws
 * nothing, so its background color is what shows, and a touch finishes the activity that created
 * it.
 */
package jp.eldeza.apli.pocketlight2;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Activity activity;

    public MainView(Activity context) {
        super(context);
        activity = context;
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch event, usually the down press, ends the host activity; returning true
        // consumes it.
        activity.finish();
        return true;
    }

}
