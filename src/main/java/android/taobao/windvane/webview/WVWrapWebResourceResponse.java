package android.taobao.windvane.webview;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A resource answered by an event listener in place of the network: mime type, encoding, body and
 * response headers. mHeaders is always a fresh mutable copy (empty when none are given), so
 * listeners may add headers to it.
 */
public class WVWrapWebResourceResponse {

    public String mMimeType;

    public String mEncoding;

    public InputStream mInputStream;

    public Map<String, String> mHeaders;

    public WVWrapWebResourceResponse(String mimeType, String encoding, InputStream inputStream,
                                     Map<String, String> headers) {
        this.mMimeType = mimeType;
        this.mEncoding = encoding;
        this.mInputStream = inputStream;
        this.mHeaders = headers != null ? new HashMap<>(headers) : new HashMap<String, String>();
    }
}
