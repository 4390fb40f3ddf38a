/*
 * Backs an ExpandableListView with a list of CFolder, one group row per folder and one child row
 * per video. Counts and rows are read from the list on every call, so the adapter holds no state
 * of its own beyond the inflater and the list.
 */
package in.gartatix.vidlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/* Shows each folder as a group and each of its videos, by video name, as a child. */
public class CFolderAdapter extends BaseExpandableListAdapter {
    private LayoutInflater _inflater;
    private List<CFolder> _folders;

    public CFolderAdapter(Context ctxt, List<CFolder> folders)
    {
        _inflater = LayoutInflater.from(ctxt);
        // The caller's list is kept by reference, not copied, so changes to it show once the view
        // refreshes.
        _folders = folders;
    }

    public int getGroupCount() {
        return _folders.size();
    }

    public int getChildrenCount(int groupPosition) {
        return _folders.get(groupPosition).get_files().size();
    }

    public Object getGroup(int groupPosition) {
        return _folders.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return _folders.get(groupPosition).get_files().get(childPosition);
    }

    /**
     * Ids are plain positions, and child ids repeat in every group, which is why hasStableIds()
     * returns false.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return GetTextView(convertView, parent, android.R.layout.simple_expandable_list_item_1,
                _folders.get(groupPosition).get_name());
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return GetTextView(convertView, parent, android.R.layout.simple_list_item_1,
                _folders.get(groupPosition).get_files().get(childPosition).get_videoName());
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View GetTextView(View convertView, ViewGroup parent, int layout, String text)
    {
        // A recycled row is reused as is, so the layout it came from must also have a text1 view;
        // both android layouts used here do.
        View v = (convertView != null) ? convertView : _inflater.inflate(layout, parent, false);
        ((TextView)v.findViewById(android.R.id.text1)).setText(text);
        return v;
    }
}
