/*
 * View binding of the feedback screen (layout activity_feedback), built by FeedbackActivity after
 * it has found each view.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.CustomSpinner;

/**
 * A plain holder: nothing is looked up or checked here, so each field is exactly the view
 * FeedbackActivity passed in.
 */
public final class ActivityFeedbackBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final Button submitButton;
    public final EditText contentEditText;
    public final CustomSpinner problemSpinner;
    public final ScrollView scrollView;

    /**
     * Arguments are stored in the order given; a null argument stays null in its field.
     */
    public ActivityFeedbackBinding(ConstraintLayout rootView, Button submitButton, EditText contentEditText,
                                   CustomSpinner problemSpinner, ScrollView scrollView) {
        this.rootView = rootView;
        this.submitButton = submitButton;
        this.contentEditText = contentEditText;
        this.problemSpinner = problemSpinner;
        this.scrollView = scrollView;
    }

    /**
     * Returns the ConstraintLayout passed as rootView, typed as a View.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
