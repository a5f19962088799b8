/*
 * Builds Android Typeface objects from font resources, downloadable-font results and font info,
 * delegating to one FontStrategy picked once by API level in the static block. Results from the
 * resource paths are handed to the shared cache under a key from createCacheKey, and getCached
 * reads with the same key, so callers must pass identical resources, id, path, cookie and style to
 * find an entry. For provider families, createFromResult tries a named system typeface first and
 * otherwise calls FontsContractCompat.c with a FontLoadCallback that forwards to the caller's
 * optional ResourcesCompat.FontCallback.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

public class TypefaceCompat {
    public static final FontStrategy impl;
    public static final LruCache<String, Typeface> cache;

    static {
        // Choose the implementation for the running API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            impl = new ApiFontTypefaceProvider();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            impl = new ReflectiveTypefaceFactory();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            impl = new Api26TypefaceCompat();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Api24TypefaceCompat.j()) {
            impl = new Api24TypefaceCompat();
        } else {
            impl = new BaseTypefaceCompat();
        }
        cache = new LruCache<String, Typeface>(16);
    }


    /**
     * Throws on a null context but otherwise ignores both the context and the strategy, returning
     * the platform Typeface.create result without touching the cache.
     */
    public static Typeface create(Context context, Typeface family, int style) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        return Typeface.create(family, style);
    }

    public static Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontsContractCompat.FontInfo[] fonts, int style) {
        return impl.createFromFontInfo(context, cancellationSignal, fonts, style);
    }

    public static Typeface createFromResult(Context context, FontResourceParser.FamilyResult result, Resources resources, int id, String path, int cookie, int style, ResourcesCompat.FontCallback fontCallback, Handler handler, boolean isRequestFont) {
        Typeface typeface;
        if (result instanceof FontResourceParser.ProviderFamily) {
            FontResourceParser.ProviderFamily providerResult = (FontResourceParser.ProviderFamily)result;
            // A provider family whose name resolves to a non-default system typeface is returned
            // at once: it is reported to the callback and never reaches the cache.
            Typeface typeface2 = TypefaceCompat.createSystemTypeface(providerResult.c());
            if (typeface2 != null) {
                if (fontCallback != null) {
                    fontCallback.d(typeface2, handler);
                }
                return typeface2;
            }
            // With isRequestFont set, the fetch blocks only if providerResult.a() is 0 and uses
            // providerResult.d() as its timeout. Otherwise it blocks only when no callback was
            // given, with a timeout of -1.
            boolean blockingFetch = isRequestFont ? providerResult.a() == 0 : fontCallback == null;
            int timeout = isRequestFont ? providerResult.d() : -1;
            Handler newHandler = ResourcesCompat.FontCallback.e(handler);
            FontLoadCallback callback = new FontLoadCallback(fontCallback);
            typeface = FontsContractCompat.c(context, providerResult.b(), style, blockingFetch, timeout, newHandler, callback);
        } else {
            typeface = impl.createFromFontFamily(context, (FontResourceParser.FontFamilyFiles)result, resources, style);
            if (fontCallback != null) {
                if (typeface != null) {
                    fontCallback.d(typeface, handler);
                } else {
                    // A null typeface from the strategy is reported to the callback with code -3.
                    fontCallback.c(-3, handler);
                }
            }
        }
        // Both provider and file-family results reach the cache only when non-null.
        if (typeface != null) {
            cache.d(TypefaceCompat.createCacheKey(resources, id, path, cookie, style), typeface);
        }
        return typeface;
    }

    public static Typeface createFromResources(Context context, Resources resources, int id, String path, int cookie, int style) {
        Typeface typeface = impl.createFromResource(context, resources, id, path, style);
        if (typeface != null) {
            String key = TypefaceCompat.createCacheKey(resources, id, path, cookie, style);
            cache.d(key, typeface);
        }
        return typeface;
    }

    public static String createCacheKey(Resources resources, int id, String path, int cookie, int style) {
        // The key joins package, path, cookie, id and style with '-'; package app, path f.ttf,
        // cookie 3, id 7 and style 1 give "app-f.ttf-3-7-1".
        return new StringBuilder(resources.getResourcePackageName(id)).append('-').append(path).append('-').append(cookie).append('-').append(id).append('-').append(style).toString();
    }

    public static Typeface getCached(Resources resources, int id, String path, int cookie, int style) {
        return cache.c(TypefaceCompat.createCacheKey(resources, id, path, cookie, style));
    }

    public static Typeface createSystemTypeface(String familyName) {
        // A null or empty name, or one that yields the same Typeface as DEFAULT in NORMAL style,
        // counts as no system font, so createFromResult falls through to the provider fetch.
        if (familyName == null || familyName.isEmpty()) {
            return null;
        }
        Typeface typeface = Typeface.create(familyName,Typeface.NORMAL);
        Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT,Typeface.NORMAL);
        if (typeface != null && !typeface.equals(defaultTypeface)) {
            return typeface;
        }
        return null;
    }

    /**
     * Adapts the FontsContractCompat request callback to the caller's
     * ResourcesCompat.FontCallback; with a null callback, both results are no-ops.
     */
    public static class FontLoadCallback extends FontsContractCompat.FontRequestCallback {
        public ResourcesCompat.FontCallback callback;

        public FontLoadCallback(ResourcesCompat.FontCallback fontCallback) {
            this.callback = fontCallback;
        }

        @Override
        public void onTypefaceRetrieved(Typeface typeface) {
            if (callback != null) {
                callback.i(typeface);
            }
        }

        @Override
        public void onTypefaceRequestFailed(int reason) {
            if (callback != null) {
                callback.h(reason);
            }
        }
    }

}
