package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Stand-in for the host platform's form view, made by the runner (or a test) for a form to open: it holds
 * the show parameter, the data model, a page cache, the controls by key and the plugins, and records the
 * tip notifications shown, so that the caller can read them. A form shown from it gets its page id as
 * parent page id (no dialog opens here). No other view is open here, so none is found by page id.
 */
public class StandInFormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final IPageCache pageCache = new StandInPageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final FormViewPluginProxy pluginProxy = new FormViewPluginProxy();
    private final List<String> tipNotifications = new ArrayList<>();

    public StandInFormView(FormShowParameter formShowParameter, IDataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
    }

    /** Adds a control to the view and binds it to this view and its model. */
    public void addControl(Control control) {
        control.setView(this);
        control.setModel(model);
        controls.put(control.getKey(), control);
    }

    /** Attaches a plugin to the view: the plugin gets this view, and the view's plugin proxy fires its events. */
    public void addPlugin(IFormPlugin plugin) {
        plugin.setView(this);
        pluginProxy.registerPlugin(plugin);
    }

    /** The tip notifications shown on this view, in order. */
    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getParentPageId() == null) {
            parameter.setParentPageId(formShowParameter.getPageId());
        }
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass == FormViewPluginProxy.class ? (T) pluginProxy : null;
    }

    @Override
    public IFormView getParentView() {
        return getViewNoPlugin(formShowParameter.getParentPageId());
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return null;
    }
}
