// Stand-in for the IDM SDK's call future: the result of one remote action.
package com.xiaomi.idm.task;

import java8.util.concurrent.CompletableFuture;

public class CallFuture<T> extends CompletableFuture<T> {
}
