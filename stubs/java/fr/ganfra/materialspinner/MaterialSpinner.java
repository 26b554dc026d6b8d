// Stand-in for fr.ganfra.materialspinner.MaterialSpinner: a Spinner whose first row is an empty
// hint row before the adapter's items, so setSelection(1) picks the first item, and whose
// item-selected listener hears positions in the adapter's own numbering (-1 for the hint row).
package fr.ganfra.materialspinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The hint row is an empty TextView: the hint text, floating label and error display that the
 * library's MaterialSpinner takes from its layout attributes are not shown here, since attrs only
 * reach Spinner.
 */
public class MaterialSpinner extends Spinner {

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new HintAdapter(adapter));
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(parent, view, position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    private static class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter items;

        HintAdapter(SpinnerAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return items.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : items.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : items.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hint(parent) : items.getView(position - 1, reusable(convertView), parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hint(parent) : items.getDropDownView(position - 1, reusable(convertView), parent);
        }

        /** A hint row is never handed to the adapter's items for reuse. */
        private View reusable(View convertView) {
            return convertView != null && convertView.getTag() == HintAdapter.class ? null : convertView;
        }

        private View hint(ViewGroup parent) {
            TextView hint = new TextView(parent.getContext());
            hint.setTag(HintAdapter.class);
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            hint.setPadding(padding, padding, padding, padding);
            return hint;
        }
    }
}
