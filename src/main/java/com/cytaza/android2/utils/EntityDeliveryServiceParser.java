/*
 * Parses each response in two steps: first into a tree of LinkedHashMaps, lists and scalars, then
 * onto descriptor objects. Every public parse method calls read and then one converter. It turns
 * any IOException, ParseException or RuntimeException (a wrong cast, an unknown side name, a bad
 * color) into EntityDeliveryServiceParserException. The converters build on one another:
 * fillEntity sets shared entity fields and links, fillContent adds content fields, and toArticle,
 * toBanner and toCollection add their own. Collections recurse into elements and layouts. Missing
 * keys leave fields null or at the descriptor's defaults.
 */
package com.cytaza.android2.utils;

import android.graphics.Color;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.CardTemplate;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.model.vo.BannerDescriptor;
import com.cytaza.android2.model.vo.CardTemplateDescriptor;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.ContentDescriptor;
import com.cytaza.android2.model.vo.DownSamplesLinkDescriptor;
import com.cytaza.android2.model.vo.ElementsDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.model.vo.IslandDescriptor;
import com.cytaza.android2.model.vo.LayoutDescriptor;
import com.cytaza.android2.model.vo.LinkDescriptor;
import com.cytaza.android2.model.vo.PublicationDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the entity delivery service's JSON into descriptors. Keys are the descriptor field names,
 * except the entity name ("entityName") and the links, which come as
 * "_links": {rel: {"href": ..., "downSamples": {size: href}, other: value}}; other link properties
 * (entityId, entityName, ...) land in LinkDescriptor.otherData. A layout's "cardTemplates" link is
 * a list of such links and becomes otherData["cardTemplates"], a list of shell templates. Colors
 * are "#rrggbb" or "#aarrggbb" strings, dates ISO 8601. Entities read from their own response are
 * full (isShell false); embedded summaries (elements, top-level content, links) are shells.
 */
@Singleton
@SuppressWarnings("unchecked")
public class EntityDeliveryServiceParser
{
    /**
     * Each key present is stored in topLevelContent under its own name, as a shell collection;
     * absent keys add no entry.
     */
    private static final String[] TOP_LEVEL_CONTENT_KEYS = { "topLevelContent", "topLevelTabletContent", "topLevelPhoneContent" };

    @Inject
    public EntityDeliveryServiceParser()
    {
    }

    /**
     * Set by the Dagger adapter after construction, so no parse method may run before injection.
     */
    @Inject
    JsonFactory _jsonFactory;

    public PublicationDescriptor parsePublication(InputStream in) throws EntityDeliveryServiceParserException
    {
        try
        {
            Map<String, Object> json = read(in);
            // The publication comes from its own response, so it is full; the top-level
            // collections embedded in it are shells.
            PublicationDescriptor desc = fillEntity(new PublicationDescriptor(), json, false);
            desc.title = str(json, "title");
            desc.productIds = strings(json, "productIds");
            // This is a direct cast: a missing key or JSON null gives null, and a non-boolean
            // value throws ClassCastException, which becomes the parser exception below.
            desc.socialSharingEnabled = (Boolean) json.get("socialSharingEnabled");
            for (String key : TOP_LEVEL_CONTENT_KEYS)
            {
                if (json.get(key) != null)
                {
                    desc.topLevelContent.put(key, toCollection(map(json, key), true));
                }
            }
            return desc;
        }
        catch (IOException | ParseException | RuntimeException e)
        {
            // Catching RuntimeException as well means a malformed tree surfaces to callers as the
            // checked parser exception instead of an unchecked crash.
            throw new EntityDeliveryServiceParserException(e);
        }
    }

    public CollectionDescriptor parseCollection(InputStream in) throws EntityDeliveryServiceParserException
    {
        try
        {
            return toCollection(read(in), false);
        }
        catch (IOException | ParseException | RuntimeException e)
        {
            throw new EntityDeliveryServiceParserException(e);
        }
    }

    public ArticleDescriptor parseArticle(InputStream in) throws EntityDeliveryServiceParserException
    {
        try
        {
            return toArticle(read(in), false);
        }
        catch (IOException | ParseException | RuntimeException e)
        {
            throw new EntityDeliveryServiceParserException(e);
        }
    }

    public LayoutDescriptor parseLayout(InputStream in) throws EntityDeliveryServiceParserException
    {
        try
        {
            return toLayout(read(in));
        }
        catch (IOException | ParseException | RuntimeException e)
        {
            throw new EntityDeliveryServiceParserException(e);
        }
    }

    public CardTemplateDescriptor parseCardTemplate(InputStream in) throws EntityDeliveryServiceParserException
    {
        try
        {
            return toCardTemplate(read(in));
        }
        catch (IOException | ParseException | RuntimeException e)
        {
            throw new EntityDeliveryServiceParserException(e);
        }
    }

    /**
     * A page of a collection's elements: "totalNumberOfItems", "elements" (summaries typed by
     * "entityType": article, view or banner; others are dropped) and the "next"/"prev" links.
     */
    public ElementsDescriptor parseElements(InputStream in) throws EntityDeliveryServiceParserException
    {
        try
        {
            return toElements(read(in));
        }
        catch (IOException | ParseException | RuntimeException e)
        {
            throw new EntityDeliveryServiceParserException(e);
        }
    }

    /**
     * A shell layout known only by its link, built like Publication.linkToCollectionDesc.
     */
    public LayoutDescriptor linkToLayoutDescriptor(LinkDescriptor link)
    {
        // The shell takes its id and name from the link's otherData and both its self and
        // latestVersion links from the link's href.
        return shell(new LayoutDescriptor(), link.href, link.otherData);
    }

    // ------------------------------------------------------------------------------------------

    private Map<String, Object> read(InputStream in) throws IOException
    {
        // A new parser is made for each call, so concurrent parses on this singleton share only
        // the factory.
        JsonParser jp = _jsonFactory.createParser(in);
        try
        {
            // Moves onto the first token; a top-level array, a scalar or empty input fails here,
            // so readValue always returns a map at this point.
            if (jp.nextToken() != JsonToken.START_OBJECT)
            {
                throw new IOException("Expected a JSON object");
            }
            return (Map<String, Object>) readValue(jp);
        }
        finally
        {
            // Closes the parser whether reading succeeded or threw.
            jp.close();
        }
    }

    /**
     * Reads the value the parser stands on into maps, lists, strings, numbers and booleans.
     */
    private static Object readValue(JsonParser jp) throws IOException
    {
        // Recursive descent: each branch leaves the parser on the last token of the value it read,
        // and the caller's nextToken then steps past it.
        switch (jp.getCurrentToken())
        {
            case START_OBJECT:
                Map<String, Object> object = new LinkedHashMap<String, Object>();
                while (jp.nextToken() != JsonToken.END_OBJECT)
                {
                    String name = jp.getCurrentName();
                    // Steps from the field name to its value before recursing; for a duplicate
                    // name the last value wins, and LinkedHashMap keeps the document's key order.
                    jp.nextToken();
                    object.put(name, readValue(jp));
                }
                return object;
            case START_ARRAY:
                List<Object> array = new ArrayList<Object>();
                while (jp.nextToken() != JsonToken.END_ARRAY)
                {
                    array.add(readValue(jp));
                }
                return array;
            case VALUE_STRING:
                return jp.getText();
            case VALUE_NUMBER_INT:
            case VALUE_NUMBER_FLOAT:
                // getNumberValue picks Integer, Long, BigInteger, Double and so on by size and
                // form, which is why readers here convert through Number instead of casting to one
                // type.
                return jp.getNumberValue();
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_FALSE:
                return Boolean.FALSE;
            // JSON null and any other token become null, so an explicit null reads the same as a
            // missing key everywhere below.
            default:
                return null;
        }
    }

    private <T extends EntityDescriptor> T fillEntity(T desc, Map<String, Object> json, boolean isShell) throws ParseException
    {
        desc.entityId = str(json, "entityId");
        desc.name = str(json, "entityName");
        desc.version = str(json, "version");
        // A ParseException from the date parser is not caught here; it fails the whole parse
        // through the caller's catch.
        desc.published = BaseXmlParser.parseDateString(str(json, "published"));
        desc.created = BaseXmlParser.parseDateString(str(json, "created"));
        desc.modified = BaseXmlParser.parseDateString(str(json, "modified"));
        desc.publicationId = str(json, "publicationId");
        desc.url = str(json, "url");
        desc.sortValue = str(json, "sortValue");
        // links returns an empty map when _links is absent, so the self lookup then just yields
        // null and selfHref stays null.
        desc.links = links(map(json, "_links"));
        LinkDescriptor self = desc.links.get("self");
        desc.selfHref = (self != null) ? self.href : null;
        desc.isShell = isShell;
        return desc;
    }

    private <T extends ContentDescriptor> T fillContent(T desc, Map<String, Object> json, boolean isShell) throws ParseException
    {
        fillEntity(desc, json, isShell);
        desc.title = str(json, "title");
        desc.shortTitle = str(json, "shortTitle");
        desc.longAbstract = str(json, "longAbstract");
        desc.shortAbstract = str(json, "shortAbstract");
        desc.keywords = strings(json, "keywords");
        desc.productIds = strings(json, "productIds");
        desc.department = str(json, "department");
        desc.category = str(json, "category");
        desc.author = str(json, "author");
        desc.authorUrl = str(json, "authorUrl");
        desc.isAd = (Boolean) json.get("isAd");
        desc.adType = str(json, "adType");
        desc.adCategory = str(json, "adCategory");
        desc.advertiser = str(json, "advertiser");
        desc.importance = str(json, "importance");
        desc.socialShareUrl = str(json, "socialShareUrl");
        // ContentDescriptor.sortValue hides EntityDescriptor.sortValue; both carry the value.
        desc.sortValue = str(json, "sortValue");
        return desc;
    }

    /**
     * Articles read alone are full, and those inside an elements page are shells; the extra fields
     * are read the same way in both cases.
     */
    private ArticleDescriptor toArticle(Map<String, Object> json, boolean isShell) throws ParseException
    {
        ArticleDescriptor desc = fillContent(new ArticleDescriptor(), json, isShell);
        desc.hideFromBrowsePage = (Boolean) json.get("hideFromBrowsePage");
        desc.accessState = str(json, "accessState");
        desc.includeInHome = (Boolean) json.get("includeInHome");
        // Read through integer, which narrows with intValue, so a fractional page count is cut
        // down.
        desc.pages = integer(json, "pages");
        return desc;
    }

    private BannerDescriptor toBanner(Map<String, Object> json, boolean isShell) throws ParseException
    {
        BannerDescriptor desc = fillContent(new BannerDescriptor(), json, isShell);
        desc.tapAction = str(json, "tapAction");
        return desc;
    }

    /**
     * Serves full collections and the shells embedded in a publication or an elements page.
     * isShell applies only to this level: the embedded elements page and layout are parsed with
     * their own flags.
     */
    private CollectionDescriptor toCollection(Map<String, Object> json, boolean isShell) throws ParseException
    {
        CollectionDescriptor desc = fillContent(new CollectionDescriptor(), json, isShell);
        desc.openTo = str(json, "openTo");
        desc.allowDownload = (Boolean) json.get("allowDownload");
        desc.isIssue = (Boolean) json.get("isIssue");
        desc.maxSize = integer(json, "maxSize");
        desc.horizontalNavigation = (Boolean) json.get("horizontalNavigation");
        desc.readingPosition = str(json, "readingPosition");
        if (json.get("elements") != null)
        {
            // The embedded page gets its own ElementsDescriptor, and its items are shells exactly
            // as in parseElements.
            desc.elements = toElements(map(json, "elements"));
        }
        if (json.get("layout") != null)
        {
            desc.layout = toLayout(map(json, "layout"));
        }
        // Embedded card templates are parsed in full, unlike the cardTemplates link, which yields
        // shells.
        desc.cardTemplates = cardTemplates(json);
        Map<String, Object> restricted = map(json, "restrictedCollectionMap");
        if (restricted != null)
        {
            desc.restrictedCollectionMap = new HashMap<String, String>();
            for (Map.Entry<String, Object> entry : restricted.entrySet())
            {
                // Values go through String.valueOf, so a number becomes its text and a JSON null
                // becomes the text "null".
                desc.restrictedCollectionMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return desc;
    }

    private ElementsDescriptor toElements(Map<String, Object> json) throws ParseException
    {
        // The page itself is not a shell, but each element below is parsed with isShell true.
        ElementsDescriptor desc = fillEntity(new ElementsDescriptor(), json, false);
        desc.totalNumberOfItems = integer(json, "totalNumberOfItems");
        // Always a list, empty when the key is missing, unlike most list fields here, which stay
        // null in that case.
        desc.elements = new ArrayList<ContentDescriptor>();
        List<Object> elements = (List<Object>) json.get("elements");
        if (elements != null)
        {
            for (Object item : elements)
            {
                // A non-object item throws ClassCastException and fails the whole page instead of
                // being skipped.
                Map<String, Object> element = (Map<String, Object>) item;
                String type = str(element, "entityType");
                // A collection summary is typed "view"; an element without entityType falls to the
                // last branch and is logged with type null.
                if ("article".equals(type))
                {
                    desc.elements.add(toArticle(element, true));
                }
                else if ("view".equals(type))
                {
                    desc.elements.add(toCollection(element, true));
                }
                else if ("banner".equals(type))
                {
                    desc.elements.add(toBanner(element, true));
                }
                else
                {
                    DpsLog.w(DpsLogCategory.PARSING, "Skipping element of unknown entityType '%s'.", type);
                }
            }
        }
        return desc;
    }

    /**
     * Layouts are always full, whether embedded in a collection or read from their own response.
     */
    private LayoutDescriptor toLayout(Map<String, Object> json) throws ParseException
    {
        LayoutDescriptor desc = fillEntity(new LayoutDescriptor(), json, false);
        desc.layoutType = str(json, "layoutType");
        desc.cellsPerLine = integer(json, "cellsPerLine");
        // Converted through Number because the value may arrive as Integer or Double; a missing
        // key leaves null, not 0.
        desc.cellAspectRatio = (json.get("cellAspectRatio") != null) ? ((Number) json.get("cellAspectRatio")).floatValue() : null;
        desc.lateralMargin = str(json, "lateralMargin");
        desc.topMargin = str(json, "topMargin");
        desc.gutter = str(json, "gutter");
        // color needs an int default, so the presence check comes first; that keeps a missing
        // background color null rather than 0.
        desc.backgroundColor = (json.get("backgroundColor") != null) ? color(json, "backgroundColor", 0) : null;
        desc.useBackgroundImage = (Boolean) json.get("useBackgroundImage");
        List<Object> islands = (List<Object>) json.get("islands");
        if (islands != null)
        {
            desc.islands = new ArrayList<IslandDescriptor>();
            for (Object item : islands)
            {
                Map<String, Object> island = (Map<String, Object>) item;
                IslandDescriptor islandDesc = new IslandDescriptor();
                islandDesc.top = integer(island, "top");
                islandDesc.left = integer(island, "left");
                islandDesc.cardType = str(island, "cardType");
                desc.islands.add(islandDesc);
            }
        }
        desc.cardTemplates = cardTemplates(json);
        return desc;
    }

    /**
     * Null when the key is absent; an empty JSON array gives an empty list.
     */
    private List<CardTemplateDescriptor> cardTemplates(Map<String, Object> json) throws ParseException
    {
        List<Object> templates = (List<Object>) json.get("cardTemplates");
        if (templates == null)
        {
            return null;
        }
        List<CardTemplateDescriptor> result = new ArrayList<CardTemplateDescriptor>();
        for (Object template : templates)
        {
            result.add(toCardTemplate((Map<String, Object>) template));
        }
        return result;
    }

    /**
     * Also always full: templates reach this method only as embedded objects or from their own
     * response.
     */
    private CardTemplateDescriptor toCardTemplate(Map<String, Object> json) throws ParseException
    {
        CardTemplateDescriptor desc = fillEntity(new CardTemplateDescriptor(), json, false);
        desc.width = integer(json, "width");
        desc.height = integer(json, "height");
        // Passing the descriptor's own field as the default keeps its initial value when the key
        // is missing; the other defaulted fields below use the same pattern.
        desc.backgroundColor = color(json, "backgroundColor", desc.backgroundColor);
        Map<String, Object> borders = map(json, "borders");
        if (borders != null)
        {
            for (Map.Entry<String, Object> entry : borders.entrySet())
            {
                // Each border value must be an object. Its key picks the side through side, so
                // "top" and "Top" both map to TOP, and a later entry for the same side replaces an
                // earlier one.
                Map<String, Object> border = (Map<String, Object>) entry.getValue();
                CardTemplateDescriptor.Border borderDesc = new CardTemplateDescriptor.Border();
                borderDesc.stroke = str(border, "stroke", borderDesc.stroke);
                borderDesc.color = color(border, "color", borderDesc.color);
                desc.borders.put(side(entry.getKey()), borderDesc);
            }
        }
        // sides ignores a null map, so absent margins or padding leave the descriptor's maps as
        // they were.
        sides(map(json, "margins"), desc.margins);
        sides(map(json, "padding"), desc.padding);
        Map<String, Object> image = map(json, "image");
        if (image != null)
        {
            // A fresh TemplateImage replaces any existing one; each field not given keeps the new
            // object's initial value.
            desc.image = new CardTemplateDescriptor.TemplateImage();
            sides(map(image, "margins"), desc.image.margins);
            desc.image.aspectRatio = (image.get("aspectRatio") != null) ? ((Number) image.get("aspectRatio")).doubleValue() : desc.image.aspectRatio;
            desc.image.backgroundColor = color(image, "backgroundColor", desc.image.backgroundColor);
            desc.image.overlayColor = color(image, "overlayColor", desc.image.overlayColor);
            desc.image.source = str(image, "source");
        }
        Map<String, Object> group = map(json, "metadataGroup");
        if (group != null)
        {
            // metadataGroup is only filled in, never created here, so a new descriptor must
            // already hold one.
            sides(map(group, "margins"), desc.metadataGroup.margins);
            sides(map(group, "padding"), desc.metadataGroup.padding);
            desc.metadataGroup.field1 = textField(map(group, "field1"));
            desc.metadataGroup.field2 = textField(map(group, "field2"));
            desc.metadataGroup.field3 = textField(map(group, "field3"));
            if (group.get("align") != null)
            {
                // Parsed only when present, so an absent align keeps the existing value.
                desc.metadataGroup.align = CardTemplate.GroupAlignment.parse(str(group, "align"));
            }
            desc.metadataGroup.backgroundColor = color(group, "backgroundColor", desc.metadataGroup.backgroundColor);
        }
        if (json.get("blueprint") != null)
        {
            desc.blueprint = CardTemplate.CardBlueprint.parse(str(json, "blueprint"));
        }
        return desc;
    }

    /**
     * For a missing field this returns null, and the caller assigns it, so field1 to field3 end up
     * null instead of keeping any earlier value.
     */
    private static CardTemplateDescriptor.TextField textField(Map<String, Object> json)
    {
        if (json == null)
        {
            return null;
        }
        CardTemplateDescriptor.TextField field = new CardTemplateDescriptor.TextField();
        sides(map(json, "margins"), field.margins);
        sides(map(json, "padding"), field.padding);
        if (json.get("align") != null)
        {
            field.align = CardTemplate.TextAlignment.parse(str(json, "align"));
        }
        field.fontFace = str(json, "fontFace");
        field.fontSize = str(json, "fontSize", field.fontSize);
        field.fontColor = color(json, "fontColor", field.fontColor);
        field.backgroundColor = color(json, "backgroundColor", field.backgroundColor);
        field.leading = str(json, "leading", field.leading);
        field.letterSpacing = str(json, "letterSpacing", field.letterSpacing);
        field.text = str(json, "text", field.text);
        return field;
    }

    /**
     * Every link gets a non-null otherData map; callers read it without checking.
     */
    private Map<String, LinkDescriptor> links(Map<String, Object> json)
    {
        Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();
        if (json != null)
        {
            for (Map.Entry<String, Object> entry : json.entrySet())
            {
                LinkDescriptor link = new LinkDescriptor();
                link.name = entry.getKey();
                link.otherData = new HashMap<String, Object>();
                // Checked before the generic branch, which would cast the list to a map and fail.
                if ("cardTemplates".equals(entry.getKey()) && entry.getValue() instanceof List)
                {
                    List<CardTemplateDescriptor> templates = new ArrayList<CardTemplateDescriptor>();
                    for (Object item : (List<Object>) entry.getValue())
                    {
                        Map<String, Object> templateLink = (Map<String, Object>) item;
                        // Each template link becomes a shell whose href is the link's href and
                        // whose entityId and entityName come from the same link object.
                        templates.add(shell(new CardTemplateDescriptor(), str(templateLink, "href"), templateLink));
                    }
                    link.otherData.put("cardTemplates", templates);
                }
                else
                {
                    // Any other link value must be an object; anything else throws
                    // ClassCastException and fails the parse.
                    for (Map.Entry<String, Object> property : ((Map<String, Object>) entry.getValue()).entrySet())
                    {
                        if ("href".equals(property.getKey()))
                        {
                            link.href = (String) property.getValue();
                        }
                        else if ("downSamples".equals(property.getKey()))
                        {
                            link.downSamplesDescriptor = new DownSamplesLinkDescriptor();
                            link.downSamplesDescriptor.downSamples = new HashMap<Integer, String>();
                            for (Map.Entry<String, Object> sample : ((Map<String, Object>) property.getValue()).entrySet())
                            {
                                // Keys are sizes as text, so "1024" becomes 1024; a non-numeric
                                // key throws NumberFormatException.
                                link.downSamplesDescriptor.downSamples.put(Integer.valueOf(sample.getKey()), (String) sample.getValue());
                            }
                        }
                        else
                        {
                            // Everything else, entityId and entityName included, is kept exactly
                            // as read, with no conversion.
                            link.otherData.put(property.getKey(), property.getValue());
                        }
                    }
                }
                links.put(entry.getKey(), link);
            }
        }
        return links;
    }

    private static <T extends EntityDescriptor> T shell(T desc, String href, Map<String, Object> otherData)
    {
        // latestVersion points at the same LinkDescriptor object as self, since a shell knows only
        // one href.
        desc.selfHref = href;
        // otherData must be non-null; a non-string entityId or entityName throws
        // ClassCastException.
        desc.entityId = (String) otherData.get("entityId");
        desc.name = (String) otherData.get("entityName");
        LinkDescriptor self = new LinkDescriptor();
        self.name = "self";
        self.href = href;
        desc.links = new HashMap<String, LinkDescriptor>();
        desc.links.put("self", self);
        desc.links.put("latestVersion", self);
        desc.isShell = true;
        return desc;
    }

    private static void sides(Map<String, Object> json, HashMap<CardTemplate.Layout, String> target)
    {
        if (json != null)
        {
            for (Map.Entry<String, Object> entry : json.entrySet())
            {
                target.put(side(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
    }

    private static CardTemplate.Layout side(String name)
    {
        // Locale.US keeps the upper-casing independent of the device locale, so "right" always
        // becomes RIGHT; an unknown name throws IllegalArgumentException.
        return CardTemplate.Layout.valueOf(name.toUpperCase(Locale.US));
    }

    private static Map<String, Object> map(Map<String, Object> json, String key)
    {
        // A present value that is not an object throws ClassCastException here; an absent key or
        // JSON null gives null.
        return (Map<String, Object>) json.get(key);
    }

    private static String str(Map<String, Object> json, String key)
    {
        return str(json, key, null);
    }

    private static String str(Map<String, Object> json, String key, String defaultValue)
    {
        Object value = json.get(key);
        // Any non-null value is turned into text, so the number 3 reads as "3" and true as "true".
        return (value != null) ? String.valueOf(value) : defaultValue;
    }

    private static Integer integer(Map<String, Object> json, String key)
    {
        Object value = json.get(key);
        // Narrows with intValue, so 2.9 gives 2, and a number too large for an int does not come
        // through intact.
        return (value != null) ? ((Number) value).intValue() : null;
    }

    private static int color(Map<String, Object> json, String key, int defaultValue)
    {
        Object value = json.get(key);
        // The value must be a string. Color.parseColor throws IllegalArgumentException for text it
        // cannot read, and that fails the whole parse.
        return (value != null) ? Color.parseColor((String) value) : defaultValue;
    }

    private static ArrayList<String> strings(Map<String, Object> json, String key)
    {
        List<Object> values = (List<Object>) json.get(key);
        if (values == null)
        {
            return null;
        }
        ArrayList<String> result = new ArrayList<String>();
        for (Object value : values)
        {
            // Items are turned into text, so [1, null] gives "1" and "null".
            result.add(String.valueOf(value));
        }
        return result;
    }
}
