package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** Stand-in for the host platform's close callback: the plugin to call back and the action id it is called with. */
public class CloseCallBack {
    private final IFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }
}
