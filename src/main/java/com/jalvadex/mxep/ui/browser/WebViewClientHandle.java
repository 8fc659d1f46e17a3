/*
 * Callback for URL loading events, taking an index and a key-value map.
 */
package com.jalvadex.mxep.ui.browser;

import java.util.Map;

public interface WebViewClientHandle {
    void onUrlLoading(int index, Map<String, String> value);
}
