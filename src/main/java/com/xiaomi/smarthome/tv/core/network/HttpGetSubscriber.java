/*
 * Runs a blocking GET when its Single is subscribed and emits the response body as a string. A
 * missing body, a non-2xx status and an IOException are each emitted as a null success value, so
 * subscribers detect failure by checking for null rather than through onError.
 */
package com.xiaomi.smarthome.tv.core.network;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import rx.Single;
import rx.SingleSubscriber;

public class HttpGetSubscriber implements Single.OnSubscribe
{
  private String url;

  @Override
  public void call(Object subscriber)
  {
    doRequest((SingleSubscriber<? super String>) subscriber);
  }

  public HttpGetSubscriber(String url)
  {
    this.url = url;
  }

  public void doRequest(SingleSubscriber<? super String> subscriber)
  {
    try {
      Request request = new Request.Builder()
          .get()
          .url(url)
          .build();
      final Response response = NetworkHelper.getClient().newCall(request).execute();
      ResponseBody responseBody = response.body();
      if (responseBody == null) {
        subscriber.onSuccess(null);
      } else {
        if (response.isSuccessful()) {
          subscriber.onSuccess(responseBody.string());
        } else {
          // The body is closed here because it is never read on this path.
          subscriber.onSuccess(null);
          try {
            responseBody.close();
          } catch (Throwable ignore) {
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      subscriber.onSuccess(null);
    }
  }
}
