package android.databinding;

/**
 * What a data-binding build generates for this app: an empty component, since the only binding
 * adapter (User.loadImage) is static.
 */
public interface DataBindingComponent {
}
