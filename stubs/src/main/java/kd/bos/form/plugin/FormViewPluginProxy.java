package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * Stand-in for the host platform's plugin proxy of a form view: it holds the view's plugins in the order
 * they were attached and fires each form event on all of them, as the host does while a form is opened,
 * edited and saved.
 */
public class FormViewPluginProxy {
    private final List<IFormPlugin> plugIns = new ArrayList<>();

    public void registerPlugin(IFormPlugin plugin) {
        plugIns.add(plugin);
    }

    public List<IFormPlugin> getPlugIns() {
        return plugIns;
    }

    public void fireInitialize() {
        plugIns.forEach(IFormPlugin::initialize);
    }

    public void fireRegisterListener(EventObject e) {
        plugIns.forEach(p -> p.registerListener(e));
    }

    public void fireBeforeBindData(EventObject e) {
        plugIns.forEach(p -> p.beforeBindData(e));
    }

    public void fireAfterBindData(EventObject e) {
        plugIns.forEach(p -> p.afterBindData(e));
    }

    public void firePropertyChanged(PropertyChangedArgs e) {
        plugIns.forEach(p -> p.propertyChanged(e));
    }

    public void fireBeforeDoOperation(BeforeDoOperationEventArgs e) {
        plugIns.forEach(p -> p.beforeDoOperation(e));
    }

    public void fireAfterDoOperation(AfterDoOperationEventArgs e) {
        plugIns.forEach(p -> p.afterDoOperation(e));
    }
}
