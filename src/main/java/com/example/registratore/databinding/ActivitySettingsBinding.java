/*
 * Gives typed references to the eleven views of the settings layout. inflate creates the layout
 * with no parent and hands the root to ActivitySettingsBindingImpl. The Impl finds each view and
 * passes it to the protected constructor, which stores it in a final field. SettingsActivity uses
 * inflate, then attaches root with setContentView.
 */
package com.example.registratore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import com.example.registratore.R;

/**
 * Holds the views of activity_settings. The constructor takes them in alphabetical order, as
 * ActivitySettingsBindingImpl passes them.
 */
public abstract class ActivitySettingsBinding extends ViewDataBinding {
    public final EditText emergencyEmailEditText;
    public final EditText emergencyPhoneEditText;
    public final EditText mailEditText;
    public final EditText messageCoordinatesEditText;
    public final EditText messageHelpEditText;
    public final CheckBox newUseButtonCheckbox;
    public final Button saveButton;
    public final CheckBox useEmailCheckbox;
    public final CheckBox useSmsCheckbox;
    public final CheckBox useWhatsappCheckbox;
    public final EditText whoAreYouEditText;

    /**
     * The views are matched by position. Several arguments share the type EditText, so a reordered
     * or added view must change this signature and the Impl's call together, or fields will
     * silently hold the wrong views.
     */
    protected ActivitySettingsBinding(Object bindingComponent, View root, int localFieldCount, EditText emergencyEmailEditText, EditText emergencyPhoneEditText, EditText mailEditText, EditText messageCoordinatesEditText, EditText messageHelpEditText, CheckBox newUseButtonCheckbox, Button saveButton, CheckBox useEmailCheckbox, CheckBox useSmsCheckbox, CheckBox useWhatsappCheckbox, EditText whoAreYouEditText) {
        // inflate passes null for bindingComponent.
        super(bindingComponent, root, localFieldCount);
        this.emergencyEmailEditText = emergencyEmailEditText;
        this.emergencyPhoneEditText = emergencyPhoneEditText;
        this.mailEditText = mailEditText;
        this.messageCoordinatesEditText = messageCoordinatesEditText;
        this.messageHelpEditText = messageHelpEditText;
        this.newUseButtonCheckbox = newUseButtonCheckbox;
        this.saveButton = saveButton;
        this.useEmailCheckbox = useEmailCheckbox;
        this.useSmsCheckbox = useSmsCheckbox;
        this.useWhatsappCheckbox = useWhatsappCheckbox;
        this.whoAreYouEditText = whoAreYouEditText;
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
        // The Impl maps the views by the root's "layout/activity_settings_0" tag and their ids.
        return new ActivitySettingsBindingImpl(null, inflater.inflate(R.layout.activity_settings, null, false));
    }
}
