package androidx.databinding;

/**
 * Generated per app by the data-binding compiler: holds getters for instance binding adapters.
 * The app declares none, so it is empty; databinding-runtime and the bindings only refer to it.
 */
public interface DataBindingComponent {
}
