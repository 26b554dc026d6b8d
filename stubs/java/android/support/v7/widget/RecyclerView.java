// Stand-in for the Android support library's android.support.v7.widget.RecyclerView, as the app
// calls it: it creates and binds one view per adapter item and lays them out in a LinearLayout in
// its layout manager's orientation, inside a ScrollView or HorizontalScrollView when the manager
// scrolls; it reports touches to its item touch listeners.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the support library's RecyclerView, a ViewGroup that recycles item views and binds only
 * the items on screen, this stub derives from LinearLayout and creates, binds and keeps a view for
 * every item at once.
 */
public class RecyclerView extends LinearLayout {
    public static final int NO_POSITION = -1;
    private LayoutManager layout;
    private Adapter adapter;
    private LinearLayout list;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeListener;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        layout = layoutManager;
        list = null;
        populate();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.views.remove(this);
        this.adapter = adapter;
        if (adapter != null) adapter.views.add(this);
        holders.clear();
        populate();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Item views always take their own size here, so this changes nothing. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.remove(listener);
    }

    /** The item view under the point (in this view's coordinates), or null. */
    public View findChildViewUnder(float x, float y) {
        Rect rect = new Rect();
        for (ViewHolder holder : holders) {
            View view = holder.itemView;
            if (view.getParent() == null || view.getVisibility() != VISIBLE) continue;
            rect.set(0, 0, view.getWidth(), view.getHeight());
            offsetDescendantRectToMyCoords(view, rect);
            if (rect.contains((int) x, (int) y)) return view;
        }
        return null;
    }

    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) return holder.position;
        }
        return NO_POSITION;
    }

    private void buildFrame() {
        int orientation = layout == null ? VERTICAL : layout.orientation;
        removeAllViews();
        list = new LinearLayout(getContext());
        list.setOrientation(orientation);
        if (orientation == HORIZONTAL && layout != null && layout.canScrollHorizontally()) {
            HorizontalScrollView scroller = new HorizontalScrollView(getContext());
            scroller.setHorizontalScrollBarEnabled(false);
            scroller.addView(list);
            addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else if (orientation == VERTICAL && layout != null && layout.canScrollVertically()) {
            ScrollView scroller = new ScrollView(getContext());
            scroller.addView(list);
            addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Creates (or reuses, for the same view type) and binds a holder per item, then places them. */
    void populate() {
        if (list == null) buildFrame();
        list.removeAllViews();
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        if (adapter == null) return;
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < old.size() && old.get(i).itemViewType == type ? old.get(i) : null;
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.itemViewType = type;
            }
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
        }
        for (int k = 0; k < count; k++) {
            View view = holders.get(layout != null && layout.reverse ? count - 1 - k : k).itemView;
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            list.addView(view);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (activeListener != null) {
            activeListener.onTouchEvent(this, ev);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) activeListener = null;
            return true;
        }
        for (OnItemTouchListener listener : new ArrayList<>(touchListeners)) {
            if (listener.onInterceptTouchEvent(this, ev)) {
                activeListener = listener;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev) || !touchListeners.isEmpty();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        public final void notifyDataSetChanged() {
            // Every item is rebound synchronously inside this call, whereas the support library's
            // RecyclerView only marks its data as changed and rebinds on its next layout pass.
            for (RecyclerView view : new ArrayList<>(views)) view.populate();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        int orientation = VERTICAL;
        boolean reverse;

        /** Lists here always take the size of their items, so this changes nothing. */
        public void setAutoMeasureEnabled(boolean enabled) {
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e);

        void onTouchEvent(RecyclerView recyclerView, MotionEvent e);

        /**
         * This stub never calls this method, whereas the support library's RecyclerView passes a
         * child's requestDisallowInterceptTouchEvent on to each of its item touch listeners.
         */
        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
