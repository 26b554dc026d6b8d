// Stand-in for the tree view library's view class under its shipped short name com.c.a.a.c.a_2,
// as HomeFragment calls it: new a_2(context, root); a(boolean) animates expand/collapse; a(int)
// the style of the children containers; b() the tree's view (a row per node, drawn by the node's
// binder; a parent's children shown while it is expanded; a row click calls the node's listener,
// then toggles it); b(node) collapses a node and its subtree; a(node) collapses a node; a() collapses all.
package com.c.a.a.c;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class a_2 {
    private final Context context;
    private final com.c.a.a.b.a_2 root;
    private boolean animate;
    private int style;
    private LinearLayout view;

    public a_2(Context context, com.c.a.a.b.a_2 root) {
        this.context = context;
        this.root = root;
    }

    public void a(boolean animate) {
        this.animate = animate;
    }

    public void a(int styleRes) {
        style = styleRes;
    }

    public View b() {
        if (view == null) {
            view = container(0);
            root.childrenView = view;
            for (com.c.a.a.b.a_2 child : root.b()) addNode(view, child);
        }
        return view;
    }

    public void b(com.c.a.a.b.a_2 node) {
        collapse(node, true);
    }

    public void a(com.c.a.a.b.a_2 node) {
        collapse(node, false);
    }

    public void a() {
        for (com.c.a.a.b.a_2 child : root.b()) collapse(child, true);
    }

    private LinearLayout container(int styleRes) {
        LinearLayout layout = new LinearLayout(context, null, 0, styleRes);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (animate) layout.setLayoutTransition(new LayoutTransition());
        return layout;
    }

    private void addNode(ViewGroup parent, final com.c.a.a.b.a_2 node) {
        LinearLayout wrapper = container(0);
        View row = node.getBinder() != null ? node.getBinder().build(node) : new View(context);
        node.rowView = row;
        wrapper.addView(row);
        node.childrenView = container(style);
        node.childrenView.setVisibility(node.e() ? View.VISIBLE : View.GONE);
        for (com.c.a.a.b.a_2 child : node.b()) addNode(node.childrenView, child);
        wrapper.addView(node.childrenView);
        parent.addView(wrapper);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.getListener() != null) node.getListener().a(node, node.getValue());
                if (node.e()) collapse(node, false);
                else expand(node);
            }
        });
    }

    private void expand(com.c.a.a.b.a_2 node) {
        node.setExpanded(true);
        if (node.childrenView != null) node.childrenView.setVisibility(View.VISIBLE);
        if (node.rowView != null && node.getBinder() != null) node.getBinder().a(true);
    }

    private void collapse(com.c.a.a.b.a_2 node, boolean subtree) {
        node.setExpanded(false);
        if (node.childrenView != null) node.childrenView.setVisibility(View.GONE);
        if (node.rowView != null && node.getBinder() != null) node.getBinder().a(false);
        if (subtree) {
            for (com.c.a.a.b.a_2 child : node.b()) collapse(child, true);
        }
    }
}
