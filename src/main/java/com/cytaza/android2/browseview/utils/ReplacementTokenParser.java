package com.cytaza.android2.browseview.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.cytaza.android2.model.ContentElement;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the text of a card template's metadata fields, e.g. "{title}" or "By {author}", from the
 * card's content. Token names are the content's properties, in any case: title, shortTitle,
 * abstract (or longAbstract), shortAbstract, category, department, author, advertiser,
 * importance, name and published (a date in the device's format). A known token with no value
 * becomes empty; unknown tokens are kept as written.
 */
public class ReplacementTokenParser {
    private static final Pattern TOKEN = Pattern.compile("\\{(\\w+)\\}");

    public static String parseTokenString(final String template, final ContentElement<?> content, final Context context) {
        if (template == null) {
            return "";
        }
        final Matcher matcher = TOKEN.matcher(template);
        final StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            final String value = getValue(matcher.group(1).toLowerCase(Locale.US), content, context, matcher.group());
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : ""));
        }
        matcher.appendTail(result);
        return result.toString().trim();
    }

    private static String getValue(final String token, final ContentElement<?> content, final Context context, final String unknown) {
        switch (token) {
            case "title":
                return content.getTitle();
            case "shorttitle":
                return content.getShortTitle();
            case "abstract":
            case "longabstract":
                return content.getAbstract();
            case "shortabstract":
                return content.getShortAbstract();
            case "category":
                return content.getCategory();
            case "department":
                return content.getDepartment();
            case "author":
                return content.getAuthor();
            case "advertiser":
                return content.getAdvertiser();
            case "importance":
                return content.getImportance();
            case "name":
                return content.getName();
            case "published":
                final Date published = content.getPublished();
                return published != null ? DateFormat.getDateFormat(context).format(published) : null;
            default:
                return unknown;
        }
    }
}
