/*
 * Forwards a value to one of three MainActivity handlers chosen by classId. Id 0 passes an Integer
 * to jumpChooseCountryCode, id 1 passes a Boolean to onDefaultOtpApplied, and any other id passes
 * an Integer to the country code chooser. A value of the wrong type fails with ClassCastException.
 */
package unnamed;

import com.bytedance.topgo.activity.MainActivity;

public final class MainActivityObserver implements ValueCallback {
   public final int classId;
   public final MainActivity activity;

   public MainActivityObserver(MainActivity activity, int classId) {
      this.classId = classId;
      this.activity = activity;
   }

   @Override
   public final void onResult(Object value) {
      switch(this.classId) {
         case 0: {
            Integer it = (Integer)value;
            this.activity.jumpChooseCountryCode();
            return;
         }
         case 1: {
            Boolean it = (Boolean)value;
            this.activity.onDefaultOtpApplied(it);
            return;
         }
         default: {
            Integer it = (Integer)value;
            this.activity.jumpChooseCountryCode();
            return;
         }
      }
   }
}
