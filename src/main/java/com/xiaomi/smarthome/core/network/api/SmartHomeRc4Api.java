package com.xiaomi.smarthome.core.network.api;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;
import com.xiaomi.smarthome.core.server.internal.NetCallback;
import com.xiaomi.smarthome.core.server.internal.NetHandle;
import com.xiaomi.smarthome.tv.core.utils.crypto.CloudCoder;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.Coder;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.RC4DropCoder;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Crypto.RC4, the cloud's signed transport. With the account's "xiaomiio" token: key =
 * Base64(SHA-256(ssecurity || nonce)); the sorted parameters get rc4_hash__ (their signature),
 * then every value is RC4-drop encrypted, and the form carries them with signature and _nonce.
 * userId and serviceToken travel as cookies; the reply body is RC4-drop ciphertext under the
 * same key.
 */
public class SmartHomeRc4Api extends SmartHomeOpenApi {
    private static SmartHomeRc4Api sInstance;
    /** The token the current client was built for; the interceptor drops requests of an older one. */
    MiServiceTokenInfo mServiceTokenInfo;

    public static synchronized SmartHomeRc4Api getInstance() {
        if (sInstance == null) {
            sInstance = new SmartHomeRc4Api();
        }
        return sInstance;
    }

    @Override
    protected synchronized OkHttpClient client() {
        mServiceTokenInfo = SmartHomeClient.getAccountClient() == null ? null
                : SmartHomeClient.getAccountClient().getMiServiceToken("xiaomiio");
        return super.client();
    }

    @Override
    protected OkHttpClient.Builder newClientBuilder() {
        return super.newClientBuilder().addInterceptor(new SmartHomeRc4ApiInterceptor(this));
    }

    @Override
    public NetHandle sendRequest(NetRequest request, NetCallback<NetResult, NetError> callback) {
        MiServiceTokenInfo token = SmartHomeClient.getAccountClient() == null ? null
                : SmartHomeClient.getAccountClient().getMiServiceToken("xiaomiio");
        if (token == null || token.ssecurity == null || token.serviceToken == null) {
            callback.onFailure(new NetError(-1, "no service token"));
            return new NetHandle(null);
        }
        return super.sendRequest(request, callback);
    }

    private static String key(String ssecurity, String nonce) throws Exception {
        byte[] security = Coder.decode(ssecurity);
        byte[] bNonce = Coder.decode(nonce);
        byte[] both = new byte[security.length + bNonce.length];
        System.arraycopy(security, 0, both, 0, security.length);
        System.arraycopy(bNonce, 0, both, security.length, bNonce.length);
        return Coder.encode(Coder.hash(both));
    }

    @Override
    protected List<KeyValuePair> params(NetRequest request) throws Exception {
        MiServiceTokenInfo token = mServiceTokenInfo;
        String nonce = CloudCoder.generateNonce(token.timeDiff);
        String key = key(token.ssecurity, nonce);
        Map<String, String> params = new TreeMap<>();
        for (KeyValuePair p : request.getQueries()) {
            params.put(p.getKey(), p.getValue());
        }
        params.put("rc4_hash__", CloudCoder.generateSignature(request.getMethod(), request.getPath(), params, key));
        RC4DropCoder coder = new RC4DropCoder(key);
        Map<String, String> encrypted = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            encrypted.put(e.getKey(), coder.encrypt(e.getValue()));
        }
        List<KeyValuePair> out = new ArrayList<>();
        for (Map.Entry<String, String> e : encrypted.entrySet()) {
            out.add(new KeyValuePair(e.getKey(), e.getValue()));
        }
        out.add(new KeyValuePair("signature", CloudCoder.generateSignature(request.getMethod(), request.getPath(), encrypted, key)));
        out.add(new KeyValuePair("_nonce", nonce));
        return out;
    }

    /**
     * Tagged with the ssecurity it was signed with, so the interceptor drops it after an account
     * change.
     */
    @Override
    protected Request.Builder build(NetRequest request) throws Exception {
        MiServiceTokenInfo token = mServiceTokenInfo;
        return super.build(request).tag(token.ssecurity)
                .header("Cookie", "userId=" + SmartHomeClient.getAccountClient().getMiId()
                        + "; serviceToken=" + token.serviceToken);
    }

    /**
     * The reply is decrypted with the key of its request, rebuilt from the request's _nonce.
     */
    @Override
    protected String decode(Request request, String body) throws Exception {
        String nonce = request.url().queryParameter("_nonce");
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                if ("_nonce".equals(form.name(i))) {
                    nonce = form.value(i);
                }
            }
        }
        return new RC4DropCoder(key((String) request.tag(), nonce)).decrypt(body);
    }
}
