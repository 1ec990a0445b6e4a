/*
 * Click handler installed on the pause button after successful validation; it launches the game
 * through the task's downloader.
 */
package com.allatia;

import android.view.View;

final class PlayButtonListener implements View.OnClickListener
{
    final FileValidationTask task;

    PlayButtonListener(FileValidationTask task)
    {
        this.task = task;
    }

    public final void onClick(View view)
    {
        // Play starts the game.
        task.downloader.launchTheGame();
    }
}
