/*
 * Stand-in for the entity delivery service (part of the local server, see Server): answers the
 * publication, collections (views) and their element pages, layouts, card templates, articles,
 * banners, product ids, get-entity and search requests from the sample publication in
 * stubs/host/publication/delivery.json, each in the JSON and with the Content-Type the app asks for.
 * Every entity keeps its published versions; publishing a change makes the next one.
 */
package host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

final class Delivery {

    static final String PUBLICATION = "application/vnd.adobe.publication+json; version=1";
    static final String VIEW = "application/vnd.adobe.view+json; version=2";
    static final String VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=2";
    static final String LAYOUT = "application/vnd.adobe.layout+json; version=1";
    static final String ARTICLE = "application/vnd.adobe.article+json; version=2";
    static final String PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1";
    static final String BANNER = "application/vnd.adobe.banner+json; version=1";
    static final String CARD_TEMPLATE = "application/vnd.adobe.cardtemplate+json; version=1";
    static final String SEARCH = "application/vnd.adobe.search+json; version=2";
    static final String SEARCH_ELEMENTS = "application/vnd.adobe.searchelements+json; version=2";

    /** Data fields that the server turns into links or elements instead of passing them on. */
    private static final List<String> SERVER_KEYS = List.of("links", "elements", "layout", "topLevel", "content",
            "cardTemplate", "cardTemplates");

    private final ObjectMapper _mapper = new ObjectMapper();
    private final File _static;
    private final int _pageSize;
    private final String _project;
    /** The device segment that the app last asked for the publication with. */
    private volatile String _segment = "phone_android";
    /** "type/name" to the entity's versions, oldest first (version n at index n - 1). */
    private final Map<String, List<ObjectNode>> _versions = new ConcurrentHashMap<>();

    Delivery(File data, File staticRoot) throws IOException {
        _static = staticRoot;
        JsonNode root = _mapper.readTree(data);
        _pageSize = root.path("pageSize").asInt(6);
        _project = root.get("publication").fieldNames().next();
        for (Iterator<Map.Entry<String, JsonNode>> types = root.fields(); types.hasNext(); ) {
            Map.Entry<String, JsonNode> type = types.next();
            if (type.getValue().isObject()) {
                for (Iterator<Map.Entry<String, JsonNode>> it = type.getValue().fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> entity = it.next();
                    List<ObjectNode> versions = new ArrayList<>();
                    versions.add((ObjectNode) entity.getValue());
                    _versions.put(type.getKey() + "/" + entity.getKey(), versions);
                }
            }
        }
    }

    File staticRoot() {
        return _static;
    }

    synchronized void publish(String type, String name, Consumer<ObjectNode> change) {
        List<ObjectNode> versions = _versions.get(type + "/" + name);
        if (versions == null) {
            throw new IllegalArgumentException("No entity " + type + "/" + name);
        }
        ObjectNode next = versions.get(versions.size() - 1).deepCopy();
        change.accept(next);
        versions.add(next);
    }

    // #region requests

    Server.Answer answer(Server.Request request, Entitlements entitlements) throws IOException {
        String[] segments = request.path.substring("/publication/".length()).split("/");
        String segment = Server.decode(segments[0]);
        if (!segment.startsWith(_project) || !exists("publication", _project)) {
            return Server.Answer.status(404);
        }
        if (segments.length == 1) {
            return json(PUBLICATION, publication(request.query.getOrDefault("deviceSegment", "phone_android")));
        }
        if (segments[1].equals("search")) {
            List<String> found = search(request.query.getOrDefault("q", ""));
            if (segments.length == 3 && segments[2].equals("elements")) {
                String base = href("search/elements") + "?q=" + encode(request.query.getOrDefault("q", ""));
                return json(SEARCH_ELEMENTS, page(found, base, request.query));
            }
            return json(SEARCH, searchView(request, found));
        }
        if (segments.length < 3) {
            return Server.Answer.status(404);
        }
        String type = segments[1];
        String[] nameAndVersion = Server.decode(segments[2]).split(";version=");
        String name = nameAndVersion[0];
        List<ObjectNode> versions = _versions.get(type + "/" + name);
        if (versions == null) {
            return Server.Answer.status(404);
        }
        int version = nameAndVersion.length > 1 ? Integer.parseInt(nameAndVersion[1]) : versions.size();
        if (version < 1 || version > versions.size()) {
            return Server.Answer.status(404);
        }
        ObjectNode data = versions.get(version - 1);
        String rest = segments.length > 3 ? segments[3] : null;
        boolean embed = "all".equals(request.query.get("embed"));
        switch (type) {
            case "view":
                if ("elements".equals(rest)) {
                    return json(VIEW_ELEMENTS, page(references(data), versionHref(type, name, version) + "/elements", request.query));
                }
                return rest == null ? json(VIEW, view(name, version, data, embed)) : Server.Answer.status(404);
            case "article":
                if ("productIds".equals(rest)) {
                    ObjectNode ids = _mapper.createObjectNode();
                    ids.set("productIds", data.has("productIds") ? data.get("productIds") : _mapper.createArrayNode());
                    return json(PRODUCT_IDS, ids);
                }
                return rest == null ? json(ARTICLE, article(name, version, data)) : Server.Answer.status(404);
            case "banner":
                return rest == null ? json(BANNER, banner(name, version, data)) : Server.Answer.status(404);
            case "layout":
                return rest == null ? json(LAYOUT, layout(name, version, data)) : Server.Answer.status(404);
            case "cardTemplate":
                return rest == null ? json(CARD_TEMPLATE, cardTemplate(name, version, data)) : Server.Answer.status(404);
            default:
                return Server.Answer.status(404);
        }
    }

    /**
     * The manifests of an article whose accessState is protected are given only with an x-es-ticket
     * that the entitlement service issued for one of the article's products.
     */
    boolean mayRead(String path, Server.Request request, Entitlements entitlements) {
        if (!path.startsWith("/articles/") || !(path.endsWith("/manifest.xml") || path.endsWith("/manifest.json"))) {
            return true;
        }
        String folder = path.split("/")[2];
        for (Map.Entry<String, List<ObjectNode>> entry : _versions.entrySet()) {
            if (!entry.getKey().startsWith("article/")) {
                continue;
            }
            ObjectNode data = latest(entry.getValue());
            String name = entry.getKey().substring("article/".length());
            if (folder.equals(data.path("content").asText(name)) && "protected".equals(data.path("accessState").asText())) {
                String ticket = request.header("x-es-ticket");
                if (ticket == null) {
                    return false;
                }
                String decoded = new String(Base64.getDecoder().decode(ticket), java.nio.charset.StandardCharsets.UTF_8);
                for (JsonNode product : data.path("productIds")) {
                    if (entitlements.isTicketFor(decoded, product.asText())) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    // #endregion

    // #region entities

    private ObjectNode publication(String segment) {
        _segment = segment;
        ObjectNode data = latest(_versions.get("publication/" + _project));
        ObjectNode node = entity("publication", _project, _versions.get("publication/" + _project).size(), data);
        node.put("entityId", "urn:" + _project);
        ObjectNode links = (ObjectNode) node.get("_links");
        String self = "/publication/" + _project + "?deviceSegment=" + segment;
        link(links, "self", self);
        link(links, "latestVersion", self);
        link(links, "getEntity", href("{entityType}/{entityName}") + "?deviceSegment={deviceSegment}");
        link(links, "search", href("search") + "?q={query}&embed={embed}");
        String top = data.path("topLevel").asText();
        link(links, "topLevelContentBrowsePage", href("view/" + top)).put("entityId", entityId("view", top)).put("entityName", top);
        return node;
    }

    private ObjectNode view(String name, int version, ObjectNode data, boolean embed) {
        ObjectNode node = entity("view", name, version, data);
        ObjectNode links = (ObjectNode) node.get("_links");
        String self = versionHref("view", name, version);
        // a view's version in the form the app makes of it too (EntityFactory.generateVersionedHref)
        link(links, "self", self + "?embed=all&deviceSegment=" + _segment);
        link(links, "elements", self + "/elements?page=1");
        link(links, "findElement", self + "/elements?find={entityType}/{entityName}");
        String layout = data.path("layout").asText();
        int layoutVersion = _versions.get("layout/" + layout).size();
        link(links, "layout", versionHref("layout", layout, layoutVersion))
                .put("entityId", entityId("layout", layout)).put("entityName", layout);
        if (embed) {
            embed(node, references(data), self + "/elements", layout);
        }
        return node;
    }

    /** Puts the first elements page, the layout and its card templates into a view. */
    private void embed(ObjectNode view, List<String> references, String elementsBase, String layout) {
        view.set("elements", page(references, elementsBase, Map.of()));
        List<ObjectNode> layoutVersions = _versions.get("layout/" + layout);
        ObjectNode layoutNode = layout(layout, layoutVersions.size(), latest(layoutVersions));
        view.set("layout", layoutNode);
        ArrayNode templates = view.putArray("cardTemplates");
        for (JsonNode template : latest(layoutVersions).path("cardTemplates")) {
            List<ObjectNode> versions = _versions.get("cardTemplate/" + template.asText());
            templates.add(cardTemplate(template.asText(), versions.size(), latest(versions)));
        }
    }

    private ObjectNode article(String name, int version, ObjectNode data) {
        ObjectNode node = entity("article", name, version, data);
        ObjectNode links = (ObjectNode) node.get("_links");
        String folder = data.path("content").asText(name);
        if (new File(_static, "articles/" + folder + "/manifest.xml").isFile()) {
            link(links, "articleFolio", "/articles/" + folder + "/manifest.xml");
        }
        if (new File(_static, "articles/" + folder + "/manifest.json").isFile()) {
            link(links, "contentUrl", "/articles/" + folder + "/");
        }
        link(links, "productIds", versionHref("article", name, version) + "/productIds");
        return node;
    }

    private ObjectNode banner(String name, int version, ObjectNode data) {
        return entity("banner", name, version, data);
    }

    private ObjectNode layout(String name, int version, ObjectNode data) {
        ObjectNode node = entity("layout", name, version, data);
        ArrayNode templates = ((ObjectNode) node.get("_links")).putArray("cardTemplates");
        for (JsonNode template : data.path("cardTemplates")) {
            String templateName = template.asText();
            int templateVersion = _versions.get("cardTemplate/" + templateName).size();
            templates.addObject().put("href", versionHref("cardTemplate", templateName, templateVersion))
                    .put("entityId", entityId("cardTemplate", templateName)).put("entityName", templateName);
        }
        return node;
    }

    private ObjectNode cardTemplate(String name, int version, ObjectNode data) {
        return entity("cardTemplate", name, version, data);
    }

    /**
     * The fields every entity has, the data's own fields and its links: self names the version,
     * latestVersion does not.
     */
    private ObjectNode entity(String type, String name, int version, ObjectNode data) {
        ObjectNode node = _mapper.createObjectNode();
        node.put("entityType", type);
        node.put("entityId", entityId(type, name));
        node.put("entityName", name);
        node.put("publicationId", _project);
        node.put("version", String.valueOf(version));
        for (Iterator<Map.Entry<String, JsonNode>> it = data.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            if (!SERVER_KEYS.contains(field.getKey())) {
                node.set(field.getKey(), field.getValue());
            }
        }
        ObjectNode links = node.putObject("_links");
        if (!type.equals("publication")) {
            link(links, "self", versionHref(type, name, version));
            link(links, "latestVersion", href(type + "/" + name));
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = data.path("links").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            link(links, field.getKey(), field.getValue().asText());
        }
        return node;
    }

    /**
     * The dev server's article list (/articles/articles.json): one entry per article folder that
     * holds an index page, with the data of the article of that name, in the form that
     * utils/ArticlesJsonParser reads (its dates as RFC 1123 text, which java.util.Date parses).
     */
    Server.Answer articlesJson() throws IOException {
        ArrayNode list = _mapper.createArrayNode();
        File[] folders = new File(_static, "articles").listFiles(folder -> new File(folder, "index.html").isFile());
        java.util.Arrays.sort(folders);
        for (File folder : folders) {
            String name = folder.getName();
            ObjectNode entry = list.addObject().put("id", entityId("article", name)).put("type", "article");
            ObjectNode metadata = entry.putObject("metadata").put("entityName", name);
            ObjectNode data = exists("article", name) ? latest(_versions.get("article/" + name)) : _mapper.createObjectNode();
            for (Iterator<Map.Entry<String, JsonNode>> it = data.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                if (List.of("published", "modified", "created", "availabilityDate").contains(field.getKey())) {
                    metadata.put(field.getKey(), java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                            java.time.OffsetDateTime.parse(field.getValue().asText())));
                } else if (!SERVER_KEYS.contains(field.getKey())) {
                    metadata.set(field.getKey(), field.getValue());
                }
            }
        }
        return new Server.Answer(200, "application/json", _mapper.writeValueAsBytes(list));
    }

    // #endregion

    // #region element pages

    /**
     * One page of elements: "page" picks it by number, "find" (type/name) picks the page holding that
     * element. sortValue keeps the order; each element names its card template.
     */
    private ObjectNode page(List<String> references, String base, Map<String, String> query) {
        int page = 1;
        String find = query.get("find");
        if (find != null) {
            int index = references.indexOf(find);
            if (index < 0) {
                return null;
            }
            page = index / _pageSize + 1;
        } else if (query.containsKey("page")) {
            page = Integer.parseInt(query.get("page"));
        }
        String separator = base.contains("?") ? "&" : "?";
        ObjectNode node = _mapper.createObjectNode();
        node.put("totalNumberOfItems", references.size());
        ObjectNode links = node.putObject("_links");
        link(links, "self", base + separator + "page=" + page);
        if (page > 1) {
            link(links, "prev", base + separator + "page=" + (page - 1));
        }
        if (page * _pageSize < references.size()) {
            link(links, "next", base + separator + "page=" + (page + 1));
        }
        ArrayNode elements = node.putArray("elements");
        for (int i = (page - 1) * _pageSize; i < Math.min(page * _pageSize, references.size()); i++) {
            ObjectNode element = element(references.get(i));
            if (element != null) {
                element.put("sortValue", String.format(Locale.US, "%04d", i + 1));
                elements.add(element);
            }
        }
        return node;
    }

    /** An article or banner with its metadata at its latest version, a view as a shell. */
    private ObjectNode element(String reference) {
        String[] parts = reference.split("/");
        List<ObjectNode> versions = _versions.get(reference);
        if (versions == null) {
            return null;
        }
        ObjectNode data = latest(versions);
        ObjectNode element;
        if (parts[0].equals("view")) {
            element = entity("view", parts[1], versions.size(), data);
            element.put("isShell", true);
            ObjectNode links = (ObjectNode) element.get("_links");
            link(links, "self", href("view/" + parts[1]));
        } else if (parts[0].equals("article")) {
            element = article(parts[1], versions.size(), data);
        } else {
            element = banner(parts[1], versions.size(), data);
        }
        String template = data.path("cardTemplate").asText(parts[0].equals("banner") ? "banner" : "standard");
        int templateVersion = _versions.get("cardTemplate/" + template).size();
        link((ObjectNode) element.get("_links"), "cardTemplate", versionHref("cardTemplate", template, templateVersion))
                .put("entityName", template);
        return element;
    }

    private List<String> references(ObjectNode view) {
        List<String> references = new ArrayList<>();
        for (JsonNode reference : view.path("elements")) {
            references.add(reference.asText());
        }
        return references;
    }

    // #endregion

    // #region search

    /** The articles whose title, abstracts, text or keywords hold the query (case ignored). */
    private List<String> search(String query) {
        List<String> found = new ArrayList<>();
        String q = query.toLowerCase(Locale.US);
        for (Map.Entry<String, List<ObjectNode>> entry : _versions.entrySet()) {
            if (entry.getKey().startsWith("article/") && !q.isEmpty()) {
                ObjectNode data = latest(entry.getValue());
                StringBuilder text = new StringBuilder();
                for (String field : new String[] { "title", "shortTitle", "abstract", "shortAbstract", "articleText" }) {
                    text.append(data.path(field).asText()).append('\n');
                }
                for (JsonNode keyword : data.path("keywords")) {
                    text.append(keyword.asText()).append('\n');
                }
                if (text.toString().toLowerCase(Locale.US).contains(q)) {
                    found.add(entry.getKey());
                }
            }
        }
        found.sort(null);
        return found;
    }

    private ObjectNode searchView(Server.Request request, List<String> found) {
        String query = request.query.getOrDefault("q", "");
        ObjectNode node = _mapper.createObjectNode();
        node.put("entityType", "view");
        node.put("entityName", "search");
        node.put("publicationId", _project);
        node.put("title", query);
        ObjectNode links = node.putObject("_links");
        link(links, "self", request.uri);
        String elements = href("search/elements") + "?q=" + encode(query);
        link(links, "elements", elements + "&page=1");
        String layout = latest(_versions.get("publication/" + _project)).path("searchLayout").asText("grid");
        link(links, "layout", versionHref("layout", layout, _versions.get("layout/" + layout).size()))
                .put("entityId", entityId("layout", layout)).put("entityName", layout);
        if ("all".equals(request.query.get("embed"))) {
            embed(node, found, elements, layout);
        }
        return node;
    }

    // #endregion

    // #region helpers

    private boolean exists(String type, String name) {
        return _versions.containsKey(type + "/" + name);
    }

    private static ObjectNode latest(List<ObjectNode> versions) {
        return versions.get(versions.size() - 1);
    }

    private String href(String path) {
        return "/publication/" + _project + "/" + path;
    }

    private String versionHref(String type, String name, int version) {
        return href(type + "/" + name + ";version=" + version);
    }

    private String entityId(String type, String name) {
        return "urn:" + _project + ":" + type.toLowerCase(Locale.US) + ":" + name;
    }

    private static ObjectNode link(ObjectNode links, String rel, String href) {
        return links.putObject(rel).put("href", href);
    }

    private static String encode(String s) {
        return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
    }

    private Server.Answer json(String type, ObjectNode node) throws IOException {
        if (node == null) {
            return Server.Answer.status(404);
        }
        return new Server.Answer(200, type, _mapper.writeValueAsBytes(node));
    }

    // #endregion
}
