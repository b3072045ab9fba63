/*
 * Stand-in for an OpenID Connect provider (the payload's authProvider), under {base}/oidc: the authorization
 * endpoint (auth: a sign-in page for a code-flow request, which redirects to the client's redirect URL with a code
 * and the request's state), the token endpoint (token: the code exchanged for an access token and an ID token) and
 * the user info endpoint (userinfo: the signed-in user's claims for a bearer token), over the clients and users of
 * stubs/server/data/oidc.json. The authorization request must name a registered client and its redirect URL, ask
 * for a code with the openid scope and carry a state; a code is good once, for a short time, for the client and
 * redirect URL it was issued to, and only with the client's secret. reset() reloads the data (tests call it).
 */
package stubs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the code flow from code and token maps that only reset() clears, so an access token stays
 * good for userinfo until then, despite the expires_in it states, where a real provider would stop
 * taking it.
 */
public class OidcStub {

    static final String PREFIX = "/oidc";

    private static StubServer server;
    private static JSONObject data;
    /** code -> {user, client, redirect, expires} */
    private static final Map<String, JSONObject> codes = new HashMap<>();
    /** access token -> username */
    private static final Map<String, String> tokens = new HashMap<>();
    private static int refusedCodes;

    static void install(StubServer stubServer) {
        server = stubServer;
        reset();
        stubServer.handle(PREFIX + "/", OidcStub::handle);
    }

    /** Reloads the data file and forgets issued codes and tokens. */
    public static synchronized void reset() {
        try {
            data = new JSONObject(StubServer.readData("oidc.json"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        codes.clear();
        tokens.clear();
        refusedCodes = 0;
    }

    /** Codes issued since the last reset. */
    public static synchronized int codesIssued() {
        return codes.size();
    }

    /** Access tokens issued since the last reset (codes exchanged). */
    public static synchronized int tokensIssued() {
        return tokens.size();
    }

    /** Token requests refused for their code or client since the last reset. */
    public static synchronized int refusedCodes() {
        return refusedCodes;
    }

    private static synchronized StubServer.Response handle(StubServer.Request request) throws JSONException {
        switch (request.path.substring(PREFIX.length())) {
            case "/auth":
                return "POST".equals(request.method) ? signIn(request.form()) : signInPage(request.query, null);
            case "/token":
                return token(request.form());
            case "/userinfo":
                return userInfo(request.header("Authorization"));
        }
        return StubServer.Response.json(404, "{\"error\":\"not_found\"}");
    }

    private static final String[] REQUEST_FIELDS = {"client_id", "response_type", "scope", "redirect_uri", "state"};

    /** What is wrong with an authorization request, or null. */
    private static String checkRequest(Map<String, List<String>> params) {
        JSONObject client = client(first(params, "client_id"));
        if (client == null) {
            return "Unknown client.";
        }
        if (!server.template(client.optString("redirectUrl")).equals(first(params, "redirect_uri"))) {
            return "The redirect URL is not registered for this client.";
        }
        if (!"code".equals(first(params, "response_type"))) {
            return "Only the authorization code flow is supported.";
        }
        String scope = first(params, "scope");
        if (scope == null || !(" " + scope + " ").contains(" openid ")) {
            return "The openid scope is required.";
        }
        String state = first(params, "state");
        if (state == null || state.isEmpty()) {
            return "The request carries no state.";
        }
        return null;
    }

    private static StubServer.Response signInPage(Map<String, List<String>> params, String error) {
        // Every failed check gives this error page with status 400, even when the client and
        // redirect URL are known; OAuth 2.0 sends those errors, such as a wrong response_type or
        // scope, back to the redirect URL instead. A state is optional in OAuth 2.0 but required
        // here.
        String problem = checkRequest(params);
        if (problem != null) {
            return StubServer.Response.text(400, "text/html",
                    "<html><body><h1>Sign-in error</h1><p>" + problem + "</p></body></html>");
        }
        StringBuilder page = new StringBuilder("<html><head><title>Library single sign-on</title></head><body>"
                + "<h1>" + data.optString("realm") + " single sign-on</h1>");
        if (error != null) {
            page.append("<p class=\"error\">").append(error).append("</p>");
        }
        page.append("<form method=\"post\" action=\"").append(PREFIX).append("/auth\">");
        for (String name : REQUEST_FIELDS) {
            page.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(html(first(params, name))).append("\">");
        }
        page.append("<label>User name <input type=\"text\" name=\"username\"></label>")
                .append("<label>Password <input type=\"password\" name=\"password\"></label>")
                .append("<button type=\"submit\">Sign in</button></form></body></html>");
        return StubServer.Response.text(200, "text/html", page.toString());
    }

    private static StubServer.Response signIn(Map<String, List<String>> form) throws JSONException {
        if (checkRequest(form) != null) {
            return signInPage(form, null);
        }
        JSONObject user = find(data.optJSONArray("users"), "username", first(form, "username"));
        if (user == null || !user.optString("password").equals(first(form, "password"))) {
            return signInPage(form, "The user name or password is not correct.");
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new JSONObject().put("user", user.optString("username"))
                .put("client", first(form, "client_id")).put("redirect", first(form, "redirect_uri"))
                .put("expires", System.currentTimeMillis() + data.optInt("codeSeconds", 120) * 1000L));
        String location = first(form, "redirect_uri") + "?code=" + code + "&state=" + encode(first(form, "state"));
        return new StubServer.Response(302, null, null).header("Location", location);
    }

    private static StubServer.Response token(Map<String, List<String>> form) throws JSONException {
        JSONObject client = client(first(form, "client_id"));
        // Only a client_secret in the form body is read; a client that sends its secret by HTTP
        // Basic, the default in OpenID Connect, is refused here.
        if (client == null || !client.optString("clientSecret").equals(first(form, "client_secret"))) {
            refusedCodes++;
            return StubServer.Response.json(401, "{\"error\":\"invalid_client\"}");
        }
        JSONObject grant = codes.get(first(form, "code"));
        if (!"authorization_code".equals(first(form, "grant_type")) || grant == null || grant.optBoolean("used")
                || grant.optLong("expires") < System.currentTimeMillis()
                || !grant.optString("client").equals(first(form, "client_id"))
                || !grant.optString("redirect").equals(first(form, "redirect_uri"))) {
            refusedCodes++;
            return StubServer.Response.json(400, "{\"error\":\"invalid_grant\"}");
        }
        grant.put("used", true);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, grant.optString("user"));
        JSONObject user = find(data.optJSONArray("users"), "username", grant.optString("user"));
        // The ID token is unsigned (alg none, empty signature) and carries no exp, and no nonce
        // even if the request sent one, since the nonce is never read; OpenID Connect requires exp
        // and allows none only when the client registered for it.
        String idToken = jwtPart(new JSONObject().put("alg", "none")) + "."
                + jwtPart(new JSONObject().put("iss", server.template(data.optString("issuer"))).put("sub", user.optString("sub"))
                .put("aud", client.optString("clientId")).put("iat", System.currentTimeMillis() / 1000)) + ".";
        return StubServer.Response.json(new JSONObject().put("access_token", token).put("id_token", idToken)
                .put("token_type", "Bearer").put("expires_in", 3600).toString());
    }

    private static StubServer.Response userInfo(String authorization) throws JSONException {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        JSONObject user = tokens.containsKey(token) ? find(data.optJSONArray("users"), "username", tokens.get(token)) : null;
        if (user == null) {
            return StubServer.Response.json(401, "{\"error\":\"invalid_token\"}");
        }
        return StubServer.Response.json(new JSONObject()
                .put("sub", user.optString("sub"))
                .put("eduPersonTargetedID", data.optString("realm") + "!" + user.optString("sub"))
                .put("realmName", data.optString("realm"))
                .put("scope", "openid email profile")
                .put("email", user.optString("email"))
                .put("forenames", user.optString("forenames"))
                .put("surname", user.optString("surname"))
                .put("name", user.optString("name")).toString());
    }

    private static JSONObject client(String clientId) {
        return find(data.optJSONArray("clients"), "clientId", clientId);
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optString(key).equals(value)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String jwtPart(JSONObject json) {
        return java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String encode(String text) {
        return java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
