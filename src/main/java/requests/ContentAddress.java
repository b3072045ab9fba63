package requests;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

import util.JsonUtils;

/**
 * Turns a list's setting from the configuration into the address to post to. The setting is either
 * an object {"apiPath": "/initialize/forms"}, a path on the service the configuration came from,
 * or a plain address, which is used as it is.
 */
class ContentAddress {

    static String resolve(String setting) {
        JSONObject json = JsonUtils.parseObject(setting);
        if (json == null) {
            return setting;
        }
        return serviceOrigin() + json.optString("apiPath");
    }

    /**
     * Scheme, host and port of the initialisation service (the init_url setting, or the system
     * property "stacks.init_url" as InitRequest reads it).
     */
    private static String serviceOrigin() {
        String initUrl = System.getProperty("stacks.init_url",
                StacksApp.getInstance().getString(R.string.init_url));
        try {
            URL url = new URL(initUrl);
            return url.getProtocol() + "://" + url.getAuthority();
        } catch (MalformedURLException e) {
            return "";
        }
    }
}
