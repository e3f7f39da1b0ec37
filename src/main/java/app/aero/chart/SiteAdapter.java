/*
 * Lists Site objects, each row showing the site's name and an icon chosen by its type. The four
 * icon drawables are loaded once in the constructor and shared by every row, and getView reuses
 * recycled rows. The add, addAll, getItem, getItemId and setNotifyOnChange overrides only call the
 * ArrayAdapter versions.
 */
package app.aero.chart;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import origo.weathi.model.Site;

import java.util.Collection;

import origo.weathixcpro.R;

public class SiteAdapter extends ArrayAdapter<Site> {

    Drawable cityIcon;
    Drawable unknownIcon;
    Drawable airportIcon;
    Drawable paraIcon;


    int resourceId;
    int textViewId;
    Context context;

    /**
     * rowLayout and textViewResourceId are passed to ArrayAdapter, but getView below inflates
     * R.layout.row_site itself.
     */
    public SiteAdapter(Context context, int rowLayout, int textViewResourceId) {
        super(context, rowLayout, textViewResourceId);
        unknownIcon = context.getResources().getDrawable(R.drawable.type_noknow);
        airportIcon = context.getResources().getDrawable(R.drawable.type_airport);
        paraIcon = context.getResources().getDrawable(R.drawable.type_para);
        cityIcon = context.getResources().getDrawable(R.drawable.type_city);

        this.context = context;
        this.resourceId = rowLayout;
        this.textViewId = textViewResourceId;
    }

    @Override
    public void add(Site object) {
        super.add(object);
    }

    @Override
    public void addAll(Collection<? extends Site> collection) {
        super.addAll(collection);
    }

    @Override
    public Site getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row still carries the previous site's name and icon until they are
        // overwritten below.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_site, parent, false);
        }
        Site itemData = getItem(position);

        if (itemData != null) {


            TextView lblName = (TextView) row.findViewById(R.id.lbl_name);
            // If the row has no lbl_name view, the name is simply not set.
            if (lblName != null) {
                lblName.setText(itemData.name);
            }

            ImageView imageViewAction = (ImageView) row.findViewById(R.id.image_view_action);
            // Types 0 to 3 map to the unknown, airport, para and city icons. Any other type leaves
            // the ImageView as it was, so a recycled row keeps the icon of the site it showed
            // before.
            if (itemData.type == 0) {
                imageViewAction.setImageDrawable(unknownIcon);
            }

            if (itemData.type == 1) {
                imageViewAction.setImageDrawable(airportIcon);
            }

            if (itemData.type == 2) {
                imageViewAction.setImageDrawable(paraIcon);
            }

            if (itemData.type == 3) {
                imageViewAction.setImageDrawable(cityIcon);
            }
        }
        return row;
    }

    @Override
    public void setNotifyOnChange(boolean notifyOnChange) {
        super.setNotifyOnChange(notifyOnChange);
    }
}
