package com.jalnoren.bbmodule.plugin.camera;

import com.jalnoren.plugins.Plugin;

/** Test stand-in for the camera plugin: when it is loaded, ad banners get windows of their own. */
public class PluginCamera extends Plugin {
}
