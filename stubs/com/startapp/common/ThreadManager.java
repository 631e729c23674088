// Stand-in for StartApp's thread manager (com.startapp.common.ThreadManager): only the priorities its callers name.
package com.startapp.common;

public class ThreadManager {

    public enum Priority { DEFAULT }
}
