/*
 * Stand-in for androidx.databinding:databinding-runtime (not served by the registries here). The
 * real interface is generated per app with a getter for each binding adapter class; this app binds
 * only through static adapters, so it declares none.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
