/*
 * Builds a tree row for a ChildNode by inflating template_treeview_child and showing the node's
 * title. The boolean callback leaves the row unchanged, so it looks the same expanded or
 * collapsed.
 */
package com.qualaro.widget.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.c.a.a.b.a_2;
import com.crafterscorner.R;
import com.qualaro.widget.other.FontTextView;

public class TreeChildBinder extends a_2.a_3<TreeChildBinder.ChildNode> {
    public static class ChildNode {
        public String title;

        public ChildNode(String title) {
            this.title = title;
        }
    }

    public TreeChildBinder(Context context) {
        super(context);
    }

    @Override
    public View a(a_2 treeNode, ChildNode data) {
        // A fresh view is inflated on every call with no parent attached, and nothing is reused
        // between calls.
        View view = LayoutInflater.from(d).inflate(R.layout.template_treeview_child, null, false);
        ((FontTextView) view.findViewById(R.id.text_title)).setText(data.title);
        return view;
    }

    @Override
    public void a(boolean isExpand) {
    }


}
