/*
 * Holds typed references to one file row's name text and menu image under a RelativeLayout root.
 * Either inflate overload builds the file_item tree and may add it to a parent before bind runs.
 * bind looks up both views and throws on the first one that is missing.
 */
package com.example.registratore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.registratore.R;

public final class FileItemBinding implements ViewBinding {
    public final TextView fileNameTextView;
    public final ImageView menuButton;
    private final RelativeLayout rootView;

    /**
     * Private, so every instance comes through bind with both views already checked as non-null.
     */
    private FileItemBinding(RelativeLayout rootView, TextView fileNameTextView, ImageView menuButton) {
        this.rootView = rootView;
        this.fileNameTextView = fileNameTextView;
        this.menuButton = menuButton;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static FileItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater gets the parent only for layout params and never attaches; the explicit addView
     * does that when asked. With attachToParent true, parent must not be null.
     */
    public static FileItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.file_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * fileNameTextView is looked up first, so if both views are absent the error names it.
     */
    public static FileItemBinding bind(View rootView) {
        int fileNameTextViewId = R.id.fileNameTextView;
        TextView fileNameTextView = ViewBindings.findChildViewById(rootView, fileNameTextViewId);
        if (fileNameTextView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(fileNameTextViewId)));
        }
        int menuButtonId = R.id.menuButton;
        ImageView menuButton = ViewBindings.findChildViewById(rootView, menuButtonId);
        if (menuButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(menuButtonId)));
        }
        // The row's root must be a RelativeLayout, or the cast throws.
        return new FileItemBinding((RelativeLayout) rootView, fileNameTextView, menuButton);
    }
}
