/*
 * Turns head rotation on Glass into an on-screen pointer position and forwards taps and fast
 * horizontal swipes, with that position, to GlassWidgetService as intents. onResume registers for
 * rotation-vector events. onSensorChanged converts each event into orientation angles, waits for a
 * baseline, and calls movePointer with the angle offset scaled to pixels. postLayout runs once
 * after the first layout pass that onStart waits for, and reads the screen size that movePointer
 * clamps against. The tap handler sends the last pointerX/pointerY that movePointer stored, so the
 * sensor path and the gesture path share that state.
 */
package com.lorraren.glass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Capture swipe and tap information on Glass.
 */
public class TapSwipeActivity extends Activity implements SensorEventListener {

  private static String TAG = TapSwipeActivity.class.getSimpleName();
  private static final int X_INDEX = 0;
  private static final int Y_INDEX = 1;

  /**
   * Intent extra read in onStart to choose widgetIndex; if the extra is absent, index 0 is used.
   */
  public static final String EXTRA_INDEX = "extra_index";

  private int widgetIndex;

  private ViewGroup layoutRoot;
  private ImageView pointer;
  private RelativeLayout.LayoutParams pointerLayout;
  /**
   * Half the reticle width, set in postLayout; it is subtracted from the margins so the reticle's
   * centre, not its corner, sits on pointerX/pointerY.
   */
  private int pointerRadius;
  private GestureDetector gestureDetector;

  private SensorManager sensorManager = null;
  private Sensor rotationSensor = null;

  private int screenWidth, screenHeight;
  /**
   * Pointer position in screen pixels, kept within [0, screenWidth] and [0, screenHeight]; the tap
   * intent sends these values.
   */
  private int pointerX = 0, pointerY = 0;
  /**
   * Orientation angles in radians captured when sampling completes; later readings are applied as
   * offsets from these.
   */
  private float baselineX, baselineY;

  private MediaPlayer tapPlayer, swipePlayer;

  private float[] rotationMatrix = new float[16];
  private float[] rotationValues = new float[3];
  public static final double TWO_PI = Math.PI*2;
  /**
   * Wraps an angle into [-pi, pi], so crossing the +/-pi seam gives a small offset rather than a
   * jump of nearly 2pi. Java % keeps the dividend's sign: 3.5 stays 3.5, which exceeds pi and
   * becomes 3.5 - 2pi ≈ -2.78, while -3.5 becomes about 2.78.
   */
  public static final float normalizeRadiansPi(float rawRadians) {
    float normRadians = rawRadians % (float) TWO_PI;
    if (Math.abs(normRadians) > Math.PI) {
      normRadians -= TWO_PI * Math.signum(normRadians);
    }
    return normRadians;
  }

  /**
   * Pixels per radian, about -859.4 (15 × 57.3, negated), so a 0.1 radian turn shifts the pointer
   * about 86 px with the sign reversed.
   */
  private float rotationScale = (float) -(15.0 * Math.toDegrees(1));
  private int nSamples = 0;
  /**
   * Readings discarded after each resume or reset; the 8th reading becomes the baseline.
   */
  private int minSamples = 8;

  private final GestureDetector.SimpleOnGestureListener gestureListener =
      new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          if (GlassWidgetService.DOLOG) Log.d(TAG, "onSingleTapUp, "+pointerX+","+pointerY);
          // Sends the position stored by the latest movePointer update together with the widget
          // index; returning true marks the tap as consumed.
          tapPlayer.start();
          Intent intent = new Intent(TapSwipeActivity.this, GlassWidgetService.class);
          intent.setAction("action_tap")
              .putExtra("extra_index", widgetIndex)
              .putExtra("extra_x", pointerX)
              .putExtra("extra_y", pointerY);
          startService(intent);
          return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          if (GlassWidgetService.DOLOG) Log.d(TAG, "onFling, velocityX="+velocityX);
          boolean restartTimer = false;
          // Only flings faster than 800 in x count; slower ones send nothing and return false. X
          // velocity is negated before sending and Y is sent as is, both rounded to int.
          if (Math.abs(velocityX) > 800) {
            // play click sound
            swipePlayer.start();
            // send the swipe to the service
            Intent intent = new Intent(TapSwipeActivity.this, GlassWidgetService.class);
            intent.setAction("action_swipe")
                .putExtra("extra_index", widgetIndex)
                .putExtra("extra_x", -Math.round(velocityX))
                .putExtra("extra_y", Math.round(velocityY));
            startService(intent);
            restartTimer = true;
          }
          return restartTimer;
        }
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (GlassWidgetService.DOLOG) Log.d(TAG, "onCreate");

    getWindow().addFlags(Integer.MIN_VALUE);

    setContentView(R.layout.tap_swipe_layout);
    layoutRoot = (ViewGroup) findViewById(R.id.layout_root);
    pointer = (ImageView) findViewById(R.id.reticle);
    pointerLayout = (RelativeLayout.LayoutParams) pointer.getLayoutParams();
    // Fed from onGenericMotionEvent, which is where touchpad input arrives.
    gestureDetector = new GestureDetector(TapSwipeActivity.this, gestureListener);

    // set up rotation sensor
    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

    // tap and scroll sound players
    tapPlayer = MediaPlayer.create(this, R.raw.sound_tap);
    swipePlayer = MediaPlayer.create(this, R.raw.sound_focus);
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (GlassWidgetService.DOLOG) Log.d(TAG, "onCreate");
    // Screen and reticle sizes only hold real values after layout, so postLayout waits for the
    // first global layout pass.
    layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          public void onGlobalLayout() {
            // The listener removes itself before calling postLayout, so it runs once per onStart;
            // postLayout's setLayoutParams requests another layout, which would otherwise invoke
            // it again.
            layoutRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            postLayout();
          }
        }
    );
    Intent intent = getIntent();
    if (intent != null) {
      // Read on every start, so an intent carrying a different index retargets later events.
      widgetIndex = intent.getIntExtra(EXTRA_INDEX, 0);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (GlassWidgetService.DOLOG) Log.d(TAG, "onResume");
    // listen to rotation vector sensor events
    nSamples = 0;
    sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
    // Aims the pointer at screen centre; if it was more than 100 px away in x, movePointer only
    // records the new x and leaves the view in place.
    movePointer(0,0);
  }

  @Override
  protected void onPause() {
    if (GlassWidgetService.DOLOG) Log.d(TAG, "onPause");
    // Stops sensor delivery while paused; onResume registers again.
    sensorManager.unregisterListener(this);
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    tapPlayer.release();
    swipePlayer.release();
    super.onDestroy();
  }

  protected void postLayout() {
    if (GlassWidgetService.DOLOG) Log.d(TAG, "postLayout");
    // get the screen dimensions
    WindowManager winMgr = (WindowManager)getSystemService(WINDOW_SERVICE);
    Display display = winMgr.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    screenWidth = size.x;
    screenHeight = size.y;
    // getWidth is only valid after layout, which is why this runs from the layout listener.
    pointerRadius = pointer.getWidth()/2;
    // give the root frame layout the same dimensions as the screen + pointer
    // this allows the crosshair to point at each edge of the screen
    // without having to always center the layout on the screen
    FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) layoutRoot.getLayoutParams();
    // For example, a 640×360 screen with a 20 px radius gives a 660×380 root.
    layout.width  = screenWidth+pointerRadius;
    layout.height = screenHeight+pointerRadius;
    layoutRoot.setLayoutParams(layout);
    movePointer(0,0);
  }

  private void movePointer(int x, int y) {
    // Offsets are relative to screen centre and clamped. With screenWidth 640, x = -400 gives 320
    // - 400 = -80, which clamps to 0.
    int newX = Math.max(0, Math.min(screenWidth, screenWidth/2+x));
    int newY = Math.max(0, Math.min(screenHeight, screenHeight/2+y));
    // Only x is tested. In this branch pointerX takes newX, but pointerY and the view keep their
    // old values, and nSamples = 0 makes onSensorChanged collect a fresh baseline.
    if (Math.abs(newX-pointerX) > 100) {
      // large jump, probably garbage: resample the baseline
      nSamples = 0;
      pointerX = newX;
    } else {
      pointerX = newX;
      pointerY = newY;
      // Margins place the reticle's top-left corner so that its centre lands on pointerX,
      // pointerY.
      pointerLayout.leftMargin = pointerX-pointerRadius;
      pointerLayout.topMargin  = pointerY-pointerRadius;
      pointer.setLayoutParams(pointerLayout);
    }
  }

  /**
   * Forward generic motion events to the gesture detector
   */
  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    if (GlassWidgetService.DOLOG) Log.v(TAG, "onGenericMotionEvent, event="+event.describeContents());
    // Returns false if the detector has not been created yet.
    return (gestureDetector != null) ? gestureDetector.onTouchEvent(event) : false;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}

  @Override
  public void onSensorChanged(SensorEvent event) {
    // get sensor event data
    int sensor_id = event.sensor.getType();
    // Only rotation-vector events are handled; other sensor types fall through the switch.
    switch (sensor_id) {
      case Sensor.TYPE_ROTATION_VECTOR:
        // compute orientation
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        // Swaps the Y and Z axes, so the angles describe a screen facing forward rather than lying
        // flat.
        SensorManager.remapCoordinateSystem(rotationMatrix,
                                             SensorManager.AXIS_X, SensorManager.AXIS_Z,
                                             rotationMatrix);
        // rotationValues receives azimuth, pitch and roll in radians; X_INDEX picks azimuth and
        // Y_INDEX picks pitch.
        SensorManager.getOrientation(rotationMatrix, rotationValues);
        // Readings 1–7 after a reset return early. Reading 8 sets the baseline, shows the reticle
        // and falls through with a zero offset, which puts the pointer at centre.
        if (nSamples < minSamples) {
          // use a minimum number of samples to normalize jitter
          nSamples++;
          if (nSamples >= minSamples) {
            // initialize baselines
            baselineX = rotationValues[X_INDEX];
            baselineY = rotationValues[Y_INDEX];
            pointer.setVisibility(View.VISIBLE);
          } else {
            return;
          }
        }
        // map angular movement to screen movement
        movePointer(
            (int)((normalizeRadiansPi(rotationValues[X_INDEX] - baselineX)*rotationScale)),
            (int)(((rotationValues[Y_INDEX] - baselineY)*rotationScale))
        );
        break;
    }
  }
}
