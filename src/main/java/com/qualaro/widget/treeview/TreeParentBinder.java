/*
 * Builds a tree row for a ParentNode from template_treeview_parent, then restyles that row's icon
 * and title from the boolean callback. The view builder stores the row's title and icon widgets in
 * fields, and the callback works on those fields. So the callback must follow a call to the
 * builder, and it always affects the most recently built row.
 */
package com.qualaro.widget.treeview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.c.a.a.b.a_2;
import com.crafterscorner.R;
import com.qualaro.widget.other.FontTextView;

public class TreeParentBinder extends a_2.a_3<TreeParentBinder.ParentNode> {
    FontTextView title;
    ImageView icon;
    public static class ParentNode {
        public String title;

        public ParentNode(String title) {
            this.title = title;
        }
    }

    public TreeParentBinder(Context context) {
        super(context);
    }

    @Override
    public View a(a_2 treeNode, ParentNode data) {
        View view = LayoutInflater.from(d).inflate(R.layout.template_treeview_parent, null, false);
        title = (FontTextView) view.findViewById(R.id.text_title);
        icon = (ImageView) view.findViewById(R.id.drawer_item_img);
        title.setText(data.title);
        // Once the icon is hidden here, the boolean callback only swaps its drawable and never
        // makes it visible again.
        if(treeNode.b().size() == 0){
            icon.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void a(boolean isExpand) {
        // true gives the minus icon and a bold title; false gives the plus icon and a normal
        // title.
        icon.setImageDrawable(d.getResources().getDrawable(
            isExpand ? R.mipmap.ic_action_minus : R.mipmap.ic_action_plus));
        title.setTypeface(null, isExpand ? Typeface.BOLD : Typeface.NORMAL);
    }


}
