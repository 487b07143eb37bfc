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

/**
 * Holds the views of the input bar. The fields are final and are assigned once in the constructor.
 */
public final class InputBarBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EditText editQuery;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final ImageButton frame;

  @NonNull
  public final FrameLayout framelent;

  @NonNull
  public final ImageView imgVoice;

  @NonNull
  public final HorizontalDividerView lent;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressbarPhotoUpload;

  /**
   * Arguments are positional. The two ProgressBar parameters share a type, so progressBar and
   * progressbarPhotoUpload can be swapped without a compile error. The same holds for the
   * ImageButton parameters.
   */
  public InputBarBinding(@NonNull ConstraintLayout rootView, @NonNull EditText editQuery,
      @NonNull ImageButton sendButton, @NonNull ImageButton frame, @NonNull FrameLayout framelent,
      @NonNull ImageView imgVoice, @NonNull HorizontalDividerView lent,
      @NonNull ProgressBar progressBar, @NonNull ProgressBar progressbarPhotoUpload) {
    this.rootView = rootView;
    this.editQuery = editQuery;
    this.sendButton = sendButton;
    this.frame = frame;
    this.framelent = framelent;
    this.imgVoice = imgVoice;
    this.lent = lent;
    this.progressBar = progressBar;
    this.progressbarPhotoUpload = progressbarPhotoUpload;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
