/*
 * Lets the user manage a list of vehicle registration numbers and choose which one is the default.
 * The list is read from and written to VehicleAdminStorage. Each plate becomes a radio button that
 * is added to a RadioGroup and tracked in radioButtons. Checking a button stores its text as the
 * manual default. A long press offers deletion, and the action bar menu adds new plates. A "last
 * used" checkbox makes the most recent plate from Settings the default; while it is checked, the
 * buttons ignore touches and the group is drawn with a pressed background.
 */
package no.evralia.parko.activity.vehicle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.LicencePlateFormatter;
import no.evralia.parko.views.ParkoAlertDialog;

public class VehicleAdminActivity extends ActionBarActivity {
    /**
     * Pre-incremented, so the first button gets id 1. Ids keep rising for the life of the activity
     * and are not reused after a deletion.
     */
    private int incrementingButtonId = 0;
    private LayoutInflater layoutInflater;
    private VehicleAdminStorage vehicleAdminStorage;
    private RadioGroup vehicleRadioGroup;
    private List<RadioButton> radioButtons;
    private CheckBox lastUsedSwitch;
    private TextView lastUsedRegNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_admin);
        configureActionBar();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews();
        initStorage();
        setRadioButtons();
        configureLastUsed();
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.vehicle_admin_choose_regnumber));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        vehicleRadioGroup = (RadioGroup) findViewById(R.id.vehicle_admin_vehicles_group);
        lastUsedSwitch = (CheckBox) findViewById(R.id.vehicle_admin_last_used_switch);
        lastUsedRegNumber = (TextView) findViewById(R.id.vehicle_admin_last_used_regno);
    }

    private void initStorage() {
        vehicleAdminStorage = new VehicleAdminStorage(this);
    }

    /**
     * Must run after initStorage and bindViews, since it reads storage and adds the buttons into
     * vehicleRadioGroup.
     */
    private void setRadioButtons() {
        radioButtons = new ArrayList<RadioButton>();
        final List<String> regNumbers = vehicleAdminStorage.getUserDefinedRegNumbers();
        if (regNumbers != null && !regNumbers.isEmpty()) {
            for (String nr : regNumbers) {
                radioButtons.add(createViewForVehicle(nr));
            }
        }

        setDefaultAsChecked();
        setEmptyViewVisibility();
    }

    private RadioButton createViewForVehicle(final String regNumber) {
        final RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.vehicle_item, vehicleRadioGroup, false);
        // A unique id is set on each inflated button because every button comes from the same item
        // layout.
        radioButton.setId(++incrementingButtonId);
        radioButton.setText(regNumber);
        radioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so while "last used" is checked, tapping a
                // button cannot change the selection.
                return lastUsedSwitch.isChecked();
            }
        });
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking fires this listener too, but only a button becoming checked is acted
                // on.
                if (isChecked) {
                    processRadioButtonClick(buttonView);
                }
            }
        });
        radioButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteVehicleDialog((RadioButton) v);
                return true;
            }
        });
        vehicleRadioGroup.addView(radioButton);
        return radioButton;
    }

    /**
     * Walks the tracked list, unchecking every other button and storing the checked button's text
     * as the manual default. The unchecks re-enter the checked-change listener with false, which
     * it ignores.
     */
    private void processRadioButtonClick(CompoundButton buttonView) {
        for (RadioButton button : radioButtons) {
            if (button != buttonView) {
                button.setChecked(false);
            } else {
                vehicleAdminStorage.setManualDefault(buttonView.getText().toString());
            }
        }
    }

    private void setEmptyViewVisibility() {
        View emptyView = findViewById(R.id.vehicle_admin_radiogroup_empty);
        // RadioGroup has always one child which is emptyView
        if (vehicleRadioGroup.getChildCount() <= 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The default is matched against button text, skipping the empty view. Because the listener is
     * already attached, setChecked(true) also runs processRadioButtonClick, which stores the same
     * default again. A null or empty default checks nothing.
     */
    private void setDefaultAsChecked() {
        String defaultRegNumber = vehicleAdminStorage.getManualDefault();
        int childCount = vehicleRadioGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = vehicleRadioGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                if (!TextUtils.isEmpty(defaultRegNumber) && defaultRegNumber.equals(((RadioButton) child).getText())) {
                    ((RadioButton) child).setChecked(true);
                }
            }
        }
    }

    private void configureLastUsed() {
        // The listener is attached before the stored state is applied, so if setChecked changes
        // the state it writes the same value back.
        lastUsedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setRadioGroupState();
                vehicleAdminStorage.setLastUsedIsDefault(isChecked);
            }
        });
        lastUsedSwitch.setChecked(vehicleAdminStorage.lastUsedIsDefault());
        // Called explicitly because setChecked fires no listener when the stored state equals the
        // current state.
        setRadioGroupState();
        List<String> regNumbers = Settings.getInstance(this).getRegNumberSuggestions();
        if (regNumbers != null && !regNumbers.isEmpty()) {
            // The first suggestion is treated as the last used plate, the same rule
            // VehicleAdminStorage uses for getDefault.
            lastUsedRegNumber.setText("(" + regNumbers.get(0) + ")");
        }
    }

    private void setRadioGroupState() {
        if (lastUsedSwitch.isChecked()) {
            supportSetBackground(vehicleRadioGroup, getResources().getDrawable(R.drawable.bg_panel_pressed));
        } else {
            supportSetBackground(vehicleRadioGroup, getResources().getDrawable(R.drawable.bg_panel_normal));
        }
        // The group becomes non-clickable while "last used" is active; the buttons themselves are
        // blocked by their touch listener.
        vehicleRadioGroup.setClickable(!lastUsedSwitch.isChecked());
    }

    @SuppressWarnings("deprecation")
    private void supportSetBackground(View view, Drawable drawable) {
        // View.setBackground exists only from API 16 (Jelly Bean); older devices use the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vehicle_admin_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.vehicle_admin_add:
                showAddVehicleDialog();
                result = true;
                break;
            default:
                // Other items, including the home/up arrow enabled in configureActionBar, are left
                // to the superclass.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void showDeleteVehicleDialog(final RadioButton radioButton) {

        final ParkoAlertDialog dialog = new ParkoAlertDialog(this);
        dialog.setTitle(getString(R.string.vehicle_admin_delete_title));
        dialog.setMessage(getString(R.string.vehicle_admin_delete_message, radioButton.getText()));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_cancel), null);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage removal matches the plate text exactly, while a default that matches
                // case-insensitively is cleared.
                vehicleAdminStorage.removeUserDefinedVehicle(radioButton.getText().toString());
                vehicleRadioGroup.removeView(radioButton);
                setEmptyViewVisibility();
            }
        });
        dialog.show();

    }

    private void showAddVehicleDialog() {
        final ParkoAlertDialog dialog = new ParkoAlertDialog(this);
        // The dialog's own input field is reused; the message text is hidden and the input shown
        // below, so one layout serves both dialogs.
        final EditText inputView = (EditText) dialog.findViewById(R.id.alert_dialog_message_input);
        inputView.setHint(getString(R.string.vehicle_admin_regnumber));
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps the soft keyboard open as soon as the field gains focus, so the user
                    // does not have to tap again to type.
                    dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.setTitle(getString(R.string.vehicle_admin_menu_add_vehicle));
        dialog.findViewById(R.id.alert_dialog_message_text).setVisibility(View.GONE);
        dialog.findViewById(R.id.alert_dialog_message_input).setVisibility(View.VISIBLE);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(inputView.getText())) {
                    // The text is trimmed and normalized, and anything that normalizes to empty is
                    // dropped without adding a vehicle.
                    String text = LicencePlateFormatter.normalize(inputView.getText().toString().trim());
                    if (!TextUtils.isEmpty(text)) {
                        addVehicle(text);
                        // Only has an effect when nothing is selected. For example, the first
                        // plate added to an empty list becomes checked and stored as the manual
                        // default.
                        setCheckedIfNoSelection();
                    }
                }
            }
        });

        dialog.show();

    }

    /**
     * Checks the first radio button in child order, which is the earliest added vehicle and not
     * necessarily the new one. It also saves that vehicle's text as the manual default.
     */
    private void setCheckedIfNoSelection() {
        if (!hasSelectedRadioButton()) {
            int childCount = vehicleRadioGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = vehicleRadioGroup.getChildAt(i);
                if (childView instanceof RadioButton) {
                    ((RadioButton) childView).setChecked(true);
                    vehicleAdminStorage.setManualDefault(((RadioButton) childView).getText().toString());
                    return;
                }
            }
        }
    }

    /**
     * The scan skips the group's empty view and stops at the first checked button.
     */
    private boolean hasSelectedRadioButton() {
        boolean result = false;
        int childCount = vehicleRadioGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = vehicleRadioGroup.getChildAt(i);
            if (childView instanceof RadioButton) {
                if (((RadioButton) childView).isChecked()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Normalizes again before use. The button is added to both the view and the tracked list
     * before the plate is persisted. No duplicate check is made, so adding the same plate twice
     * gives two buttons and two stored entries.
     */
    private void addVehicle(String regNumber) {
        String regNumberFormatted = LicencePlateFormatter.normalize(regNumber);
        radioButtons.add(createViewForVehicle(regNumberFormatted));
        setEmptyViewVisibility();
        vehicleAdminStorage.addUserDefinedVehicle(regNumberFormatted);
    }
}
