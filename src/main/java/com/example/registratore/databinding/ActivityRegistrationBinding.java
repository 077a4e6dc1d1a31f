/*
 * Gives typed access to the registration layout's email field and register button under a
 * LinearLayout root. Either inflate overload builds the activity_registration tree, optionally
 * adds it to a parent, and hands it to bind. bind checks each required view in turn and throws on
 * the first one that is missing.
 */
package com.example.registratore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.registratore.R;

public final class ActivityRegistrationBinding implements ViewBinding {
    public final EditText mailEditText;
    public final Button registerButton;
    private final LinearLayout rootView;

    private ActivityRegistrationBinding(LinearLayout rootView, EditText mailEditText, Button registerButton) {
        this.rootView = rootView;
        this.mailEditText = mailEditText;
        this.registerButton = registerButton;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityRegistrationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is never told to attach, so the root is added at most once, by the addView
     * below. When attachToParent is true, parent must be non-null.
     */
    public static ActivityRegistrationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_registration, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * mailEditText is checked before registerButton, so if both are absent the exception names
     * mailEditText.
     */
    public static ActivityRegistrationBinding bind(View rootView) {
        int mailEditTextId = R.id.mailEditText;
        EditText mailEditText = ViewBindings.findChildViewById(rootView, mailEditTextId);
        if (mailEditText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(mailEditTextId)));
        }
        int registerButtonId = R.id.registerButton;
        Button registerButton = ViewBindings.findChildViewById(rootView, registerButtonId);
        if (registerButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(registerButtonId)));
        }
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new ActivityRegistrationBinding((LinearLayout) rootView, mailEditText, registerButton);
    }
}
