// Stand-in for com.google.firebase.components.ComponentRegistrar (Firebase is not to be had here):
// what a library contributes to the component container, as a list of its components.
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List getComponents();
}
