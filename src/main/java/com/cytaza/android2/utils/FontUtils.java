/*
 * Resolves typefaces for text views and content fonts, loading each font asset once and reusing
 * it. The static helpers map a styled-attribute font name to one of three bundled files.
 * getFontFace looks a name up in a map built lazily from a JSON manifest in the assets. Both paths
 * end in getTypefaceFromCache, which shares one static cache across all callers.
 */
package com.cytaza.android2.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FontUtils {
    private static String FONT_MANIFEST_PATH = "fonts/font-manifest.json";
    private static String FONT_FOLDER = "fonts/";
    private static String FILE_NAME_KEY = "fileName";
    private static String FONTS_KEY = "fonts";
    private static Typeface DEFAULT_TYPEFACE = Typeface.SANS_SERIF;

    /**
     * Keyed by asset path rather than by font name, so the attribute path and the manifest path
     * share an entry when they point at the same file.
     */
    private static Hashtable<String, Typeface> _fontCache = new Hashtable<>();
    /**
     * Set after the first buildFontMap attempt, whether or not the manifest could be read, so the
     * manifest is parsed at most once per instance.
     */
    private boolean _initialized = false;
    private Map<String, String> _fontMapping;

    @Inject
    public FontUtils() {
        _initialized = false;
        _fontMapping = new HashMap<>();
    }

    public static void applyCustomFont(TextView customFontTextView, Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.CustomFontTextView);

        // Index 0 is the first attribute in the CustomFontTextView styleable. The array is
        // recycled at the end, so it must not be read after that.
        String fontName = attributeArray.getString(0);
        Typeface customFont = selectTypeface(context, fontName);
        customFontTextView.setTypeface(customFont);

        attributeArray.recycle();
    }

    /**
     * Compares the name with three string resources; a name that matches none of them yields null,
     * which is passed on to setTypeface as is.
     */
    private static Typeface selectTypeface(Context context, String fontName) {
        if (fontName.contentEquals(context.getString(R.string.font_name_light))) {
            return getTypefaceFromCache(FONT_FOLDER + "AdobeClean-Light.otf", context);
        } else if (fontName.contentEquals(context.getString(R.string.font_name_regular))) {
            return getTypefaceFromCache(FONT_FOLDER + "AdobeClean-Regular.otf", context);
        } else if (fontName.contentEquals(context.getString(R.string.font_name_bold))) {
            return getTypefaceFromCache(FONT_FOLDER + "AdobeClean-Bold.otf", context);
        }

        return null;
    }

    public static Typeface getTypefaceFromCache(String fontname, Context context) {
        Typeface tf = _fontCache.get(fontname);
        // A failed load returns null without caching anything, so the next call for the same path
        // tries the asset again.
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), fontname);
            } catch (Exception e) {
                return null;
            }
            _fontCache.put(fontname, tf);
        }
        return tf;
    }

    public Typeface getFontFace(String font) {
        if (font == null) {
            return DEFAULT_TYPEFACE;
        }

        if (!_initialized) {
            buildFontMap();
            _initialized = true;
        }

        // Manifest keys are stored lowercased, so lookups ignore case: "Serif-Bold" and
        // "serif-bold" find the same path. Unknown names fall back to sans-serif.
        String fontPath = _fontMapping.get(font.toLowerCase());
        if (fontPath == null) return DEFAULT_TYPEFACE;

        return getTypefaceFromCache(fontPath, MainApplication.getAppContext());
    }

    private void buildFontMap() {
        try {
            InputStream fontManifestStream =
                    MainApplication.getAppContext().getAssets().open(FONT_MANIFEST_PATH);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode fontManifestNode = mapper.readTree(fontManifestStream);

            JsonNode fontsNode = fontManifestNode.get(FONTS_KEY);
            // Each field of the "fonts" object maps a font name to an object whose "fileName"
            // names a file under fonts/. For example, {"Title": {"fileName": "t.otf"}} stores
            // "title" -> "fonts/t.otf".
            Iterator<Map.Entry<String, JsonNode>> itr = fontsNode.fields();
            while (itr.hasNext()) {
                Map.Entry<String, JsonNode> entry = itr.next();
                String fontName = entry.getKey();
                JsonNode fontNode = entry.getValue();
                String fontPath = FONT_FOLDER + fontNode.path(FILE_NAME_KEY).textValue();
                _fontMapping.put(fontName.toLowerCase(), fontPath);
            }
        } catch (IOException e) {
            DpsLog.i(DpsLogCategory.SETTINGS, "Something went wrong when reading the fontManifest file: %s",
                    Log.getStackTraceString(e));
        }
    }
}
