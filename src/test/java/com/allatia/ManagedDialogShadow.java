/*
 * Replaces Activity.showDialog(int, Bundle) under Robolectric. The first call for an id builds the
 * dialog through the activity's two-argument onCreateDialog and caches it. Every call, first or
 * later, then runs onPrepareDialog with that call's Bundle before showing the dialog.
 */
package com.allatia;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Android's managed dialogs: Robolectric's own showDialog(int, Bundle) asks the activity's
 * onCreateDialog(int) and drops the Bundle, where Android asks onCreateDialog(int, Bundle) and
 * onPrepareDialog(int, Dialog, Bundle).
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
    @RealObject Activity activity;
    /**
     * One dialog per id for the life of this shadow. A null from onCreateDialog is never stored,
     * so the next call for that id asks the activity again.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        try {
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                // Looking the method up on Activity.class finds the base declaration, and invoke
                // still dispatches virtually, so the subclass override runs. setAccessible is
                // needed because the method is protected.
                Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
                create.setAccessible(true);
                dialog = (Dialog) create.invoke(activity, id, args);
                // With no dialog, nothing is cached, prepared or shown, and the caller gets false.
                if (dialog == null)
                    return false;
                dialogs.put(id, dialog);
            }
            Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
            prepare.setAccessible(true);
            prepare.invoke(activity, id, dialog, args);
            dialog.show();
            return true;
        } catch (ReflectiveOperationException e) {
            // showDialog declares no checked exceptions, so reflection failures are rethrown
            // unchecked. An exception thrown inside the activity's own callbacks arrives here
            // wrapped in InvocationTargetException, which is itself a
            // ReflectiveOperationException.
            throw new IllegalStateException(e);
        }
    }
}
