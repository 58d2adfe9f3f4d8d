/*
 * Dialog button listener that dismisses its dialog whichever button is pressed; showMessageDialog
 * uses it.
 */
package daydream.core.util;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
