/*
 * Turns a spinner selection into a click. Every selection records its position in the child item.
 * Any position above 0 also tags the selected view with the chosen drop-down item, the parent item
 * and the child item, then passes the view to the shared click listener, which can read the choice
 * back from those tags.
 */
package chat.tabular;

import ai.lanromex.openbot.R;
import ai.lanromex.openbot.model.pojos.internal.chat.ITabularDropDownItem;
import ai.lanromex.openbot.model.pojos.internal.chat.ITabularInfoChildItem;
import ai.lanromex.openbot.model.pojos.internal.chat.ITabularInfoItem;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class TabularSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final View.OnClickListener clickListener;
    public final ITabularInfoChildItem childItem;
    public final ITabularInfoItem parentItem;

    public TabularSpinnerListener(ITabularInfoChildItem childItem, ITabularInfoItem parentItem, View.OnClickListener onClickListener) {
        this.childItem = childItem;
        this.parentItem = parentItem;
        this.clickListener = onClickListener;
    }

    public void onItemSelected(@Nullable AdapterView<?> parent, @Nullable View view, int position, final long id) {
        childItem.setSelectedPosition(position);
        // Position 0 only updates the stored position and fires no click. At position 2, the
        // untagged slot receives getItems().get(2), or null when getItems() returns null.
        if (position > 0) {
            List<ITabularDropDownItem> list = childItem.getItems();
            final ITabularDropDownItem itemSelected = list == null ? null : list.get(position);
            if (view != null) {
                view.setTag(itemSelected);
                view.setTag(R.id.tabular_item, parentItem);
                view.setTag(R.id.tabular_item_child, childItem);
            }
            // Reached even when view is null, so the listener gets a null view with no tags set.
            clickListener.onClick(view);
        }
    }

    public void onNothingSelected(@Nullable AdapterView<?> parent) {
    }
}
