/*
 * Supplies the rows of the parking rules category list, each with the category title and an icon
 * downloaded in the background. updateCategories sets both the category list and the image path
 * used to build icon addresses, so icons can load only after it has been called. getView inflates
 * a new row on every call and starts one download per row when the category has an icon name.
 */
package no.evralia.parko.activity.imagecarousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.domain.services.ClientServiceParkingRules;
import no.evralia.parko.domain.services.ParkingRulesCategory;
import no.evralia.parko.utils.DownloadBitmapTask;

/**
 * Adapter that presents the parking rules categories.
 */
class ParkingRulesCategoryListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts as an empty list so that getCount is 0 before updateCategories, which replaces it
     * with whatever list the rules return.
     */
    private List<ParkingRulesCategory> parkingRulesCategories;
    /**
     * Null until updateCategories sets it; it forms the folder part of each icon address.
     */
    private String imagePath;

    public ParkingRulesCategoryListAdapter(Context context) {
        this.context = context;
        this.parkingRulesCategories = Collections.emptyList();
    }

    @Override
    public Object getItem(int position) {
        return parkingRulesCategories.get(position);
    }

    /**
     * Used by the single-category redirect; get(0) throws on an empty list, so callers check for
     * categories first.
     */
    public ParkingRulesCategory getFirstAvailableCategory() {
        return parkingRulesCategories == null ? null : parkingRulesCategories.get(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getCount() {
        return this.parkingRulesCategories.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on each call, so each call also
        // starts a new icon download.
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup v = (ViewGroup) vi.inflate(R.layout.parking_rules_category_item, parent, false);
        ParkingRulesCategory category = parkingRulesCategories.get(position);
        setFieldWithText(v, R.id.parking_rules_category_item_title, category.getTitle());
        setCategoryIcon(v, category);
        return v;
    }

    private void setCategoryIcon(ViewGroup v, ParkingRulesCategory category) {
        ImageView iconView = (ImageView) v.findViewById(R.id.parking_rules_category_item_icon);
        CategoryIconDownloader iconDownloader = new CategoryIconDownloader(iconView);
        // A category without an icon name starts no download and leaves the icon view as it was
        // inflated.
        if (!TextUtils.isEmpty(category.getIcon())) {
            // Example: an image path "rules" and an icon "car.png" give the host prefix followed
            // by "rules/car.png".
            String iconPath = "https://parko.example/" + imagePath + "/" + category.getIcon();
            iconDownloader.execute(iconPath);
        }
    }

    private void setFieldWithText(ViewGroup v, int resourceId, String text) {
        TextView tv = (TextView) v.findViewById(resourceId);
        tv.setText(text);
    }

    public void updateCategories(ClientServiceParkingRules rules) {
        this.parkingRulesCategories = rules.getCategories();
        this.imagePath = rules.getImagePath();
        notifyDataSetChanged();
    }

    private class CategoryIconDownloader extends DownloadBitmapTask {
        public CategoryIconDownloader(ImageView iconView) {
            super(iconView);
        }

        protected void onPostExecute(Bitmap result) {
            // A failed download (null) leaves the icon view unchanged.
            if (result != null) {
                // Marks the bitmap as high density (240 dpi), so the image view scales it against
                // the screen density instead of treating it as default density.
                result.setDensity(DisplayMetrics.DENSITY_HIGH);
                super.onPostExecute(result);
            }
        }
    }
}
