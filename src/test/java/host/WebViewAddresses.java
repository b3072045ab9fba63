package host;

import android.webkit.WebView;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's address finder behind links in text (TextView autoLink="map", Linkify.MAP_ADDRESSES): Robolectric's
 * WebView finds no address at all; here the platform's own finder (android.webkit.FindAddress) reads the text as
 * a device does. Everything else is Robolectric's WebView.
 */
@Implements(WebView.class)
public class WebViewAddresses extends ShadowWebView {

    @Implementation
    protected static String findAddress(String addr) {
        try {
            // FindAddress is not public API, so it is looked up by name, opened with setAccessible
            // and invoked with a null target as a static method.
            Method find = Class.forName("android.webkit.FindAddress").getDeclaredMethod("findAddress", String.class);
            find.setAccessible(true);
            return (String) find.invoke(null, addr);
        } catch (ReflectiveOperationException e) {
            // A missing class or method stops the test instead of reading as "no address found".
            throw new IllegalStateException(e);
        }
    }
}
