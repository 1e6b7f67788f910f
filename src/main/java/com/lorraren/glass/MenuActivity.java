/*
 * Shows the Glass options menu for one widget card once the window is attached, and finishes when
 * the menu closes. The card's tap PendingIntent supplies extra_index, and each chosen item passes
 * it on. Interact opens TapSwipeActivity, refresh restarts the service with action_refresh, stop
 * stops the whole service, and turn-on-BT enables the adapter. Which items appear depends on the
 * Bluetooth state, imageShown and widgetCount.
 */
package com.lorraren.glass;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class MenuActivity extends Activity {

    private static String TAG = MenuActivity.class.getSimpleName();

    /**
     * Written by the service from the phone's count packet. Above 1 the stop item reads as
     * stop-all.
     */
    static int widgetCount = 0;

    private int widgetIndex;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Intent intent = getIntent();
        if( intent!=null ) {
            // Without an extra the menu acts on widget 0.
            widgetIndex = intent.getIntExtra("extra_index", 0);
        }
        if( GlassWidgetService.DOLOG ) Log.d(TAG, "onAttachedToWindow: " + widgetIndex);
        openOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if( GlassWidgetService.DOLOG ) Log.d(TAG, "onPrepareOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off only the menu for turning it on is offered.
        if( !adapter.isEnabled() ) {
            inflater.inflate(R.menu.no_bt_menu, menu);
        } else {
            inflater.inflate(R.menu.main_menu, menu);
            menu.findItem(R.id.interact).setVisible(GlassWidgetService.imageShown);
            menu.findItem(R.id.stop).setTitle(widgetCount>1 ? R.string.stop_all : R.string.stop);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( GlassWidgetService.DOLOG ) Log.d(TAG, "onOptionsItemSelected");
        Intent service = new Intent(this, GlassWidgetService.class).putExtra("extra_index", widgetIndex);
        switch (item.getItemId()) {
        case R.id.interact:
            Intent immersive = new Intent(this, TapSwipeActivity.class)
                    .putExtra("extra_index", widgetIndex);
            startActivity(immersive);
            return true;
        case R.id.refresh:
            service.setAction("action_refresh").putExtra("extra_index", widgetIndex);
            startService(service);
            return true;
        case R.id.stop:
            // Stopping the service unpublishes every card, whatever the index.
            stopService(service);
            return true;
        case R.id.turn_on_bt:
            BluetoothAdapter.getDefaultAdapter().enable();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        if( GlassWidgetService.DOLOG ) Log.d(TAG, "onOptionsMenuClosed");
        finish();
    }
}
