/*
 * Gives the main screen typed references to its audio level view, linear layout, record button,
 * recycler view and swipe-refresh layout, with a ConstraintLayout as root. Either inflate overload
 * builds the activity_main view tree, optionally adds it to a parent, and passes it to bind. bind
 * looks up the five children one by one and either builds the binding or throws an exception
 * naming the first ID it could not find. Callers then use getRoot as the content view and reach
 * the children through the public fields.
 */
package com.example.registratore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.registratore.AudioLevelView;
import com.example.registratore.R;

public final class ActivityMainBinding implements ViewBinding {
    public final AudioLevelView audioLevelView;
    public final LinearLayout linearLayout;
    public final AppCompatImageButton recordButton;
    public final RecyclerView recyclerView;
    private final ConstraintLayout rootView;
    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Private, so instances come only from bind, which has already checked that each view is
     * non-null.
     */
    private ActivityMainBinding(ConstraintLayout rootView, AudioLevelView audioLevelView, LinearLayout linearLayout, AppCompatImageButton recordButton, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        this.rootView = rootView;
        this.audioLevelView = audioLevelView;
        this.linearLayout = linearLayout;
        this.recordButton = recordButton;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * With no parent, the inflated root gets no layout params from a container.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so that attaching happens only through the
     * explicit addView below. The parent is still passed so the root's layout params can be built
     * for it. If attachToParent is true, parent must not be null.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The nested checks record in id the ID of the first lookup that returned null. For example,
     * if audioLevelView and linearLayout are found but recordButton is not, id becomes
     * R.id.recordButton and the exception names that resource. If audioLevelView itself is
     * missing, id keeps its starting value.
     */
    public static ActivityMainBinding bind(View rootView) {
        int id = R.id.audioLevelView;
        AudioLevelView audioLevelView = ViewBindings.findChildViewById(rootView, id);
        if (audioLevelView != null) {
            int linearLayoutId = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, linearLayoutId);
            if (linearLayout != null) {
                int recordButtonId = R.id.recordButton;
                AppCompatImageButton recordButton = ViewBindings.findChildViewById(rootView, recordButtonId);
                if (recordButton != null) {
                    int recyclerViewId = R.id.recyclerView;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, recyclerViewId);
                    if (recyclerView != null) {
                        int swipeRefreshLayoutId = R.id.swipeRefreshLayout;
                        SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, swipeRefreshLayoutId);
                        if (swipeRefreshLayout != null) {
                            // The cast requires the layout's root to be a ConstraintLayout; any
                            // other root type throws ClassCastException here.
                            return new ActivityMainBinding((ConstraintLayout) rootView, audioLevelView, linearLayout, recordButton, recyclerView, swipeRefreshLayout);
                        }
                        id = swipeRefreshLayoutId;
                    } else {
                        id = recyclerViewId;
                    }
                } else {
                    id = recordButtonId;
                }
            } else {
                id = linearLayoutId;
            }
        }
        // getResourceName turns the integer ID into its readable resource name, so the message
        // says which view the layout lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
