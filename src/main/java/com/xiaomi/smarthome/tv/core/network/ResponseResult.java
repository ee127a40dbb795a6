/*
 * Carries a server response's numeric code, message and JSON result. The two-argument constructor
 * leaves result null, which the request classes use for error statuses and missing bodies.
 */
package com.xiaomi.smarthome.tv.core.network;

import org.json.JSONObject;

public class ResponseResult
{
  public int code;
  public String message;
  public JSONObject result;

  public ResponseResult(int code, String message, JSONObject result)
  {
    this.code = code;
    this.message = message;
    this.result = result;
  }

  public ResponseResult(int code, String message)
  {
    this.code = code;
    this.message = message;
  }

  @Override
  public String toString()
  {
    // An absent result prints as "null".
    return String.format("code: %d, msg: %s, res: %s", this.code, this.message, this.result != null ? this.result.toString() : null);
  }
}
