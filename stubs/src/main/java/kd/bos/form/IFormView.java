package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/** Stand-in for the host platform's form view: its show parameter, data model, page cache, controls, and the forms and tips it shows. */
public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    <T> T getService(Class<T> serviceClass);

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);
}
