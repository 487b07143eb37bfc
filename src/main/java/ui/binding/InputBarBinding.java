/*
 * Keeps typed references to the views of the message input bar. The constructor assigns them once
 * into final fields, and getRoot returns the ConstraintLayout at the top of that layout.
 */
package ui.binding;

import ai.lanromex.openbot.view.customviews.HorizontalDividerView;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class InputBarBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EditText editQuery;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final FrameLayout sendContainer;

  @NonNull
  public final ImageView photoImage;

  /**
   * Typed as the app's own HorizontalDividerView, so callers can use its methods without a cast.
   */
  @NonNull
  public final HorizontalDividerView messageUnderline;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final ProgressBar sendingBar;

  /**
   * Arguments are positional. The two ProgressBar parameters share a type, so loadingBar and
   * sendingBar can be swapped without a compile error. The same holds for the
   * ImageButton parameters.
   */
  public InputBarBinding(@NonNull ConstraintLayout rootView, @NonNull EditText editQuery,
      @NonNull ImageButton sendButton, @NonNull ImageButton closeButton, @NonNull FrameLayout sendContainer,
      @NonNull ImageView photoImage, @NonNull HorizontalDividerView messageUnderline,
      @NonNull ProgressBar loadingBar, @NonNull ProgressBar sendingBar) {
    // Each field is final and set exactly once here. @NonNull is not checked at run time, so a
    // null argument is kept until the field is used.
    this.rootView = rootView;
    this.editQuery = editQuery;
    this.sendButton = sendButton;
    this.closeButton = closeButton;
    this.sendContainer = sendContainer;
    this.photoImage = photoImage;
    this.messageUnderline = messageUnderline;
    this.loadingBar = loadingBar;
    this.sendingBar = sendingBar;
  }

  /**
   * Returns the ConstraintLayout passed in, which the ViewBinding contract treats as the view to
   * attach.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
