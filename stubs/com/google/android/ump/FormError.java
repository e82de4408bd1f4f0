// Stand-in for the User Messaging Platform: no consent is required here.
package com.google.android.ump;

public interface FormError {
    int getErrorCode();

    String getMessage();
}
