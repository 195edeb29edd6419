/*
 * Stand-in for the listener of the life.knowledge4.videotrimmer library, which no registry here
 * serves. It holds what TrimmerActivity implements.
 */
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void onTrimStarted();

    void getResult(final Uri uri);

    void cancelAction();

    void onError(final String message);
}
