/*
 * Holds typed references to a list row's image and two text views under a LinearLayout root. The
 * constructor sets them once, and getRoot returns that root.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ListItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView colorImage;

  @NonNull
  public final TextView itemText;

  @NonNull
  public final TextView subItemText;

  /**
   * itemText and subItemText are both TextView, so swapping those arguments compiles.
   */
  public ListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView colorImage,
      @NonNull TextView itemText, @NonNull TextView subItemText, @NonNull View view) {
    this.rootView = rootView;
    this.colorImage = colorImage;
    this.itemText = itemText;
    this.subItemText = subItemText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
