// Stand-in for the account SDK's SimpleRequest: GETs under the sign-in service's URL are answered by the
// sign-in stand-in (XMPassport) in process; any other address fails as unreachable.
package com.xiaomi.accountsdk.request;

import com.xiaomi.accountsdk.account.XMPassport;

import java.io.IOException;
import java.util.Map;

public class SimpleRequest {
    public static class StringContent {
        private final String body;
        private final Map<String, String> headers;

        public StringContent(String body, Map<String, String> headers) {
            this.body = body;
            this.headers = headers;
        }

        public String getBody() {
            return body;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    public static StringContent getAsString(String url, Map<String, String> params, Map<String, String> cookies,
                                            boolean readBody) throws IOException, AccessDeniedException,
            AuthenticationFailureException {
        if (url == null || !url.startsWith(XMPassport.URLs.BASE_URL)) {
            throw new IOException("unreachable: " + url);
        }
        return new StringContent(readBody ? "" : null, XMPassport.answer(url));
    }
}
