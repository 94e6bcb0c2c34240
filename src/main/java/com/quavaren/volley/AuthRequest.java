package com.quavaren.volley;

import com.android.volley.Response;
import com.android.volley.Request;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A request that identifies the app to the server and signs itself with the app's secret. The
 * headers carry the key, the installation, the app and library versions, a timestamp and an
 * HMAC-SHA256 of method, URL path and timestamp keyed with the secret.
 */
public abstract class AuthRequest<T> extends Request<T> {

    /**
     * Who is asking: the app's key and secret, this installation and the app and library versions.
     */
    public static class AuthInfo {
        public final String _key;
        public final String _secret;
        public final String _installationId;
        public final String _appName;
        public final String _versionName;
        public final String _libraryName;
        public final String _libraryVersion;

        public AuthInfo(String key, String secret, String installationId, String appName, String versionName,
                        String libraryName, String libraryVersion) {
            _key = key;
            _secret = secret;
            _installationId = installationId;
            _appName = appName;
            _versionName = versionName;
            _libraryName = libraryName;
            _libraryVersion = libraryVersion;
        }
    }

    private final AuthInfo _authInfo;

    public AuthRequest(int method, String url, AuthInfo authInfo, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        _authInfo = authInfo;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        headers.put("X-Wallaby-Key", _authInfo._key);
        headers.put("X-Wallaby-Installation", _authInfo._installationId);
        headers.put("X-Wallaby-App", _authInfo._appName + "/" + _authInfo._versionName);
        headers.put("X-Wallaby-Library", _authInfo._libraryName + "/" + _authInfo._libraryVersion);
        headers.put("X-Wallaby-Timestamp", timestamp);
        headers.put("X-Wallaby-Signature", sign(_authInfo._secret, getMethodName() + " " + URI.create(getUrl()).getRawPath() + " " + timestamp));
        return headers;
    }

    private String getMethodName() {
        return getMethod() == Method.POST ? "POST" : "GET";
    }

    /** Lower-case hex of HMAC-SHA256(secret, text). */
    public static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder result = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                result.append(String.format("%02x", b));
            }
            return result.toString();
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }
}
