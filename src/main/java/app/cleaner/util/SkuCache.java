/*
 * Keeps a map from product ID to v0 entries, loaded from JSON stored under SKU_CACHE in AppPrefs
 * and written back the same way.
 */
package app.cleaner.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnovio.cleaners.MyApplication;

import java.lang.reflect.Type;
import java.util.HashMap;

import l.b.a.a.v0;

public class SkuCache {

    public HashMap<String, v0> skus = new HashMap<>();

    public static SkuCache load() {
        try {
            SkuCache skuCache = new SkuCache();
            String sku = AppPrefs.getString(AppPrefs.Key.SKU_CACHE);
            Type listType = new TypeToken<HashMap<String, v0>>(){}.getType();
            // Gson returns null for a null string, as on first run before anything is saved, so
            // the next line substitutes an empty map.
            skuCache.skus = new Gson().fromJson(sku, listType);
            if(skuCache.skus == null) skuCache.skus = new HashMap<>();
            return skuCache;
        } catch (Exception e) {
            e.printStackTrace();
            return new SkuCache();
        }
    }

    public void clear() {
        skus.clear();
    }

    public void addSku(v0 skuDetails) {
        // Entries are keyed by skuDetails.a.b, the value getSku looks up; a repeated key replaces
        // the earlier entry.
        skus.put(skuDetails.a.b, skuDetails);
    }

    public void save() {
        // Serialises the map held by the cache that MyApplication returns.
        String skuCache = new Gson().toJson(MyApplication.getInstance().getSkuCache().skus);
        AppPrefs.setString(AppPrefs.Key.SKU_CACHE, skuCache);
    }

    public v0 getSku(String productId) {
        return skus.get(productId);
    }
}
