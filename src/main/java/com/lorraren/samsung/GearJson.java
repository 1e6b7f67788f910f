/*
 * Holds one message exchanged with a Gear device (id, index, action, JSON payload, size) and
 * converts it to and from a JSONObject under the five key constants, so both ends must use the
 * same key names.
 */
package com.lorraren.samsung;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for data passed between Android and Gear
 */
public class GearJson {

  public static final String ID = "id";
  public static final String INDEX = "index";
  public static final String ACTION = "action";
  public static final String DATA = "data";
  public static final String SIZE = "size";

  /**
   * Unset fields default to -1, an empty action, an empty payload and size 0, and toJSON writes
   * these defaults as they are.
   */
  int mId = -1;
  int mIndex = -1;
  String mAction = "";
  JSONObject mData = new JSONObject();
  long mSize = 0;

  /** default constructor */
  public GearJson() {
  }

  public GearJson(int id, int index, String action, JSONObject data, long size) {
    mId = id;
    mIndex = index;
    mAction = action;
    mData = data;
    mSize = size;
  }

  public String toString() {
    return mAction+" "+mIndex;
  }

  public void fromJSON(Object jsonObj) throws JSONException {
    // The argument must be a JSONObject, or the cast throws ClassCastException. A missing or
    // mistyped key throws JSONException, and fields read before it stay overwritten.
    JSONObject json = (JSONObject) jsonObj;
    mId = json.getInt(ID);
    mIndex = json.getInt(INDEX);
    mAction = json.getString(ACTION);
    // A missing or non-object "data" value throws.
    mData = (JSONObject) json.get(DATA);
    mSize = json.getLong(SIZE);
  }

  public Object toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    json.put(ID, mId);
    json.put(INDEX, mIndex);
    json.put(ACTION, mAction);
    json.put(DATA, mData);
    json.put(SIZE, mSize);
    return json;
  }
}
