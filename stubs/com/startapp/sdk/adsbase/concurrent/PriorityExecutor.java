// Stand-in for StartApp's executor (com.startapp.sdk.adsbase.concurrent.PriorityExecutor): only the constructor TriggeredLinkCreator calls.
package com.startapp.sdk.adsbase.concurrent;

import com.startapp.common.ThreadManager;

public class PriorityExecutor {

    public PriorityExecutor(ThreadManager.Priority priority) {
    }
}
