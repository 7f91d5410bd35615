/*
 * Inflates the debug layout and requires a delete-device-key button in it. It wraps the root and
 * the button in an ObjectHolder2, sets the root as the content view, and styles the status bar and
 * toolbar. It then hands the button a ClickHandler3 built with this activity and 4.
 */
package com.bytedance.topgo.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.base.BaseActivity;
import com.volcengine.corplink.R;

import unnamed.ClickHandler3;
import unnamed.ObjectHolder2;
import unnamed.StatusBarHelper;
import kotlin.jvm.internal.Intrinsics;

public final class DebugActivity extends BaseActivity {
   public static final int INITIAL_VALUE;
   public ObjectHolder2 binding;

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // Inflated with no parent and attachToRoot false; the root is only attached later, by
      // setContentView.
      View view = LayoutInflater.from(this).inflate(R.layout.activity_debug, null, false);
      Button button = (Button) ViewBindings.findChildViewById(view, R.id.btn_delete_device_key);
      // A layout without this button fails here at startup, and the message includes the ID's
      // resource name.
      if (button == null) {
         String resourceName = view.getResources().getResourceName(R.id.btn_delete_device_key);
         throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
      }
      // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
      LinearLayout root = (LinearLayout) view;
      this.binding = new ObjectHolder2(1, root, button);
      this.setContentView(root);
      StatusBarHelper.makeStatusBarTransparent(this);
      StatusBarHelper.setStatusBarAlpha(this, 112);
      StatusBarHelper.setDarkStatusBar(this);
      super.setToolbar(this.getString(R.string.debug_page_title), false);
      ObjectHolder2 holder = this.binding;
      if (holder == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         throw null;
      }

      ((Button) holder.extra).setOnClickListener(new ClickHandler3(this, 4));
   }

   static {
      INITIAL_VALUE = 0;
   }
}
