/*
 * Supplies a list of MenuElement rows to a list view, inflating the main_menu_item layout only
 * when no recycled row is handed in. Each row keeps an ItemContainer in its tag that holds its
 * title and separator views. getView rebinds that holder to the element at the position, so a
 * reused row shows only the current element's title, icon, separator and click action. Item ids
 * are the positions themselves.
 */
package no.evralia.parko.activity.main.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import no.evralia.parko.R;

public class MainMenuAdapter extends BaseAdapter {
    private final Context context;
    private List<MenuElement> elements;

    public MainMenuAdapter(Context context, List<MenuElement> elements) {
        this.context = context;

        this.elements = elements;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int i) {
        return elements.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means there is no row to recycle, so the holder is created once here and
        // found again through the tag when the row is reused.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.main_menu_item, viewGroup, false);
            view.setTag(new ItemContainer(view));
        }

        ItemContainer itemContainer = (ItemContainer) view.getTag();
        itemContainer.bind(elements.get(i));

        return view;
    }

    private class ItemContainer {
        private TextView titleView;
        private View separator;
        private final View view;

        private ItemContainer(View view) {
            this.view = view;

            titleView = (TextView) view.findViewById(R.id.main_menu_item_title);
            separator = view.findViewById(R.id.main_menu_item_separator);
        }

        public void bind(final MenuElement element) {
            // The separator is shown only for elements that have an icon.
            if (element.iconResource == null) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }

            titleView.setText(element.title);

            if (element.iconResource != null) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(element.iconResource), null, null, null);
            } else {
                // Clearing matters because a recycled row may still carry the previous element's
                // icon.
                titleView.setCompoundDrawables(null, null, null, null);
            }

            // A fresh listener replaces the old one on each bind, so a recycled row runs the
            // action of the element it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    element.action.execute();
                }
            });
        }
    }
}
