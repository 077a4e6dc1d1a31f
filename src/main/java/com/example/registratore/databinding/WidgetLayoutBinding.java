/*
 * Wraps the widget_layout tree, a RelativeLayout root with one required image button. It is built
 * through inflate, which may attach the root to a parent, and then bind, which throws if the
 * button is absent.
 */
package com.example.registratore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.registratore.R;

public final class WidgetLayoutBinding implements ViewBinding {
    private final RelativeLayout rootView;
    public final ImageView widgetButton;

    private WidgetLayoutBinding(RelativeLayout rootView, ImageView widgetButton) {
        this.rootView = rootView;
        this.widgetButton = widgetButton;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static WidgetLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attaching happens only through the explicit addView, and only when attachToParent is true;
     * parent must then be non-null.
     */
    public static WidgetLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.widget_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * getResourceName in the exception message turns the widget_button ID into its readable name.
     */
    public static WidgetLayoutBinding bind(View rootView) {
        int id = R.id.widget_button;
        ImageView widgetButton = ViewBindings.findChildViewById(rootView, id);
        if (widgetButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        // The cast requires the layout's root to be a RelativeLayout; any other root type throws
        // ClassCastException.
        return new WidgetLayoutBinding((RelativeLayout) rootView, widgetButton);
    }
}
