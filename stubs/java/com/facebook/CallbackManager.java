// Stand-in for the Facebook SDK's CallbackManager: hands activity results to the callbacks that
// LoginManager and the share dialogs registered on it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
