/*
 * Runs a blocking HTTP request when an RxJava Single is subscribed, then decrypts the successful
 * body with AES and wraps the parsed JSON in a ResponseResult. The request is a form POST carrying
 * one "data" field, or a GET when the data string is null. call hands the subscriber to doRequest,
 * which sends the request through the shared client from NetworkHelper and passes the raw body
 * text to decrypt before parsing it. A missing body or a non-2xx status is delivered as a success
 * result holding -1 or the status code, while I/O and JSON parse failures go to onError.
 */
package com.xiaomi.smarthome.tv.core.network;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.Coder;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;

public class HttpAESSubscriber implements Single.OnSubscribe
{
  private String url;
  private String data;

  @Override
  public void call(Object subscriber)
  {
    // The cast is unchecked, so the Single this is attached to must emit ResponseResult.
    doRequest((SingleSubscriber<? super ResponseResult>) subscriber);
  }

  public HttpAESSubscriber(String url, String data)
  {
    this.url = url;
    this.data = data;
  }

  public void doRequest(SingleSubscriber<? super ResponseResult> subscriber)
  {
    try {
      Request request;
      // A non-null data string selects a form-encoded POST, and null selects a plain GET.
      if (data != null) {
        RequestBody requestBody = new FormEncodingBuilder()
            .add("data", data)
            .build();
        request = new Request.Builder()
            .url(url)
            .post(requestBody)
            .build();
      } else {
        request = new Request.Builder()
            .url(url)
            .get()
            .build();
      }
      final Response response = NetworkHelper.getClient().newCall(request).execute();
      ResponseBody responseBody = response.body();
      if (responseBody == null) {
        subscriber.onSuccess(new ResponseResult(-1, null));
      } else {
        if (response.isSuccessful()) {
          String responseStr = decrypt(responseBody.string());
          JSONObject responseObject = new JSONObject(responseStr);
          int code = responseObject.optInt("code");
          String msg = responseObject.optString("message");
          JSONObject result = responseObject.optJSONObject("result");
          // When the JSON has no "result" object, the whole response object is used instead, so
          // this path always delivers a non-null result.
          if (result == null) {
            result = responseObject;
          }
          subscriber.onSuccess(new ResponseResult(code, msg, result));
        } else {
          // An error status still completes successfully, so a 500 response gives
          // ResponseResult(500, null) with a null result. The body is closed here because it is
          // never read.
          subscriber.onSuccess(new ResponseResult(response.code(), null));
          try {
            responseBody.close();
          } catch (Throwable ignore){}
        }
      }
    } catch (IOException | JSONException e) {
      e.printStackTrace();
      subscriber.onError(e);
    }
  }

  /**
   * Decodes the text with Coder.decode and decrypts it as AES/CBC with an all-zero IV and no
   * padding. It returns the plaintext as a platform-default string. Any failure is printed and
   * returns the empty string, and the caller's JSON parse then throws and reaches onError.
   */
  public String decrypt(String base64Content)
  {
    String result = "";
    try {
      byte[] value = Coder.decode(base64Content);
      SecretKeySpec key = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
      // With NoPadding, the decoded length must be a multiple of the 16-byte AES block, or doFinal
      // throws IllegalBlockSizeException.
      byte[] cipherText = cipher.doFinal(value);
      result = new String(cipherText);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
}
