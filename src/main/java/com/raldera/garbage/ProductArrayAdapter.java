/*
 * Shows product strings in a list and filters them by substring. Each item's last character is a
 * category digit. getView drops that digit from the label and uses it to pick a coloured shape.
 * The filter keeps the unfiltered list in orig and replaces values with each result. getCount and
 * getItem read values, so the list shows only the filtered items.
 */
package com.raldera.garbage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductArrayAdapter extends ArrayAdapter<String> implements Filterable{
    private final Context context;
    private ArrayList<String> values;
    /**
     * Null until the first filtering; from then on it holds the full list, so every query searches
     * all items and not the previous result.
     */
    private ArrayList<String> orig;

    static class ViewHolder {
        public TextView text;
        public ImageView image;
    }

    public ProductArrayAdapter(Context context, ArrayList<String> values) {
        super(context, R.layout.list_search_row, values);
        this.context = context;
        this.values = values;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ViewHolder buffers the intances for each row
        ViewHolder viewHolder;
        // A recycled row reuses the ViewHolder stored in its tag. Only new rows pay for inflation
        // and the findViewById lookups.
        if(convertView == null) {
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_search_row, parent, false);

            // create ViewHolder for buffer the controls
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView)convertView.findViewById(R.id.list_label);
            viewHolder.image = (ImageView)convertView.findViewById(R.id.list_icon);
            // store the holder with the view.
            convertView.setTag(viewHolder);
        } else {
            // just use the viewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // set controls datas
        String s = values.get(position);
        // The last character is always dropped, so every value must be at least one character long
        // or substring throws. For example, "abc1" shows "abc" with the green shape.
        viewHolder.text.setText( s.substring(0, s.length() - 1) );
        // Digits 1 to 5 pick the green, brown, white, yellow and gray shapes. Any other final
        // character falls back to the triangle.
        if (s.endsWith("1"))
            viewHolder.image.setImageResource(R.drawable.list_shape_green);
        else if (s.endsWith("2"))
            viewHolder.image.setImageResource(R.drawable.list_shape_brown);
        else if (s.endsWith("3"))
            viewHolder.image.setImageResource(R.drawable.list_shape_white);
        else if (s.endsWith("4"))
            viewHolder.image.setImageResource(R.drawable.list_shape_yellow);
        else if (s.endsWith("5"))
            viewHolder.image.setImageResource(R.drawable.list_shape_gray);
        else
            viewHolder.image.setImageResource(R.drawable.list_shape_triangle);

        return convertView;
    }


    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<String> tmpList = new ArrayList<String>();

                // The full list is captured on the first call, before values is ever replaced by a
                // result.
                if (orig == null) {
                    orig = values;
                }
                if (constraint != null) {

                    if (orig!=null && orig.size()>0) {
                        for (String product: orig) {
                            // Matching also covers the trailing digit, so a query of "1" matches
                            // every category-1 item. An empty query matches everything and brings
                            // back the full list.
                            if (product.toLowerCase().contains(constraint.toString().toLowerCase()))
                                tmpList.add(product);
                        }
                    }
                    filterResults.values = tmpList;
                }

                return filterResults;
            }


            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only values is replaced; orig stays intact. Each later query therefore starts
                // again from the full list.
                values = (ArrayList<String>)results.values;
                notifyDataSetChanged();
            }
        };
    }


    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    /**
     * Overridden to count the filtered values. The list held by the ArrayAdapter superclass is
     * never narrowed.
     */
    public int getCount() {
        return values.size();
    }

    public String getItem(int position) {
        return values.get(position);
    }

    /**
     * The id is the position in the current filtered list, so it changes whenever the filter
     * changes.
     */
    public long getItemId(int position) {
        return position;
    }
}
