/*
 * Sends a signed, RC4-encrypted POST for a session token when its Single is subscribed. doRequest
 * takes the security key and time offset from the token, generates a nonce, and builds the body
 * with buildEncryptedBody. It then passes the same nonce and key to decryptResponse, so the
 * response is decoded with the key the request used. The decrypted JSON becomes a ResponseResult.
 * A 401 status also broadcasts an account-invalid intent through the app context, and any
 * exception is sent to onError.
 */
package com.xiaomi.smarthome.tv.core.network;

import android.content.Intent;
import android.net.Uri;
import androidx.core.util.Pair;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.bean.ExtendedServiceToken;
import com.xiaomi.smarthome.tv.core.utils.crypto.CloudCoder;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.Coder;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.RC4DropCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;

public class HttpRC4Subscriber implements Single.OnSubscribe
{
  private String url;
  private String data;
  private ExtendedServiceToken token;

  @Override
  public void call(Object subscriber)
  {
    doRequest((SingleSubscriber<? super ResponseResult>) subscriber);
  }

  public HttpRC4Subscriber(String url, String data, ExtendedServiceToken token)
  {
    this.url = url;
    this.data = data;
    this.token = token;
  }

  public void doRequest(SingleSubscriber<? super ResponseResult> subscriber)
  {
    try {
      String ssecurity = token.securityKey;
      Uri uri = Uri.parse(url);
      // Drops the first four characters of the URL path, so "/app/home/list" becomes "/home/list"
      // for signing. A null or shorter path throws, and the exception reaches onError.
      String path = uri.getPath().substring("/app".length());
      // The nonce depends on the token's time offset and feeds the key derivation, so the same
      // value must reach both buildEncryptedBody and decryptResponse.
      String nonce = CloudCoder.generateNonce(token.timeDiff);
      // The single "data" pair is skipped inside buildEncryptedBody when data is null or empty.
      RequestBody requestBody = buildEncryptedBody(ssecurity, "POST", path, nonce, new ArrayList<Pair<String, String>>(1) {{ add(new Pair<>("data", data)); }});
      Request request = new Request.Builder()
          .url(url)
          .post(requestBody)
          .build();
      Response response = NetworkHelper.getClient().newCall(request).execute();
      ResponseBody responseBody = response.body();
      if (responseBody == null) {
        subscriber.onSuccess(new ResponseResult(-1, null));
      } else {
        if (response.isSuccessful()) {
          String responseStr = decryptResponse(responseBody.string(), nonce, ssecurity);
          JSONObject responseObj = new JSONObject(responseStr);
          int code = responseObj.optInt("code");
          String msg = responseObj.optString("message");
          JSONObject result = responseObj.optJSONObject("result");
          if (result == null) {
            result = responseObj;
          }
          subscriber.onSuccess(new ResponseResult(code, msg, result));
        } else if (response.code() == 401) {
          LogUtils.d("http rc4 401");
          CoreApi.getAppContext().sendBroadcast(new Intent("com.xiaomi.miot.account.invalid"));
          subscriber.onSuccess(new ResponseResult(401, null));
          try {
            responseBody.close();
          } catch (Throwable ignore){}
        } else {
          subscriber.onSuccess(new ResponseResult(response.code(), null));
          try {
            responseBody.close();
          } catch (Throwable ignore){}
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      subscriber.onError(e);
    }
  }

  // The RC4 key is derived from the security token and the nonce; every parameter is encrypted and then signed.
  private RequestBody buildEncryptedBody(String security, String method, String path, String nonce, List<Pair<String, String>> data)
  {
    // The key is Coder.encode(Coder.hash(...)) applied to the decoded security bytes followed by
    // the decoded nonce bytes. decryptResponse repeats these exact steps, so the two must change
    // together.
    byte[] bSecurity = Coder.decode(security);
    byte[] bNonce = Coder.decode(nonce);
    byte[] sha256 = concatBytes(bSecurity, bNonce);
    String key = null;
    try {
      key = Coder.encode(Coder.hash(sha256));
    } catch (Exception e) {
      e.printStackTrace();
    }
    RequestBody body = null;
    // If hashing threw, key is null and the method returns a null body.
    if (key != null) {
      Map<String, String> signedParam = new TreeMap<>();
      Map<String, String> allParams = new TreeMap<>();
      for (Pair<String, String> p : data) {
        // Pairs with an empty or null name or value are left out of both signatures and the body.
        if (!TextUtils.isEmpty(p.first) && !TextUtils.isEmpty(p.second)) {
          allParams.put(p.first, p.second);
        }
      }
      // The first signature is computed over the plaintext parameters and stored as "rc4_hash__".
      // Because allParams is a TreeMap, this value is then encrypted along with the others.
      allParams.put("rc4_hash__", CloudCoder.generateSignature(method, path, allParams, key));
      FormEncodingBuilder postBody = new FormEncodingBuilder();
      // A single coder instance encrypts the values in the TreeMap's sorted key order.
      RC4DropCoder rc4Coder = new RC4DropCoder(key);
      for (Map.Entry<String, String> p : allParams.entrySet()) {
        String rc4EncodedValue = rc4Coder.encrypt(p.getValue());
        signedParam.put(p.getKey(), rc4EncodedValue);
        postBody.add(p.getKey(), rc4EncodedValue);
      }
      // The second signature covers the encrypted values. The signature and the nonce are added
      // unencrypted so the server can rebuild the key and verify the request.
      String signature = CloudCoder.generateSignature(method, path, signedParam, key);
      postBody.add("signature", signature);
      postBody.add("_nonce", nonce);
      body = postBody.build();
    }
    return body;
  }

  /**
   * Derives the same key as buildEncryptedBody from the security key and nonce and RC4-decrypts
   * the response text. It returns null if hashing throws.
   */
  private String decryptResponse(String responseStr, String nonce, String security)
  {
    String decrypted = null;
    byte[] bSecurity = Coder.decode(security);
    byte[] bNonce = Coder.decode(nonce);
    byte[] sha256 = concatBytes(bSecurity, bNonce);
    String key = null;
    try {
      key = Coder.encode(Coder.hash(sha256));
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (key != null) {
      RC4DropCoder rc4Coder = new RC4DropCoder(key);
      decrypted = rc4Coder.decrypt(responseStr);
    }
    return decrypted;
  }

  /**
   * Places b1 before b2, so a 3-byte array and a 2-byte array give a 5-byte result ordered as b1
   * then b2.
   */
  private byte[] concatBytes(byte[] b1, byte[] b2)
  {
    byte[] b = new byte[b1.length + b2.length];
    System.arraycopy(b1, 0, b, 0, b1.length);
    System.arraycopy(b2, 0, b, b1.length, b2.length);
    return b;
  }
}
