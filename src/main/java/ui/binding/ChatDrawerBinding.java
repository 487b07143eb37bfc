/*
 * Holds direct references to the views of the chat drawer layout, so callers reach them as typed
 * fields instead of by lookup. The constructor assigns each field once, every field is final, and
 * getRoot hands back rootView as the layout's top view.
 */
package ui.binding;

import ai.lanromex.openbot.view.customviews.FaqAutoCompleteView;
import ai.lanromex.openbot.view.customviews.GreetingMessageView;
import ai.lanromex.openbot.view.customviews.NetworkStatusStripView;
import ai.lanromex.openbot.view.customviews.ShowPhotoOverlayView;
import ai.lanromex.openbot.view.customviews.UploadPhotoOverlayView;
import ai.lanromex.openbot.view.customviews.UserFeedbackView;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.navigation.NavigationView;

public final class ChatDrawerBinding implements ViewBinding {
  /**
   * Typed as DrawerLayout, the same type as chatDrawer. The two are separate fields, and nothing
   * here requires them to be different objects.
   */
  @NonNull
  public final DrawerLayout rootView;

  @NonNull
  public final ShapeableImageView avatar;

  /**
   * bottomToolbar and toolbar are both Toolbar, so only the field name tells them apart.
   */
  @NonNull
  public final Toolbar bottomToolbar;

  @NonNull
  public final ShowPhotoOverlayView bottomToolbarPhotoOverlay;

  @NonNull
  public final Button btnEnd;

  @NonNull
  public final DrawerLayout chatDrawer;

  @NonNull
  public final LinearLayout chatPanel;

  @NonNull
  public final TextView chatTitle;

  @NonNull
  public final EditText editQuery;

  @NonNull
  public final ImageButton emailIcon;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ConstraintLayout greeting;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final RelativeLayout noResultView;

  @NonNull
  public final RecyclerView rvChatContainer;

  @NonNull
  public final TextView statusBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final UploadPhotoOverlayView uploadPhotoOverlay;

  @NonNull
  public final UserFeedbackView userFeedbackView;

  @NonNull
  public final FaqAutoCompleteView vwAutoCompleteFaq;

  @NonNull
  public final GreetingMessageView vwGreetingMessage;

  @NonNull
  public final NetworkStatusStripView vwNetworkStatusStrip;

  /**
   * Arguments are positional, and their order differs from the field order. For example, btnEnd
   * comes right after bottomToolbar, and bottomToolbarPhotoOverlay only after rvChatContainer, so
   * callers must follow this parameter list. Several parameters share a type, such as the two
   * DrawerLayouts, the two Toolbars and the TextViews chatTitle and statusBar, so swapping them
   * compiles without error.
   */
  public ChatDrawerBinding(@NonNull DrawerLayout rootView, @NonNull ShapeableImageView avatar,
      @NonNull Toolbar bottomToolbar, @NonNull Button btnEnd,
      @NonNull FrameLayout bottomToolbarPhotoOverlayInner, @NonNull DrawerLayout chatDrawer,
      @NonNull LinearLayout chatPanel, @NonNull TextView chatTitle, @NonNull EditText editQuery,
      @NonNull ImageButton emailIcon, @NonNull ImageView imageView,
      @NonNull ConstraintLayout greeting, @NonNull NavigationView navigationView,
      @NonNull RelativeLayout noResultView, @NonNull RecyclerView rvChatContainer,
      @NonNull ShowPhotoOverlayView bottomToolbarPhotoOverlay, @NonNull TextView statusBar,
      @NonNull Toolbar toolbar, @NonNull UploadPhotoOverlayView uploadPhotoOverlay,
      @NonNull UserFeedbackView userFeedbackView, @NonNull FaqAutoCompleteView vwAutoCompleteFaq,
      @NonNull GreetingMessageView vwGreetingMessage,
      @NonNull NetworkStatusStripView vwNetworkStatusStrip) {
    // The @NonNull annotations are not checked at run time here. A null argument is stored as is
    // and only fails when that field is used.
    this.rootView = rootView;
    this.avatar = avatar;
    this.bottomToolbar = bottomToolbar;
    this.bottomToolbarPhotoOverlay = bottomToolbarPhotoOverlay;
    this.btnEnd = btnEnd;
    this.chatDrawer = chatDrawer;
    this.chatPanel = chatPanel;
    this.chatTitle = chatTitle;
    this.editQuery = editQuery;
    this.emailIcon = emailIcon;
    this.imageView = imageView;
    this.greeting = greeting;
    this.navigationView = navigationView;
    this.noResultView = noResultView;
    this.rvChatContainer = rvChatContainer;
    this.statusBar = statusBar;
    this.toolbar = toolbar;
    this.uploadPhotoOverlay = uploadPhotoOverlay;
    this.userFeedbackView = userFeedbackView;
    this.vwAutoCompleteFaq = vwAutoCompleteFaq;
    this.vwGreetingMessage = vwGreetingMessage;
    this.vwNetworkStatusStrip = vwNetworkStatusStrip;
  }

  /**
   * Returns the DrawerLayout the binding was built with, not a newly looked-up view.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
