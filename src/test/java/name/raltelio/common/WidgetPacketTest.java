/*
 * Checks that WidgetPacket.toString picks the message over the image and the image over the items,
 * and how getExtra treats null and missing keys.
 */
package name.raltelio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetPacketTest {

    @Test
    public void toStringTellsTheMessageElseTheImageElseTheItems() {
        WidgetPacket packet = new WidgetPacket(WidgetPacket.ACTION_TAP);
        packet.id = 3;
        packet.items.put(WidgetPacket.EXTRA_X, 5);
        // With only items set, toString prints the items map after the action and id.
        assertEquals("action_tap 3/0: {extra_x=5}", packet.toString());
        packet.imageByteArray = new byte[12];
        // The 12-byte image now replaces the items map in the text.
        assertEquals("action_tap 3/0: 12-byte image", packet.toString());
        packet.message = "hello";
        // The message outranks both the image and the items.
        assertEquals("action_tap 3/0: hello", packet.toString());
    }

    @Test
    public void getExtraGivesAStoredNullAndTheDefaultOnlyForAMissingKey() {
        WidgetPacket packet = new WidgetPacket();
        packet.items.put(WidgetPacket.EXTRA_TEXT, null);
        // A key that is present but holds null gives null, not the default.
        assertNull(packet.getExtra(WidgetPacket.EXTRA_TEXT, "default"));
        assertEquals("default", packet.getExtra(WidgetPacket.EXTRA_NAME_LIST, "default"));
    }
}
