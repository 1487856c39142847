// Stand-in for the QuickImagePick library's callback (not served): the methods the app overrides.
package com.aviadmini.quickimagepick;

import android.net.Uri;

import java.util.List;

public interface PickCallback {
    void onImagePicked(PickSource source, int type, Uri imageUri);

    void onMultipleImagesPicked(int type, List<Uri> imageUris);

    void onError(PickSource source, int type, String message);

    void onCancel(PickSource source, int type);
}
