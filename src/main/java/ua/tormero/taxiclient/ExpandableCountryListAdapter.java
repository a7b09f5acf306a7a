/*
 * Backs an ExpandableListView of countries and their cities. Each group is a header string from
 * the list, and its children are the City objects stored in the map under that header. Child rows
 * show only the city name; group rows show the header in bold with an arrow that points up when
 * expanded and down when collapsed. A view is inflated only when no recycled view is passed in;
 * otherwise the recycled view is refilled.
 */
package ua.tormero.taxiclient;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import ua.tormero.taxiclient.model.City;

public class ExpandableCountryListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<String> _listDataHeader; // header titles
    /**
     * Keyed by the header strings in _listDataHeader; child lookups go from the group position to
     * its header, then to this map.
     */
    private HashMap<String, List<City>> _listDataChild;

    public ExpandableCountryListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<City>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    /**
     * Looks up the group's header, then its city list, and returns the name string rather than the
     * City object, which is why getChildView casts the result to String.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon).getNameCity();
    }

    /**
     * Ids are plain positions; because hasStableIds returns false, the list does not rely on them
     * across data changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters on the item layout's root are not
            // resolved against the list.
            convertView = infalInflater.inflate(R.layout.list_country_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        txtListChild.setText(childText);
        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_country_group, null);
        }

        ImageView imageViewGroupIndicator = (ImageView) convertView.findViewById(R.id.imageViewGroupIndicator);

        // The arrow is set on every call because a recycled view may still show the icon of a
        // group in the other state.
        if (isExpanded) {
            imageViewGroupIndicator.setImageResource(R.drawable.ic_arrow_up_grey);
        } else {
            imageViewGroupIndicator.setImageResource(R.drawable.ic_arrow_down_grey);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Bold is applied in code on each bind, so the header is bold whatever style the layout
        // gives the label.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
