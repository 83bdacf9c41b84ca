/*
 * Persists the parking-rules definition, an image path plus an ordered list of categories, as flat
 * SharedPreferences entries and rebuilds it on read. A count entry records how many categories
 * were written. Each category's title, icon and joined image list are keyed by its list index
 * appended to a fixed prefix. store writes into the given preferences with one commit, while get
 * and isValid read the default preferences and use the count to bound the index loop.
 */
package no.evralia.parko.storage.clientservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import no.evralia.parko.domain.services.ClientServiceParkingRules;
import no.evralia.parko.domain.services.ParkingRulesCategory;

public class ServiceParkingRulesDefinitionStore {

    private static final String KEY_RULES_IMAGE_PATH = "RULES_IMAGE_PATH";
    private static final String KEY_RULES_CATEGORIES_SIZE = "RULES_CATEGORIES_SIZE";
    /**
     * Indexed keys are formed by appending the index, so the third category's title is under
     * RULES_CATEGORY_TITLE2.
     */
    private static final String KEY_RULES_CATEGORY_IMAGES = "RULES_CATEGORY_IMAGES";
    private static final String KEY_RULES_CATEGORY_TITLE = "RULES_CATEGORY_TITLE";
    private static final String KEY_RULES_CATEGORY_ICON = "RULES_CATEGORY_ICON";

    private static final String SEPARATOR = ";";

    /**
     * When the rules are null, the image path is removed and the count is set to 0, which get
     * reads as no rules. Indexed entries from an earlier, larger list are left behind but never
     * read, because the count bounds the loop.
     */
    public static void store(SharedPreferences preferences, ClientServiceParkingRules parkingRules) {
        SharedPreferences.Editor editor = preferences.edit();
        if (parkingRules != null) {
            editor.putString(KEY_RULES_IMAGE_PATH, parkingRules.getImagePath());
            storeParkingRulesCategories(editor, parkingRules.getCategories());
        } else {
            editor.putString(KEY_RULES_IMAGE_PATH, null);
            editor.putInt(KEY_RULES_CATEGORIES_SIZE, 0);
        }
        editor.commit();
    }

    /**
     * categories must be non-null whenever the rules are. The count is written in the same editor
     * as the indexed entries, so both are committed together.
     */
    private static void storeParkingRulesCategories(SharedPreferences.Editor editor, List<ParkingRulesCategory> categories) {
        editor.putInt(KEY_RULES_CATEGORIES_SIZE, categories.size());
        for (int i = 0; i < categories.size(); i++) {
            ParkingRulesCategory category = categories.get(i);
            storeCategory(editor,category, i);

        }
    }

    private static void storeCategory(SharedPreferences.Editor editor, ParkingRulesCategory category, int i) {
        editor.putString(KEY_RULES_CATEGORY_TITLE + i, category.getTitle());
        editor.putString(KEY_RULES_CATEGORY_ICON + i, category.getIcon());
        // With null images the images entry for this index is removed, so get() reads null.
        if (category.getImages() != null) {
            StringBuilder imagesBuilder = new StringBuilder();
            for (String image : category.getImages()) {
                // Every image is followed by the separator: [a, b] becomes "a;b;", which split()
                // reads back as two entries because trailing empty strings are dropped. An empty
                // list is stored as "" and read back as no entries. Images must not contain ";".
                imagesBuilder.append(image).append(SEPARATOR);
            }
            String images = imagesBuilder.toString();
            editor.putString(KEY_RULES_CATEGORY_IMAGES + i, images);
        } else {
            editor.remove(KEY_RULES_CATEGORY_IMAGES + i);
        }
    }

    public static ClientServiceParkingRules get(Context context) {
        ClientServiceParkingRules parkingRules = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String imagePath = preferences.getString(KEY_RULES_IMAGE_PATH, null);
        int categoriesSize = preferences.getInt(KEY_RULES_CATEGORIES_SIZE, 0);
        // Presence is inferred rather than flagged. Rules saved with a null image path and an
        // empty category list are read back as null, and isValid then reports no rules.
        boolean rulesPresent = imagePath != null || categoriesSize != 0;
        if (rulesPresent) {
            List<ParkingRulesCategory> categories = getParkingRulesCategories(preferences,categoriesSize);
            parkingRules = new ClientServiceParkingRules(imagePath, categories);
        }
        return parkingRules;
    }

    private static List<ParkingRulesCategory> getParkingRulesCategories(SharedPreferences preferences, int categoriesSize) {
        List<ParkingRulesCategory> categories = new ArrayList<>();
        for (int i = 0; i < categoriesSize; i++) {
            ParkingRulesCategory category = getParkingRulesCategory(preferences, i);
            categories.add(category);
        }
        return categories;
    }

    private static ParkingRulesCategory getParkingRulesCategory(SharedPreferences preferences, int i) {
        // A title or icon that is missing for an index comes back as null.
        String title = preferences.getString(KEY_RULES_CATEGORY_TITLE + i, null);
        String icon = preferences.getString(KEY_RULES_CATEGORY_ICON + i, null);
        String imagesString = preferences.getString(KEY_RULES_CATEGORY_IMAGES + i, null);
        // Categories stored without images have no images entry
        String[] images = imagesString != null ? (imagesString.isEmpty() ? new String[0] : imagesString.split(SEPARATOR)) : null;
        return new ParkingRulesCategory(images, title, icon);
    }

    public static boolean isValid(Context context) {
        return get(context) != null;
    }
}
