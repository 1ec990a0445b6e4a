/*
 * Cancel button handler shown during file verification; a click only sets the downloader's
 * validation-cancelled flag.
 */
package com.allatia;

import android.view.View;

final class CancelVerifyListener implements View.OnClickListener
{
    final FileValidationTask task;

    CancelVerifyListener(FileValidationTask task)
    {
        this.task = task;
    }

    public final void onClick(View view)
    {
        task.downloader.setValidationCancelled(true);
    }
}
