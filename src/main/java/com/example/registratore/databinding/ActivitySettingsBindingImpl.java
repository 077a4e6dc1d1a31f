/*
 * Builds the settings screen's data binding by mapping each of eleven view IDs to a fixed slot, 1
 * to 11, in a 12-slot array. mapBindings fills that array, with slot 0 holding the root
 * ScrollView, and the private constructor hands the slots to the superclass. A dirty-flag long,
 * read and written under the object's lock, tracks whether a rebind is pending. No variable or
 * observed field is handled here, so executeBindings only clears the flags.
 */
package com.example.registratore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.registratore.R;

public class ActivitySettingsBindingImpl extends ActivitySettingsBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view IDs and values are slot indexes in the bindings array; slot 0 is left for the
     * root.
     */
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    private final ScrollView mboundView0;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.whoAreYouEditText, 1);
        sViewsWithIds.put(R.id.mailEditText, 2);
        sViewsWithIds.put(R.id.messageCoordinatesEditText, 3);
        sViewsWithIds.put(R.id.messageHelpEditText, 4);
        sViewsWithIds.put(R.id.emergencyPhoneEditText, 5);
        sViewsWithIds.put(R.id.emergencyEmailEditText, 6);
        sViewsWithIds.put(R.id.useEmailCheckbox, 7);
        sViewsWithIds.put(R.id.useSmsCheckbox, 8);
        sViewsWithIds.put(R.id.useWhatsappCheckbox, 9);
        sViewsWithIds.put(R.id.newUseButtonCheckbox, 10);
        sViewsWithIds.put(R.id.saveButton, 11);
    }

    public ActivitySettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The size 12 is one slot for the root plus one for each of the eleven mapped views; it
        // must exceed the highest slot index used.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ActivitySettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are not passed in index order. For example, bindings[6] (emergencyEmailEditText)
        // goes first and bindings[1] (whoAreYouEditText) goes last, following the superclass
        // constructor's parameter order. Reordering either side would swap which view each field
        // holds.
        super(bindingComponent, root, 0, (EditText) bindings[6], (EditText) bindings[5], (EditText) bindings[2], (EditText) bindings[3], (EditText) bindings[4], (CheckBox) bindings[10], (Button) bindings[11], (CheckBox) bindings[7], (CheckBox) bindings[8], (CheckBox) bindings[9], (EditText) bindings[1]);
        // All bits are set until invalidateAll narrows the flags to the single bit 1.
        this.mDirtyFlags = -1L;
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag tags the root view with this binding so the binding can be found again from
        // the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag this class uses, meaning rebind everything; requestRebind
            // then schedules executeBindings.
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag means a rebind is still pending.
            if (this.mDirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for every variableId and stores nothing.
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered, so a field change never marks this binding dirty.
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        // Zeroing the flags under the lock marks the bindings as applied, so hasPendingBindings
        // returns false afterwards.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
}
