/*
 * Registration number input with a dropdown of saved numbers, opened by tapping the right compound
 * drawable. Unlike the zone field there is no filtering: the adapter reads regNumbers directly and
 * shows every entry. Picking a row writes that number into the field, moves the cursor to its end,
 * hides the keyboard and closes the popup.
 */
package no.evralia.parko.views.input;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortevio.aquarius.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import no.evralia.parko.R;

public class RegNumberField extends ActionEditText {

    private List<String> regNumbers;
    private ListPopupWindow popupWindow;
    private RegNumberAdapter regNumberAdapter;

    public RegNumberField(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initSuggestionAdapter();
    }

    /**
     * Creates an empty list and the adapter only when missing; after setRegNumbers(null) the list
     * stays null until the next setText restores an empty one.
     */
    private void initSuggestionAdapter() {
        if (regNumbers == null) regNumbers = new ArrayList<String>();
        if (regNumberAdapter == null) regNumberAdapter = new RegNumberAdapter();
    }

    @Override
    protected void onRightDrawableTouched() {
        showRegNumberPopup();
    }

    /**
     * Keeps the caller's list without notifying the adapter; since showRegNumberPopup builds a new
     * popup each time, the next show reads the current contents.
     */
    public void setRegNumbers(List<String> regNumbers) {
        this.regNumbers = regNumbers;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        initSuggestionAdapter();
    }

    /**
     * A fresh popup is created and shown on every call, replacing the field's previous popup
     * reference.
     */
    public void showRegNumberPopup() {
        createPopupWindow();
        popupWindow.show();
    }

    private void createPopupWindow() {
        popupWindow = new ListPopupWindow(getContext());
        popupWindow.setAdapter(regNumberAdapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String regNumber = (String)regNumberAdapter.getItem(position);
                // Empty entries are ignored, but the keyboard is still hidden and the popup
                // closed.
                if (!TextUtils.isEmpty(regNumber)) {
                    setText(regNumber);
                    setSelection(regNumber.length());
                }

                hideSoftKeyboard();
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnchorView(this);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup_list));
        // Vertical gap below the anchor is the value DisplayUtils gives for 5.
        popupWindow.setVerticalOffset(DisplayUtils.getDpInPixels(getContext(), 5));
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private class RegNumberAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            // Rows map one-to-one onto regNumbers, with the position doubling as the item id.
            return regNumbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return regNumbers.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            return regNumbers.isEmpty() ? null : configureView(regNumbers.get(position), convertView, parent);
        }

        private View configureView(final String regNumber, View convertView, ViewGroup parent) {
            // Reuses convertView when given and only inflates a new row otherwise; each bind just
            // sets the number text.
            View view = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.regnumber_popup_item, parent, false);
            }
            TextView idTextView = (TextView) view.findViewById(R.id.regnumber_item_regnumber);
            idTextView.setText(regNumber);

            return view;
        }
    }
}
