/*
 * Forwards a value to one of three MainActivity handlers chosen by classId. Id 0 passes an Integer
 * to onCountryCodeRequested, id 1 passes a Boolean to onDefaultOtpApplied, and any other id passes
 * an Integer to the country code chooser. A value of the wrong type fails with ClassCastException.
 */
package unnamed;

import com.bytedance.topgo.activity.MainActivity;
import com.bytedance.topgo.activity.MainActivity$onTokenVerified$2$1$1;

public final class MainActivityObserver implements ValueConsumer {
   public final int classId;
   public final MainActivity activity;

   public MainActivityObserver(MainActivity activity, int classId) {
      this.classId = classId;
      this.activity = activity;
   }

   @Override
   public final void accept(Object value) {
      switch(this.classId) {
         case 0: {
            Integer it = (Integer)value;
            MainActivity.onCountryCodeRequested(this.activity, it);
            return;
         }
         case 1: {
            Boolean it = (Boolean)value;
            MainActivity.onDefaultOtpApplied(this.activity, it);
            return;
         }
         default: {
            Integer it = (Integer)value;
            MainActivity$onTokenVerified$2$1$1.jumpToCountryCodeChooser(this.activity, it);
            return;
         }
      }
   }
}
