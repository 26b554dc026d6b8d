// Stand-in for the tree view library's node class under its shipped short name com.c.a.a.b.a_2,
// as HomeFragment, TreeParentBinder and TreeChildBinder call it: a() the root, new a_2(value),
// a(a_3) sets the row binder, a(a_2) adds a child, a(b_2) sets the click listener, b() children,
// c() parent, e() expanded, f() level (root 0). The nested a_3 builds a node's row, b_2 hears clicks.
package com.c.a.a.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final Object value;
    private final List<a_2> children = new ArrayList<>();
    private a_2 parent;
    private a_3<?> binder;
    private b_2 listener;
    private boolean expanded;
    /** The row and the children container that the tree view built for this node. */
    public View rowView;
    public ViewGroup childrenView;

    public a_2(Object value) {
        this.value = value;
    }

    /** The root node (holds the top-level nodes; it has no row of its own). */
    public static a_2 a() {
        return new a_2(null);
    }

    public a_2 a(a_3<?> binder) {
        this.binder = binder;
        return this;
    }

    public a_2 a(a_2 child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public List<a_2> b() {
        return children;
    }

    public a_2 c() {
        return parent;
    }

    public boolean e() {
        return expanded;
    }

    public int f() {
        return parent == null ? 0 : parent.f() + 1;
    }

    public Object getValue() {
        return value;
    }

    public a_3<?> getBinder() {
        return binder;
    }

    public b_2 getListener() {
        return listener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Builds a node's row view; a(boolean) is told when the node expands (true) or collapses. */
    public abstract static class a_3<E> {
        protected Context d;

        public a_3(Context context) {
            d = context;
        }

        public abstract View a(a_2 node, E value);

        public void a(boolean expanded) {
        }

        @SuppressWarnings("unchecked")
        public View build(a_2 node) {
            return a(node, (E) node.getValue());
        }
    }

    /** Hears a click on a node's row, before the node toggles. */
    public interface b_2 {
        void a(a_2 node, Object value);
    }
}
