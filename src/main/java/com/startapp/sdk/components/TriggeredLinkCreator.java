/*
 * Builds a TriggeredLinksManager from the stored context, a private shared-preferences file, a
 * default-priority executor and the locator's info provider.
 */
package com.startapp.sdk.components;

import android.content.Context;

import com.startapp.common.ThreadManager;
import com.startapp.sdk.adsbase.concurrent.PriorityExecutor;
import com.startapp.sdk.triggeredlinks.TriggeredLinksManager;

/**
 * Creates the triggered links manager for the given context.
 */
final class TriggeredLinkCreator extends ComponentFactory {

    private ComponentLocator outer;

    /**
     * The context stored here is read by create(), so a null context fails there with a
     * NullPointerException.
     */
    TriggeredLinkCreator(ComponentLocator outer, Context context) {
        this.outer = outer;
        this.context = context;
    }

    @Override
    protected final Object create() {
        // Each call makes a new manager with its own executor and hands this factory to the
        // callback.
        return new TriggeredLinksManager(context, context.getSharedPreferences("StartApp-fba1a5307d96ef31", Context.MODE_PRIVATE),
                new PriorityExecutor(ThreadManager.Priority.DEFAULT),
                ComponentLocator.getInstance(context).getInfoProvider(), new TriggeredLinkCallback(this));
    }

    private Context context;
}
