/*
 * Stand-in replacement for the androidx data-binding runtime, written for this project: the
 * component type that the generated bindings pass around. This project binds with the static
 * adapters only, so the component carries no adapter instances.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
