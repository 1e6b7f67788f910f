/*
 * The start: the Glass app run under Robolectric, which stands in for the Glass device. Bluetooth
 * is on and one phone, the phone stand-in, is bonded; GlassWidgetService is started as Glass's
 * voice trigger starts it, and the app's own classes do the rest. Once the cards have been still
 * for 3 s (30 s at most), each live card is written as target/cards/card-<index>.png and told in a
 * line.
 *
 * Settings: -Dbluetooth.off=true, -Dphone.version=1.2 (the phone app's version) and
 * -Dphone.minGlassVersion=1.0 (the oldest Glass app that the phone takes).
 */
package com.lorraren.glass.start;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.glass.timeline.LiveCard;
import com.lorraren.glass.GlassWidgetService;
import com.lorraren.glass.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlassStart {
    /** Glass's display */
    private static final int WIDTH = 640, HEIGHT = 360;

    @Test
    public void start() throws Exception {
        new PhoneStandIn(System.getProperty("phone.version", "1.2"),
                System.getProperty("phone.minGlassVersion", "1.0"), 3).bond();
        if (Boolean.getBoolean("bluetooth.off"))
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        GlassWidgetService service = Robolectric.buildService(GlassWidgetService.class,
                new Intent("com.google.android.glass.action.VOICE_TRIGGER")).create().startCommand(0, 1).get();
        SparseArray<LiveCard> cards = ReflectionHelpers.getField(service, "liveCards");

        String shown = "";
        long still = System.currentTimeMillis(), deadline = still + 30000;
        while (System.currentTimeMillis() - still < 3000 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder now = new StringBuilder();
            for (int i = 0; i < cards.size(); i++)
                now.append(cards.keyAt(i)).append(cards.valueAt(i).isPublished())
                        .append(System.identityHashCode(cards.valueAt(i).getViews())).append(' ');
            if (!now.toString().equals(shown)) {
                shown = now.toString();
                still = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }

        File dir = new File("target/cards");
        dir.mkdirs();
        for (int i = 0; i < cards.size(); i++) {
            LiveCard card = cards.valueAt(i);
            View view = render(card);
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(dir, "card-" + cards.keyAt(i) + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("card " + cards.keyAt(i) + ": " + (card.isPublished() ? "published" : "not published")
                    + ", " + describe(view));
        }
    }

    /** The card's views, applied and laid out at the size of Glass's display. */
    public static View render(LiveCard card) {
        Context context = RuntimeEnvironment.getApplication();
        View view = card.getViews().apply(context, new FrameLayout(context));
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, WIDTH, HEIGHT);
        return view;
    }

    /** The texts that a card shows, or the size of its image and the overlays on it. */
    public static String describe(View view) {
        TextView title = view.findViewById(R.id.title);
        if (title != null)
            return "\"" + title.getText() + "\" / \"" + ((TextView) view.findViewById(R.id.message)).getText() + "\"";
        Drawable image = ((ImageView) view.findViewById(R.id.image)).getDrawable();
        String shows = image == null ? "no image" : "image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight();
        if (view.findViewById(R.id.progress).getVisibility() == View.VISIBLE)
            shows += ", progress";
        if (view.findViewById(R.id.bt_failure).getVisibility() == View.VISIBLE)
            shows += ", bt_failure";
        return shows;
    }
}
