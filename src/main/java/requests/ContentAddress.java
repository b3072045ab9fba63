package requests;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

import request.InitRequest;
import util.JsonUtils;

/**
 * Turns a list's setting from the configuration into the address to post to. The setting is either
 * an object {"apiPath": "/initialize/forms"}, a path on the service the configuration came from,
 * or a plain address, which is used as it is.
 */
class ContentAddress {

    static String resolve(String setting) {
        JSONObject json = JsonUtils.parseObject(setting);
        // Text that is not a JSON object, including a null setting, comes back unchanged.
        if (json == null) {
            return setting;
        }
        // A missing apiPath gives the bare origin.
        return serviceOrigin() + json.optString("apiPath");
    }

    /**
     * Scheme, host and port of the initialisation service.
     */
    private static String serviceOrigin() {
        try {
            URL url = new URL(InitRequest.initUrl());
            return url.getProtocol() + "://" + url.getAuthority();
        } catch (MalformedURLException e) {
            // A malformed init address leaves just the apiPath, a relative address.
            return "";
        }
    }
}
