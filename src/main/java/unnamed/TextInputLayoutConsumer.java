/*
 * Lets callers pass around one action that works on a text input layout.
 */
package unnamed;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Interface implemented by anything that can receive a TextInputLayout.
 */
public interface TextInputLayoutConsumer {
    void accept(TextInputLayout textInputLayout);
}
