// Stand-in for StartApp's component factory (com.startapp.sdk.components.ComponentFactory).
package com.startapp.sdk.components;

abstract class ComponentFactory {

    protected abstract Object create();
}
