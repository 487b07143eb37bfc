// Stand-in (stubs/): replaces androidx.viewbinding (ViewBinding, ViewBindings), which no registry here serves.
package androidx.viewbinding;

import android.view.View;
import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
