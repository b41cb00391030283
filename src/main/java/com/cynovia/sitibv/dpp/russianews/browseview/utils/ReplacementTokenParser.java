package com.cynovia.sitibv.dpp.russianews.browseview.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.cynovia.sitibv.dpp.russianews.model.ContentElement;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the text of a card field. A token is a field name between double braces, such as
 * "{{title}}" or "{{ author }}"; names are matched without regard to case. Text fields give their
 * value ("title", "shortTitle", "abstract", "shortAbstract", "category", "department", "author",
 * "advertiser", "importance", "name"), "keywords" the keywords joined with ", ", and "published"
 * and "availabilityDate" the date in the device's date format. A missing value gives an empty
 * string; an unknown token is left as written.
 */
public final class ReplacementTokenParser {

    private static final Pattern TOKEN_PATTERN = Pattern.compile("\\{\\{\\s*([A-Za-z]+)\\s*\\}\\}");

    private ReplacementTokenParser() {
    }

    /**
     * Returns the text with its tokens replaced by the element's values. A null text gives "".
     */
    public static String parseTokenString(String text, ContentElement<?> element, Context context) {
        if (text == null) {
            return "";
        }

        Matcher matcher = TOKEN_PATTERN.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = tokenValue(matcher.group(1).toLowerCase(Locale.US), element, context);
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Null for an unknown token.
     */
    private static String tokenValue(String token, ContentElement<?> element, Context context) {
        switch (token) {
            case "title":            return orEmpty(element.getTitle());
            case "shorttitle":       return orEmpty(element.getShortTitle());
            case "abstract":         return orEmpty(element.getAbstract());
            case "shortabstract":    return orEmpty(element.getShortAbstract());
            case "category":         return orEmpty(element.getCategory());
            case "department":       return orEmpty(element.getDepartment());
            case "author":           return orEmpty(element.getAuthor());
            case "advertiser":       return orEmpty(element.getAdvertiser());
            case "importance":       return orEmpty(element.getImportance());
            case "name":             return orEmpty(element.getName());
            case "keywords":
                List<String> keywords = element.getKeywords();
                return keywords == null ? "" : TextUtils.join(", ", keywords);
            case "published":        return formatDate(element.getPublished(), context);
            case "availabilitydate": return formatDate(element.getAvailabilityDate(), context);
            default:                 return null;
        }
    }

    private static String formatDate(Date date, Context context) {
        return date == null ? "" : DateFormat.getDateFormat(context).format(date);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
