package androidx.databinding;

/**
 * The binding component of this app. Every binding adapter of the app is a static (top-level)
 * function, so the component has no adapter getters to offer.
 */
public interface DataBindingComponent {
}
