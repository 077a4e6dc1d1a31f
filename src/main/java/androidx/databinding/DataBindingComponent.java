package androidx.databinding;

/** Normally generated per app by the data binding compiler; this app's bindings use no adapters. */
public interface DataBindingComponent {
}
