/*
 * Checks that a GearJson keeps its id, index, action, data and size through a toJSON and fromJSON
 * round trip, and that fromJSON throws JSONException once the DATA key is gone.
 */
package com.lorraren.samsung;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class GearJsonTest {

    @Test
    public void aMessageReadBackKeepsAllThatWasWritten() throws JSONException {
        GearJson sent = new GearJson(7, 2, "action_update", new JSONObject().put("widget", "clock"), 12345L);
        GearJson read = new GearJson();
        read.fromJSON(sent.toJSON());

        assertEquals(7, read.mId);
        assertEquals(2, read.mIndex);
        assertEquals("action_update", read.mAction);
        assertEquals("clock", read.mData.getString("widget"));
        assertEquals(12345L, read.mSize);
    }

    @Test(expected = JSONException.class)
    public void aMessageWithoutDataThrows() throws JSONException {
        JSONObject json = (JSONObject) new GearJson(7, 2, "action_update", new JSONObject(), 1).toJSON();
        // Only DATA is removed, so the throw comes from its absence alone.
        json.remove(GearJson.DATA);
        new GearJson().fromJSON(json);
    }
}
