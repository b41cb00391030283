/*
 * Stand-in for the entitlement service and the sign-in setup / preflight permissions service
 * (AMAS), part of the local server (see Server). Accounts, their entitlements, offers, the preview
 * quota and the preflight accounts come from stubs/host/publication/entitlement.json; tokens,
 * receipts, issued tickets and previews counted are kept in memory. Answers are the XML (and, for
 * permissions, JSON) that the app's parsers read.
 */
package host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each call by the path segment after the first one: sign-in and renewal map fresh tokens
 * to account emails, accepted receipts are recorded per device and per signed-in account, and
 * GetEntitlements and GetContentVisibility both test products against the union that owned builds
 * from those receipts and the account's listed entitlements. Ticket signatures here are only a hex
 * hash of the ticket, and permissions accepts any non-empty bearer value.
 */
public final class Entitlements {

    private static final long WEEK = 7L * 24 * 3600 * 1000;

    private final JsonNode _data;
    private final AtomicInteger _counter = new AtomicInteger();
    /** token to account email */
    private final Map<String, String> _tokens = new ConcurrentHashMap<>();
    /** uuid to the token of a web sign-in on that device */
    private final Map<String, String> _webTokens = new ConcurrentHashMap<>();
    /** uuid or account email to the products bought with accepted receipts */
    private final Map<String, Set<String>> _receipts = new ConcurrentHashMap<>();
    /** issued access ticket to its product */
    private final Map<String, String> _tickets = new ConcurrentHashMap<>();
    /** uuid to the article ids previewed in this period */
    private final Map<String, Set<String>> _previewed = new ConcurrentHashMap<>();
    private final long _periodStart = System.currentTimeMillis();

    Entitlements(File data) throws IOException {
        _data = new ObjectMapper().readTree(data);
    }

    // #region test-facing

    /** The account signed in with this token, or null. */
    public String accountOf(String token) {
        return token == null ? null : _tokens.get(token);
    }

    /** The articles counted as previewed for a device. */
    public Set<String> previewed(String uuid) {
        return _previewed.getOrDefault(uuid, Set.of());
    }

    /** Switches the sign-in setup (GetIntegrators) between the web view (true) and the native form. */
    public void setWebAuthentication(boolean web) {
        ((ObjectNode) _data.path("integrator")).put("webAuthentication", web);
    }

    boolean isTicketFor(String ticket, String productId) {
        return productId.equals(_tickets.get(ticket));
    }

    // #endregion

    Server.Answer answer(Server.Request request) {
        String call = request.path.substring(request.path.indexOf('/', 1) + 1);
        Map<String, String> q = request.query;
        String uuid = q.get("uuid");
        String account = accountOf(q.get("authToken"));
        switch (call) {
            case "SignInWithCredentials": {
                String email = tag(request.body, "emailAddress");
                JsonNode found = _data.path("accounts").path(email == null ? "" : email);
                if (found.isMissingNode() || !found.path("password").asText().equals(tag(request.body, "password"))) {
                    return xml("<result httpResponseCode=\"401\" errorCode=\"INVALID_CREDENTIALS\"/>");
                }
                return xml("<result httpResponseCode=\"200\"><authToken>" + newToken(email) + "</authToken></result>");
            }
            case "SignOut":
                _tokens.remove(String.valueOf(q.get("authToken")));
                if (uuid != null) {
                    _webTokens.remove(uuid);
                }
                return xml("<result httpResponseCode=\"200\"/>");
            case "RenewAuthToken":
                if (account == null) {
                    return xml("<result httpResponseCode=\"401\"/>");
                }
                _tokens.remove(q.get("authToken"));
                return xml("<result httpResponseCode=\"200\"><authToken>" + newToken(account) + "</authToken></result>");
            case "RegisterDevice":
                return xml("<result httpResponseCode=\"200\"/>");
            case "GetIntegrators":
                return integrator(uuid);
            case "websignin":
                return webSignIn(request);
            case "GetEntitlements":
                return entitlements(uuid, account, ids(q.get("productIds")));
            case "AddReceipt": {
                String product = tag(request.body, "productId");
                String purchase = tag(request.body, "purchaseData");
                if (product == null || purchase == null || !purchase.contains(product) || !_data.path("offers").has(product)) {
                    return xml("<result httpResponseCode=\"403\" errorCode=\"INVALID_PURCHASE\"/>");
                }
                _receipts.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet()).add(product);
                if (account != null) {
                    _receipts.computeIfAbsent(account, k -> ConcurrentHashMap.newKeySet()).add(product);
                }
                return xml("<result httpResponseCode=\"200\"/>");
            }
            case "GetOffers": {
                StringBuilder out = new StringBuilder("<offers>");
                for (String id : ids(q.get("productIds"))) {
                    JsonNode offer = _data.path("offers").path(id);
                    if (!offer.isMissingNode()) {
                        out.append("<offer id=\"").append(escape(id)).append("\"><label>").append(escape(offer.path("label").asText()))
                                .append("</label><description>").append(escape(offer.path("description").asText()))
                                .append("</description><price>").append(escape(offer.path("price").asText())).append("</price></offer>");
                    }
                }
                return xml(out.append("</offers>").toString());
            }
            case "GetPreviews":
                return previews(uuid);
            case "RegisterArticleViewed": {
                Set<String> seen = _previewed.computeIfAbsent(String.valueOf(uuid), k -> new LinkedHashSet<>());
                synchronized (seen) {
                    if (seen.size() < _data.path("previews").path("threshold").asInt()) {
                        seen.add(q.get("articleId"));
                    }
                }
                return previews(uuid);
            }
            case "GetContentVisibility":
                return visibility(uuid, account, request.body);
            case "permissions":
                return permissions(request);
            default:
                return Server.Answer.status(404);
        }
    }

    private String newToken(String email) {
        String token = "tok-" + _data.path("accounts").path(email).path("id").asText() + "-" + _counter.incrementAndGet();
        _tokens.put(token, email);
        return token;
    }

    /** The products this user (account entitlements and receipts) or device (receipts) holds. */
    private Set<String> owned(String uuid, String account) {
        Set<String> owned = new LinkedHashSet<>(_receipts.getOrDefault(String.valueOf(uuid), Set.of()));
        if (account != null) {
            for (JsonNode product : _data.path("accounts").path(account).path("entitlements")) {
                owned.add(product.asText());
            }
            owned.addAll(_receipts.getOrDefault(account, Set.of()));
        }
        return owned;
    }

    private Server.Answer entitlements(String uuid, String account, List<String> productIds) {
        Set<String> owned = owned(uuid, account);
        StringBuilder out = new StringBuilder("<entitlements>");
        for (String product : productIds) {
            if (owned.contains(product)) {
                String subscriber = account != null ? _data.path("accounts").path(account).path("id").asText() : uuid;
                String ticket = "ticket-" + subscriber + "-" + product + "-" + _counter.incrementAndGet();
                _tickets.put(ticket, product);
                out.append("<entitlement productId=\"").append(escape(product)).append("\" subscriberId=\"").append(escape(subscriber))
                        .append("\" subscriberType=\"").append(account != null ? "account" : "device")
                        .append("\" duration=\"").append(_data.path("entitlementDuration").asLong())
                        .append("\" timeStamp=\"").append(System.currentTimeMillis()).append("\" signingKeyId=\"key-1\">")
                        .append("<source>").append(account != null ? "account" : "receipt").append("</source>")
                        .append("<accessTicket>").append(escape(ticket)).append("</accessTicket>")
                        .append("<signature>").append(Integer.toHexString(ticket.hashCode())).append("</signature></entitlement>");
            }
        }
        return xml(out.append("</entitlements>").toString());
    }

    private Server.Answer previews(String uuid) {
        JsonNode previews = _data.path("previews");
        if (!previews.path("enabled").asBoolean()) {
            return xml("<previews enabled=\"false\"/>");
        }
        Set<String> seen = _previewed.getOrDefault(String.valueOf(uuid), Set.of());
        int threshold = previews.path("threshold").asInt();
        StringBuilder out = new StringBuilder("<previews enabled=\"true\" period=\"").append(previews.path("period").asText())
                .append("\" threshold=\"").append(threshold).append("\" nextPeriodStart=\"").append(_periodStart + WEEK)
                .append("\" remainingPreviews=\"").append(Math.max(0, threshold - seen.size())).append("\">");
        synchronized (seen) {
            for (String id : seen) {
                out.append("<article id=\"").append(escape(id)).append("\"/>");
            }
        }
        return xml(out.append("</previews>").toString());
    }

    /**
     * Each entry of a restricted collection's map names an entity id and the product that makes it
     * visible; it is visible to whoever holds that product.
     */
    private Server.Answer visibility(String uuid, String account, String body) {
        Set<String> owned = owned(uuid, account);
        List<String> visible = new ArrayList<>();
        StringBuilder content = new StringBuilder();
        Matcher m = Pattern.compile("<entry key=\"([^\"]*)\">([^<]*)</entry>").matcher(body);
        while (m.find()) {
            boolean show = owned.contains(unescape(m.group(2)));
            content.append("<content id=\"").append(m.group(1)).append("\" visible=\"").append(show).append("\"/>");
            if (show) {
                visible.add(m.group(1));
            }
        }
        return xml("<visibility timestamp=\"" + System.currentTimeMillis() + "\" duration=\"3600000\" hash=\"v-"
                + Integer.toHexString(visible.hashCode()) + "\">" + content + "</visibility>");
    }

    private Server.Answer integrator(String uuid) {
        StringBuilder out = new StringBuilder("<integrator>");
        for (java.util.Iterator<Map.Entry<String, JsonNode>> it = _data.path("integrator").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            out.append('<').append(field.getKey()).append('>').append(escape(field.getValue().asText())).append("</").append(field.getKey()).append('>');
        }
        String token = uuid == null ? null : _webTokens.get(uuid);
        if (_data.path("integrator").path("webAuthentication").asBoolean() && token != null) {
            out.append("<authToken>").append(escape(token)).append("</authToken>");
        }
        return xml(out.append("</integrator>").toString());
    }

    /**
     * The web sign-in page: a GET shows the form, a POST of emailAddress and password signs the
     * device in and redirects to the app's redirect URL (aemm://auth{?errorCode,errorMessage,requestId}).
     */
    private Server.Answer webSignIn(Server.Request request) {
        Map<String, String> q = request.query;
        String redirect = String.valueOf(q.get("redirectUrl")).replaceAll("\\{.*\\}", "");
        if (!"POST".equals(request.method)) {
            String form = "<html><body><form method=\"post\"><input name=\"emailAddress\"/><input name=\"password\" type=\"password\"/>"
                    + "<button type=\"submit\">Sign in</button></form></body></html>";
            return new Server.Answer(200, "text/html", form);
        }
        Map<String, String> form = Server.parseQuery(request.body);
        JsonNode found = _data.path("accounts").path(String.valueOf(form.get("emailAddress")));
        Server.Answer answer = new Server.Answer(302, "text/plain", "");
        String requestId = "requestId=" + _counter.incrementAndGet();
        if (found.isMissingNode() || !found.path("password").asText().equals(form.get("password"))) {
            answer.headers.put("Location", redirect + "?errorCode=error&errorMessage=Invalid%20credentials&" + requestId);
        } else {
            _webTokens.put(String.valueOf(q.get("uuid")), newToken(form.get("emailAddress")));
            answer.headers.put("Location", redirect + "?" + requestId);
        }
        return answer;
    }

    /** Preflight: the master accounts and publications of a bearer (any signed-in Adobe ID here). */
    private Server.Answer permissions(Server.Request request) {
        String auth = request.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length() || auth.endsWith("null")) {
            return Server.Answer.status(401);
        }
        String json = "{\"masters\":" + _data.path("masters").toString() + "}";
        return new Server.Answer(200, "application/json", json);
    }

    private static List<String> ids(String list) {
        return list == null || list.isEmpty() ? List.of() : Arrays.asList(list.split(","));
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static Server.Answer xml(String xml) {
        return new Server.Answer(200, "application/xml", xml);
    }
}
