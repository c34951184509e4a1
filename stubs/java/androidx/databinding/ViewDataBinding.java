/*
 * Stand-in replacement for the androidx data-binding runtime, written for this project: the base
 * of the generated binding classes (sellalix.ru.wms4client.databinding.*Impl).
 *
 * mapBindings finds the views of a processed layout: the root, tagged "layout/<name>_0", goes to
 * slot 0; a view tagged "binding_N" goes to slot N; a view without such a tag whose id is in the
 * binding's id table goes to the slot the table gives. The binding watches the objects handed to
 * updateRegistration (the bound Profile); a change they report reaches onFieldChange, and when that
 * marks something dirty, requestRebind posts one executePendingBindings to the main thread. A pass
 * runs only while the root is attached to a window; before that it waits for the attach, so the
 * first pass comes after the fragment has set up its views and listeners.
 */
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class ViewDataBinding extends BaseObservable {

    private static final String LAYOUT_TAG_PREFIX = "layout";
    private static final String BINDING_TAG_PREFIX = "binding_";

    private final View root;
    private final FieldObserver[] fieldObservers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object rebindLock = new Object();
    private boolean rebindPosted;
    private boolean executing;
    private View.OnAttachStateChangeListener attachWaiter;

    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (rebindLock) {
                rebindPosted = false;
            }
            if (root.isAttachedToWindow()) {
                executePendingBindings();
            } else {
                waitForAttach();
            }
        }
    };

    /**
     * Calls nothing overridable: the subclasses' field initialisers run only after this.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        toComponent(bindingComponent);
        this.root = root;
        this.fieldObservers = new FieldObserver[localFieldCount];
    }

    /** Marks every binding expression dirty and asks for a rebind. */
    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    /** Sets the layout variable with this BR id; false when the layout has no such variable. */
    public abstract boolean setVariable(int variableId, Object value);

    /**
     * A watched object at localFieldId reported a change of its property fieldId; true when that
     * makes a binding expression dirty.
     */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Writes the dirty expressions into the views. Runs on the main thread. */
    protected abstract void executeBindings();

    public View getRoot() {
        return root;
    }

    /**
     * Runs the pending pass now. Asked for during a pass (a view listener that changed a watched
     * value), it posts another pass instead of nesting.
     */
    public void executePendingBindings() {
        if (executing) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        executing = true;
        try {
            executeBindings();
        } finally {
            executing = false;
        }
    }

    /**
     * Posts one pass to the main thread; requests made before it runs are folded into it. May be
     * called on any thread.
     */
    protected void requestRebind() {
        synchronized (rebindLock) {
            if (rebindPosted) {
                return;
            }
            rebindPosted = true;
        }
        mainHandler.post(rebindRunnable);
    }

    private void waitForAttach() {
        if (attachWaiter != null) {
            return;
        }
        attachWaiter = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                attachWaiter = null;
                executePendingBindings();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        };
        root.addOnAttachStateChangeListener(attachWaiter);
    }

    /**
     * Watches observable as the local field localFieldId, in place of the one watched there before;
     * null only stops the watching. False when nothing changed.
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        FieldObserver previous;
        FieldObserver next = observable == null ? null : new FieldObserver(this, localFieldId, observable);
        synchronized (fieldObservers) {
            previous = fieldObservers[localFieldId];
            if (previous != null && previous.target == observable) {
                return false;
            }
            fieldObservers[localFieldId] = next;
        }
        if (previous != null) {
            previous.target.removeOnPropertyChangedCallback(previous);
        }
        if (next == null) {
            return previous != null;
        }
        observable.addOnPropertyChangedCallback(next);
        return true;
    }

    private boolean isCurrentObserver(int localFieldId, FieldObserver observer) {
        synchronized (fieldObservers) {
            return fieldObservers[localFieldId] == observer;
        }
    }

    /** Links the root view to this binding; no layout here includes another bound layout, so nothing is kept. */
    protected void setRootTag(View view) {
    }

    /** The layouts included with a binding of their own; none in this project's layouts. */
    protected static class IncludedLayouts {
    }

    /**
     * The views of the layout under root, by slot: the root (its "layout/..._N" tag gives N),
     * views tagged "binding_N", and untagged views whose id viewsWithIds gives a slot. A filled
     * slot is kept.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapView(root, true, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapView(View view, boolean isRoot, Object[] bindings, SparseIntArray viewsWithIds) {
        int slot = -1;
        Object tag = view.getTag();
        if (tag instanceof String) {
            String text = (String) tag;
            if (isRoot && text.startsWith(LAYOUT_TAG_PREFIX)) {
                slot = Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
            } else if (text.startsWith(BINDING_TAG_PREFIX)) {
                slot = Integer.parseInt(text.substring(BINDING_TAG_PREFIX.length()));
            }
        }
        if (slot < 0 && viewsWithIds != null && view.getId() > 0) {
            slot = viewsWithIds.get(view.getId(), -1);
        }
        if (slot >= 0 && bindings[slot] == null) {
            bindings[slot] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapView(group.getChildAt(i), false, bindings, viewsWithIds);
            }
        }
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, toComponent(bindingComponent));
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind(toComponent(bindingComponent), view, layoutId);
    }

    private static DataBindingComponent toComponent(Object bindingComponent) {
        if (bindingComponent != null && !(bindingComponent instanceof DataBindingComponent)) {
            throw new IllegalArgumentException("The binding component must be a DataBindingComponent, not "
                    + bindingComponent.getClass().getName());
        }
        return (DataBindingComponent) bindingComponent;
    }

    /** A null Boolean is false. */
    public static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    /**
     * Watches one object for a binding. It holds the binding weakly, since the watched Profile
     * outlives the screens bound to it, and unregisters itself once the binding is gone.
     */
    private static final class FieldObserver extends Observable.OnPropertyChangedCallback {
        private final WeakReference<ViewDataBinding> binding;
        private final int localFieldId;
        final Observable target;

        FieldObserver(ViewDataBinding binding, int localFieldId, Observable target) {
            this.binding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
            this.target = target;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            ViewDataBinding owner = binding.get();
            if (owner == null) {
                target.removeOnPropertyChangedCallback(this);
                return;
            }
            if (owner.isCurrentObserver(localFieldId, this) && owner.onFieldChange(localFieldId, sender, propertyId)) {
                owner.requestRebind();
            }
        }
    }
}
