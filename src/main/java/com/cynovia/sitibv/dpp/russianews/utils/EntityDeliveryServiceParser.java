/*
 * Turns entity delivery service JSON into descriptor objects. Each public parse method reads the
 * stream into a Jackson tree through readRoot and hands the root to the to-method for its entity
 * kind. Those methods fill the shared fields through readEntity and readContent, and call one
 * another for embedded entities: a publication's top level collections, or a collection's elements
 * page, layout and card templates. Small static readers convert single values. When object, array,
 * number, date, color or side meets a value of the wrong kind, they throw
 * EntityDeliveryServiceParserException and end the whole parse. fillShell builds the shell
 * descriptors that know only a link.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.graphics.Color;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.enums.EntityType;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.BannerDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.CardTemplateDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ContentDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.DownSamplesLinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ElementsDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LayoutDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.PublicationDescriptor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the JSON documents of the entity delivery service into the descriptors of model/vo. An
 * entity is one JSON object: its values are fields named after the descriptor fields, and its
 * links are objects with an "href" under "_links". Dates are ISO 8601 strings, colors "#RRGGBB" or
 * "#AARRGGBB" strings. A document that is not such an object throws
 * {@link EntityDeliveryServiceParserException}.
 */
@Singleton
public class EntityDeliveryServiceParser {

    /**
     * One mapper, built once with its default settings, reads every document this instance parses.
     */
    private final ObjectMapper _mapper = new ObjectMapper();

    /**
     * The injector calls this constructor, and the singleton scope means all callers share one
     * parser and its mapper.
     */
    @Inject
    public EntityDeliveryServiceParser() {
    }

    /**
     * The publication's embedded top level collections are parsed in the same pass, so a bad
     * collection fails the publication too.
     */
    public PublicationDescriptor parsePublication(InputStream in) throws EntityDeliveryServiceParserException {
        return toPublication(readRoot(in));
    }

    /**
     * A collection document can carry its elements page, layout and card templates embedded, and
     * each of them is parsed along with it.
     */
    public CollectionDescriptor parseCollection(InputStream in) throws EntityDeliveryServiceParserException {
        return toCollection(readRoot(in));
    }

    public ArticleDescriptor parseArticle(InputStream in) throws EntityDeliveryServiceParserException {
        return toArticle(readRoot(in));
    }

    /**
     * tapAction is kept as raw text here. Banner maps it to a TapAction, and an unknown value
     * there becomes NONE.
     */
    public BannerDescriptor parseBanner(InputStream in) throws EntityDeliveryServiceParserException {
        return toBanner(readRoot(in));
    }

    public LayoutDescriptor parseLayout(InputStream in) throws EntityDeliveryServiceParserException {
        return toLayout(readRoot(in));
    }

    public CardTemplateDescriptor parseCardTemplate(InputStream in) throws EntityDeliveryServiceParserException {
        return toCardTemplate(readRoot(in));
    }

    /**
     * Reads one page of a collection's elements, with its "next" and "prev" page links.
     */
    public ElementsDescriptor parseElements(InputStream in) throws EntityDeliveryServiceParserException {
        // The root object is itself the page, so its "elements" array holds the items and its
        // "_links" holds the paging links.
        return toElements(readRoot(in));
    }

    /**
     * Builds a shell layout from a link, which the layout's own refresh fills in later.
     */
    public LayoutDescriptor linkToLayoutDescriptor(LinkDescriptor link) {
        // Only isShell, selfHref, entityId, name and a self link are set. Every other layout field
        // keeps its constructor default until the refresh.
        LayoutDescriptor desc = new LayoutDescriptor();
        fillShell(desc, link);
        return desc;
    }

    private JsonNode readRoot(InputStream in) throws EntityDeliveryServiceParserException {
        JsonNode root;
        try {
            // Jackson's parse errors are IOExceptions too, so malformed JSON and read failures
            // both come out as the parser's exception.
            root = _mapper.readTree(in);
        } catch (IOException e) {
            throw new EntityDeliveryServiceParserException(e);
        }
        // Rejecting a null tree or an array or scalar root here means every to-method can treat
        // its root as an object.
        if (root == null || !root.isObject()) {
            throw new EntityDeliveryServiceParserException("Delivery service document is not a JSON object");
        }
        return root;
    }

    private PublicationDescriptor toPublication(JsonNode node) throws EntityDeliveryServiceParserException {
        PublicationDescriptor desc = new PublicationDescriptor();
        readEntity(node, desc);
        desc.title = text(node, "title");
        desc.productIds = strings(node, "productIds");
        desc.socialSharingEnabled = bool(node, "socialSharingEnabled");
        desc.searchEnabled = bool(node, "searchEnabled");
        desc.searchPreflightEnabled = bool(node, "searchPreflightEnabled");
        desc.searchProductionEnabled = bool(node, "searchProductionEnabled");
        // Embedded top level collections are kept under their field name, which is the name
        // Publication looks them up by.
        for (String key : new String[] { "topLevelContent", "topLevelTabletContent", "topLevelPhoneContent" }) {
            // object() gives null for an absent key or a JSON null, so such a key adds no map
            // entry. A non-object value throws instead. For example, a document with only
            // "topLevelPhoneContent" gives a map with that one key.
            JsonNode content = object(node, key);
            if (content != null) {
                desc.topLevelContent.put(key, toCollection(content));
            }
        }
        return desc;
    }

    private CollectionDescriptor toCollection(JsonNode node) throws EntityDeliveryServiceParserException {
        CollectionDescriptor desc = new CollectionDescriptor();
        readContent(node, desc);
        desc.openTo = text(node, "openTo");
        desc.allowDownload = bool(node, "allowDownload");
        desc.isIssue = bool(node, "isIssue");
        desc.horizontalNavigation = bool(node, "horizontalNavigation");
        desc.readingPosition = text(node, "readingPosition");

        JsonNode restricted = object(node, "restrictedCollectionMap");
        if (restricted != null) {
            // The map is created only when the key is present, so it stays null rather than empty
            // when the document leaves it out.
            desc.restrictedCollectionMap = new HashMap<String, String>();
            for (Iterator<Map.Entry<String, JsonNode>> it = restricted.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entry = it.next();
                // Values are stored as text, so a number 3 becomes "3".
                desc.restrictedCollectionMap.put(entry.getKey(), entry.getValue().asText());
            }
        }

        // Elements, layout and card templates may come embedded (embed=all).
        JsonNode elements = object(node, "elements");
        if (elements != null) {
            // The embedded object has the same form as a parseElements document, with its own
            // "elements" array and links.
            desc.elements = toElements(elements);
        }
        JsonNode layout = object(node, "layout");
        if (layout != null) {
            desc.layout = toLayout(layout);
        }
        // has() is also true for an explicit JSON null. array() then yields nothing, so the list
        // becomes empty instead of staying null.
        if (node.has("cardTemplates")) {
            desc.cardTemplates = toCardTemplates(node, "cardTemplates");
        }
        return desc;
    }

    private ArticleDescriptor toArticle(JsonNode node) throws EntityDeliveryServiceParserException {
        ArticleDescriptor desc = new ArticleDescriptor();
        readContent(node, desc);
        desc.accessState = text(node, "accessState");
        desc.hideFromBrowsePage = bool(node, "hideFromBrowsePage");
        desc.isTrustedContent = bool(node, "isTrustedContent");
        desc.isFitToScreen = bool(node, "isFitToScreen");
        desc.articleText = text(node, "articleText");
        return desc;
    }

    private BannerDescriptor toBanner(JsonNode node) throws EntityDeliveryServiceParserException {
        BannerDescriptor desc = new BannerDescriptor();
        readContent(node, desc);
        desc.tapAction = text(node, "tapAction");
        return desc;
    }

    private LayoutDescriptor toLayout(JsonNode node) throws EntityDeliveryServiceParserException {
        LayoutDescriptor desc = new LayoutDescriptor();
        readEntity(node, desc);
        desc.layoutType = text(node, "layoutType");
        // integer() truncates, so 4.0 gives 4.
        desc.cellsPerLine = integer(node, "cellsPerLine");
        JsonNode ratio = node.get("cellAspectRatio");
        if (ratio != null && !ratio.isNull()) {
            // number() takes a JSON number or a numeric string, so 1.5 and "1.5" both give 1.5f
            // after the cast to float. A missing ratio leaves the field untouched.
            desc.cellAspectRatio = (float) number(ratio, "cellAspectRatio");
        }
        desc.lateralMargin = text(node, "lateralMargin");
        desc.topMargin = text(node, "topMargin");
        desc.gutter = text(node, "gutter");
        // A layout's color goes in as given, null included. The card template below skips nulls to
        // keep its defaults.
        desc.backgroundColor = color(node, "backgroundColor");
        desc.useBackgroundImage = bool(node, "useBackgroundImage");
        if (node.has("cardTemplates")) {
            desc.cardTemplates = toCardTemplates(node, "cardTemplates");
        }
        return desc;
    }

    private CardTemplateDescriptor toCardTemplate(JsonNode node) throws EntityDeliveryServiceParserException {
        CardTemplateDescriptor desc = new CardTemplateDescriptor();
        readEntity(node, desc);
        desc.width = integer(node, "width");
        desc.height = integer(node, "height");
        // The color is assigned only when present, so the descriptor's default color survives an
        // absent key.
        Integer backgroundColor = color(node, "backgroundColor");
        if (backgroundColor != null) {
            desc.backgroundColor = backgroundColor;
        }
        String blueprint = text(node, "blueprint");
        if (blueprint != null) {
            desc.blueprint = CardTemplate.CardBlueprint.parse(blueprint);
        }

        JsonNode borders = object(node, "borders");
        if (borders != null) {
            // Each key of "borders" names a side and goes through side(), so an unknown side name
            // throws. Each border starts from Border's defaults, and only a present stroke or
            // color overrides them.
            for (Iterator<Map.Entry<String, JsonNode>> it = borders.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entry = it.next();
                CardTemplateDescriptor.Border border = new CardTemplateDescriptor.Border();
                String stroke = text(entry.getValue(), "stroke");
                if (stroke != null) {
                    border.stroke = stroke;
                }
                Integer color = color(entry.getValue(), "color");
                if (color != null) {
                    border.color = color;
                }
                desc.borders.put(side(entry.getKey()), border);
            }
        }
        // readSides writes into the maps the descriptor already holds, adding or replacing one
        // entry per side in the document.
        readSides(node, "margins", desc.margins);
        readSides(node, "padding", desc.padding);

        JsonNode image = object(node, "image");
        if (image != null) {
            // The image object is created only when the document has one. Otherwise desc.image
            // keeps whatever the descriptor was constructed with.
            desc.image = new CardTemplateDescriptor.TemplateImage();
            readSides(image, "margins", desc.image.margins);
            JsonNode aspectRatio = image.get("aspectRatio");
            if (aspectRatio != null && !aspectRatio.isNull()) {
                // Unlike the layout's ratio, this one stays a double.
                desc.image.aspectRatio = number(aspectRatio, "aspectRatio");
            }
            Integer color = color(image, "backgroundColor");
            if (color != null) {
                desc.image.backgroundColor = color;
            }
            color = color(image, "overlayColor");
            if (color != null) {
                desc.image.overlayColor = color;
            }
            desc.image.source = text(image, "source");
        }

        JsonNode group = object(node, "metadataGroup");
        if (group != null) {
            // The group fills the descriptor's existing metadataGroup rather than a new one, so
            // its unlisted settings keep their defaults.
            CardTemplateDescriptor.MetadataGroup metadataGroup = desc.metadataGroup;
            readSides(group, "margins", metadataGroup.margins);
            readSides(group, "padding", metadataGroup.padding);
            // toTextField(null) returns null, so a field slot the document leaves out is set to
            // null, not kept at any earlier value.
            metadataGroup.field1 = toTextField(object(group, "field1"));
            metadataGroup.field2 = toTextField(object(group, "field2"));
            metadataGroup.field3 = toTextField(object(group, "field3"));
            String align = text(group, "align");
            if (align != null) {
                metadataGroup.align = CardTemplate.GroupAlignment.parse(align);
            }
            Integer color = color(group, "backgroundColor");
            if (color != null) {
                metadataGroup.backgroundColor = color;
            }
        }
        return desc;
    }

    private CardTemplateDescriptor.TextField toTextField(JsonNode node) throws EntityDeliveryServiceParserException {
        // Absent field objects give null, which the metadata group stores as an empty slot.
        if (node == null) {
            return null;
        }
        CardTemplateDescriptor.TextField field = new CardTemplateDescriptor.TextField();
        readSides(node, "margins", field.margins);
        readSides(node, "padding", field.padding);
        String align = text(node, "align");
        if (align != null) {
            field.align = CardTemplate.TextAlignment.parse(align);
        }
        field.fontFace = text(node, "fontFace");
        Integer color = color(node, "fontColor");
        if (color != null) {
            field.fontColor = color;
        }
        color = color(node, "backgroundColor");
        if (color != null) {
            field.backgroundColor = color;
        }
        // Text values left out keep the TextField defaults.
        field.fontSize = text(node, "fontSize", field.fontSize);
        field.leading = text(node, "leading", field.leading);
        field.letterSpacing = text(node, "letterSpacing", field.letterSpacing);
        // Values given as numbers are kept as text too, so a fontSize of 12 becomes "12".
        field.text = text(node, "text", field.text);
        return field;
    }

    private List<CardTemplateDescriptor> toCardTemplates(JsonNode node, String name) throws EntityDeliveryServiceParserException {
        List<CardTemplateDescriptor> templates = new ArrayList<CardTemplateDescriptor>();
        // Templates keep the array's order. An item that is not an object throws in readEntity.
        for (JsonNode template : array(node, name)) {
            templates.add(toCardTemplate(template));
        }
        return templates;
    }

    /**
     * Elements of an unknown entity type are left out with a warning.
     */
    private ElementsDescriptor toElements(JsonNode node) throws EntityDeliveryServiceParserException {
        ElementsDescriptor desc = new ElementsDescriptor();
        readEntity(node, desc);
        desc.totalNumberOfItems = integer(node, "totalNumberOfItems");
        desc.elements = new ArrayList<ContentDescriptor>();
        // The element's own "entityType" picks the builder: ARTICLE gives an article, VIEW a
        // collection and BANNER a banner.
        for (JsonNode element : array(node, "elements")) {
            String type = text(element, "entityType");
            EntityType entityType = EntityType.parse(type);
            if (entityType == EntityType.ARTICLE) {
                desc.elements.add(toArticle(element));
            } else if (entityType == EntityType.VIEW) {
                desc.elements.add(toCollection(element));
            } else if (entityType == EntityType.BANNER) {
                desc.elements.add(toBanner(element));
            } else {
                // The loop goes on after a skip, so the list can hold fewer items than the JSON
                // array.
                DpsLog.w(DpsLogCategory.PARSING, "Skipping element of unknown entityType '%s'", type);
            }
        }
        return desc;
    }

    /**
     * A full entity is not a shell unless the document says "isShell": true.
     */
    private void readEntity(JsonNode node, EntityDescriptor desc) throws EntityDeliveryServiceParserException {
        // Entities reached through arrays or nested keys never passed readRoot's check, so each is
        // checked here.
        if (!node.isObject()) {
            throw new EntityDeliveryServiceParserException("Entity is not a JSON object: " + node);
        }
        desc.entityId = text(node, "entityId");
        // The JSON key "entityName" fills name.
        desc.name = text(node, "entityName");
        desc.version = text(node, "version");
        desc.publicationId = text(node, "publicationId");
        desc.published = date(node, "published");
        desc.created = date(node, "created");
        desc.modified = date(node, "modified");
        desc.url = text(node, "url");
        desc.sortValue = text(node, "sortValue");
        Boolean isShell = bool(node, "isShell");
        // An absent or null "isShell" gives FALSE.
        desc.isShell = isShell != null ? isShell : Boolean.FALSE;
        // toLinks returns an empty map when "_links" is missing, so the lookup below always has a
        // map to read.
        desc.links = toLinks(node.get("_links"));
        LinkDescriptor self = desc.links.get("self");
        // Without a "self" link the entity has no selfHref.
        desc.selfHref = self != null ? self.href : null;
    }

    private void readContent(JsonNode node, ContentDescriptor desc) throws EntityDeliveryServiceParserException {
        readEntity(node, desc);
        desc.title = text(node, "title");
        desc.shortTitle = text(node, "shortTitle");
        // The JSON key "abstract" fills longAbstract.
        desc.longAbstract = text(node, "abstract");
        desc.shortAbstract = text(node, "shortAbstract");
        List<String> keywords = strings(node, "keywords");
        desc.keywords = keywords != null ? new ArrayList<String>(keywords) : null;
        desc.productIds = strings(node, "productIds");
        desc.department = text(node, "department");
        desc.category = text(node, "category");
        desc.author = text(node, "author");
        desc.authorUrl = text(node, "authorUrl");
        desc.isAd = bool(node, "isAd");
        desc.adType = text(node, "adType");
        desc.adCategory = text(node, "adCategory");
        desc.advertiser = text(node, "advertiser");
        desc.importance = text(node, "importance");
        desc.socialShareUrl = text(node, "socialShareUrl");
        desc.availabilityDate = date(node, "availabilityDate");
    }

    /**
     * Each link is an object with an "href". Its other plain values go to otherData as text, and a
     * "downSamples" list of {"size", "href"} objects to downSamplesDescriptor. A layout's
     * "cardTemplates" is a list of links, kept as shell card templates in the otherData of one
     * link of that name.
     */
    private Map<String, LinkDescriptor> toLinks(JsonNode node) throws EntityDeliveryServiceParserException {
        Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();
        // The result is a new HashMap, so callers can add links to it.
        if (node == null || node.isNull()) {
            return links;
        }
        if (!node.isObject()) {
            throw new EntityDeliveryServiceParserException("_links is not a JSON object");
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            String rel = entry.getKey();
            // This value is an array rather than an object, so it bypasses toLink. Each item
            // becomes a shell template whose selfHref is the item's href. For example,
            // [{"href":"a"},{"href":"b"}] gives one link named cardTemplates, with a null href and
            // a list of two shells in its otherData.
            if ("cardTemplates".equals(rel)) {
                List<CardTemplateDescriptor> templates = new ArrayList<CardTemplateDescriptor>();
                for (JsonNode templateLink : array(node, rel)) {
                    CardTemplateDescriptor template = new CardTemplateDescriptor();
                    // The item is read as a link named "self", so fillShell copies its href and
                    // any entityId and entityName it carries.
                    fillShell(template, toLink("self", templateLink));
                    templates.add(template);
                }
                LinkDescriptor link = new LinkDescriptor();
                link.name = rel;
                link.otherData = new HashMap<String, Object>();
                link.otherData.put(rel, templates);
                links.put(rel, link);
            } else {
                links.put(rel, toLink(rel, entry.getValue()));
            }
        }
        return links;
    }

    private LinkDescriptor toLink(String rel, JsonNode node) throws EntityDeliveryServiceParserException {
        // A link given as a bare string or as an array throws and names its rel.
        if (!node.isObject()) {
            throw new EntityDeliveryServiceParserException("Link '" + rel + "' is not a JSON object");
        }
        LinkDescriptor link = new LinkDescriptor();
        link.name = rel;
        link.href = text(node, "href");
        // For example, {"href":"/x","entityId":"e1","count":3} gives href "/x" and otherData
        // {entityId: "e1", count: "3"}.
        link.otherData = new HashMap<String, Object>();
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            if ("downSamples".equals(entry.getKey())) {
                link.downSamplesDescriptor = new DownSamplesLinkDescriptor();
                link.downSamplesDescriptor.downSamples = new HashMap<Integer, String>();
                // Down samples are keyed by size, so a repeated size keeps the later href. A
                // missing size or href throws.
                for (JsonNode downSample : array(node, "downSamples")) {
                    Integer size = integer(downSample, "size");
                    String href = text(downSample, "href");
                    if (size == null || href == null) {
                        throw new EntityDeliveryServiceParserException("Down sample of link '" + rel + "' needs a size and an href");
                    }
                    link.downSamplesDescriptor.downSamples.put(size, href);
                }
            } else if (!"href".equals(entry.getKey()) && entry.getValue().isValueNode() && !entry.getValue().isNull()) {
                link.otherData.put(entry.getKey(), entry.getValue().asText());
            }
        }
        return link;
    }

    /**
     * A shell knows only its href and, from the link, its entityId and entityName.
     */
    private static void fillShell(EntityDescriptor desc, LinkDescriptor link) {
        // toLink stores only Strings in otherData, so these casts hold for links built by this
        // parser.
        desc.isShell = true;
        desc.selfHref = link.href;
        if (link.otherData != null) {
            desc.entityId = (String) link.otherData.get("entityId");
            desc.name = (String) link.otherData.get("entityName");
        }
        // The shell gets a fresh self link with no otherData, even when the source link had some.
        LinkDescriptor self = new LinkDescriptor();
        self.name = "self";
        self.href = link.href;
        desc.links = new HashMap<String, LinkDescriptor>();
        desc.links.put(self.name, self);
    }

    private void readSides(JsonNode node, String name, Map<CardTemplate.Layout, String> sides) throws EntityDeliveryServiceParserException {
        JsonNode values = object(node, name);
        if (values != null) {
            for (Iterator<Map.Entry<String, JsonNode>> it = values.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entry = it.next();
                // Values become text, so a margin of 8 is stored as "8".
                sides.put(side(entry.getKey()), entry.getValue().asText());
            }
        }
    }

    private static CardTemplate.Layout side(String name) throws EntityDeliveryServiceParserException {
        try {
            // Locale.US keeps the uppercasing the same on every device, so "left" always becomes
            // "LEFT" before the lookup.
            return CardTemplate.Layout.valueOf(name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            throw new EntityDeliveryServiceParserException("Unknown side '" + name + "'");
        }
    }

    private static String text(JsonNode node, String name) {
        return text(node, name, null);
    }

    private static String text(JsonNode node, String name, String defaultValue) {
        JsonNode value = node.get(name);
        // An absent key and a JSON null both give the default. Any other value goes through
        // asText, so 12 gives "12".
        return value == null || value.isNull() ? defaultValue : value.asText();
    }

    private static Boolean bool(JsonNode node, String name) {
        JsonNode value = node.get(name);
        // Absent or null gives null, so each caller picks its own default, as readEntity does for
        // isShell.
        return value == null || value.isNull() ? null : value.asBoolean();
    }

    private static Integer integer(JsonNode node, String name) throws EntityDeliveryServiceParserException {
        JsonNode value = node.get(name);
        // The cast truncates toward zero, so 3.9 gives 3 and "7" gives 7.
        return value == null || value.isNull() ? null : (int) number(value, name);
    }

    private static double number(JsonNode value, String name) throws EntityDeliveryServiceParserException {
        // Numeric nodes use their value directly. Text goes through Double.parseDouble, which also
        // accepts forms such as "1e2", giving 100.0.
        if (value.isNumber()) {
            return value.doubleValue();
        }
        try {
            return Double.parseDouble(value.asText());
        } catch (NumberFormatException e) {
            throw new EntityDeliveryServiceParserException("'" + name + "' is not a number: " + value);
        }
    }

    private static Date date(JsonNode node, String name) throws EntityDeliveryServiceParserException {
        // An absent key passes null on to the date parser unchanged.
        String value = text(node, name);
        try {
            return BaseXmlParser.parseDateString(value);
        } catch (ParseException e) {
            throw new EntityDeliveryServiceParserException("'" + name + "' is not an ISO 8601 date: " + value);
        }
    }

    private static Integer color(JsonNode node, String name) throws EntityDeliveryServiceParserException {
        String value = text(node, name);
        if (value == null) {
            return null;
        }
        try {
            // Color.parseColor gives an ARGB int, for example "#FF0000" gives opaque red
            // 0xFFFF0000. Text it cannot read throws IllegalArgumentException.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            throw new EntityDeliveryServiceParserException("'" + name + "' is not a color: " + value);
        }
    }

    private static List<String> strings(JsonNode node, String name) throws EntityDeliveryServiceParserException {
        // Absent or null gives null, unlike array(), which gives an empty list, so callers can
        // tell a missing list from an empty one.
        if (!node.has(name) || node.get(name).isNull()) {
            return null;
        }
        List<String> strings = new ArrayList<String>();
        for (JsonNode value : array(node, name)) {
            // Each item is kept as text, so a product id given as a number still becomes a string.
            strings.add(value.asText());
        }
        return strings;
    }

    private static JsonNode object(JsonNode node, String name) throws EntityDeliveryServiceParserException {
        JsonNode value = node.get(name);
        if (value == null || value.isNull()) {
            return null;
        }
        // A present value of any other kind, such as a string or an array, throws rather than
        // being ignored.
        if (!value.isObject()) {
            throw new EntityDeliveryServiceParserException("'" + name + "' is not a JSON object");
        }
        return value;
    }

    private static Iterable<JsonNode> array(JsonNode node, String name) throws EntityDeliveryServiceParserException {
        JsonNode value = node.get(name);
        if (value == null || value.isNull()) {
            // Absent or null gives an empty list, so callers' loops simply run zero times.
            return Collections.<JsonNode>emptyList();
        }
        if (!value.isArray()) {
            // A single object or scalar where a list is expected throws. It is not wrapped as a
            // one-item list.
            throw new EntityDeliveryServiceParserException("'" + name + "' is not a JSON array");
        }
        return value;
    }
}
