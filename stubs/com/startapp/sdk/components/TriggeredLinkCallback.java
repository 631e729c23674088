// Stand-in for StartApp's triggered-link callback (com.startapp.sdk.components.TriggeredLinkCallback): only the constructor TriggeredLinkCreator calls.
package com.startapp.sdk.components;

public class TriggeredLinkCallback {

    TriggeredLinkCallback(ComponentFactory factory) {
    }
}
