/*
 * Describes a multi-select basedata F7 field on a page built at run time, keyed by its sign.
 * addToFront builds the layout metadata with multi-select and the fuzzy-query flag, placing it in
 * the entry or else the area container. bindCtrlMapping adds a multi-basedata property when the
 * entity type lacks the sign. setValue caches the selected collection as one serialized string,
 * and getValue turns that string back into a list of DynamicObjects.
 */
package kd.epm.eb.common.pageinteraction.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.epm.eb.common.utils.DataEntityUtils;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.StringUtils;

public class MultiBaseEditElement extends Element  {
    private static final long serialVersionUID = 1L;

    private String number;
    private String entity;
    private String seq;
    /**
     * Passed to the field's fuzzy-query setting in addToFront; boxed and true by default.
     */
    private Boolean openFuzzyQueryBoolean = true;


    public MultiBaseEditElement(String name,String sign, String entity){
        setName(name);
        setSign(sign);
        this.entity = entity;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public Boolean getOpenFuzzyQueryBoolean() {
        return openFuzzyQueryBoolean;
    }

    public void setOpenFuzzyQueryBoolean(Boolean openFuzzyQueryBoolean) {
        this.openFuzzyQueryBoolean = openFuzzyQueryBoolean;
    }

    @Override
    public void bindCtrlMapping(IFormView view) {
        MainEntityType mainEntityType = (MainEntityType) view.getModel().getDataEntityType();
        DataEntityPropertyCollection props = mainEntityType.getProperties();
        if(!props.containsKey(this.getSign())) {
            DataEntityUtils.addMultiBasedataF7ToMainEntity(getContainer(view),mainEntityType,this.getSign(), this.getEntity(),view.getModel(),view);
        }
    }



    @Override
    public void addToFront() {
        MulBasedataField basedata = new MulBasedataField();
        EntryFieldAp f7Field = new EntryFieldAp();

        f7Field.setName(new LocaleString(this.getName()));
        f7Field.setKey(this.getSign());
        f7Field.setId(this.getSign());
        f7Field.setLabelDirection("true");//标签布局方案
        // Multi-select is turned on both for the layout field here and for the runtime control in
        // getControl.
        f7Field.setF7MultipleSelect(true);

        //基础信息
        basedata.setBaseEntityId(this.getEntity());//设置f7控件关联基础资料
        basedata.setId(this.getSign());
        basedata.setKey(this.getSign());//字段名稱
        basedata.setOpenFuzzyQuery(this.openFuzzyQueryBoolean);
        f7Field.setField(basedata);
        f7Field.setQuickAddNew(isQuickAddNew());
        setDefaultStyle((ControlAp) f7Field);
        if(this.getEntry() != null)
            this.getEntry().getEntryAp().getItems().add(f7Field);
        else
            this.getArea().getContainerap().getItems().add(f7Field);
    }

    @Override
    public Control getControl(IFormView view) {
        MulBasedataEdit bsEdit =new MulBasedataEdit();
        bsEdit.setKey(this.getSign());
        bsEdit.setModel(view.getModel());
        bsEdit.setView(view);
        // Batch fill and multi-select are always on; drag and drop come from the element's own
        // flags.
        bsEdit.setF7BatchFill(true);
        bsEdit.setF7MultipleSelect(true);
        bsEdit.setFieldKey(this.getSign());
        bsEdit.setDraggable(isDragable());
        bsEdit.setDroppable(isDropable());
        bsEdit.setDisplayProp("name");
        if(this.getEntry() != null)
            bsEdit.setEntryKey(this.getEntry().getSign());

        return bsEdit;
    }

    @Override
    public Object getValue(IPageCache pagecache) {
        Object value = super.getValue(pagecache);
        String serialized = pagecache.get(this.getSign());
        // With a collection as base value and a non-empty cache entry, the string is read as a
        // list of per-object strings and each is rebuilt for the element's entity; the caller then
        // gets a plain List, not a DynamicObjectCollection, and otherwise the base value.
        if(value  instanceof DynamicObjectCollection){
            List<DynamicObject> result = new ArrayList<>();
            if(StringUtils.isNotEmpty(serialized)) {
                List<String> serializedList = (List<String>) ObjectSerialUtil.deSerializedBytes(serialized);
                for (String item : serializedList) {
                    result.add(ObjectSerialUtil.deSerializedToDynaObj(getEntity(),item));
                }
                return result;
            }
        }
        return value;
    }



    @Override
    public void setValue(IPageCache pagecache, Object value) {
        super.setValue(pagecache, value);

        // Serializes the whole collection into one cache string that getValue later splits into a
        // list; values that are not collections leave the cache untouched.
        if(value  instanceof  DynamicObjectCollection) {
            pagecache.put(this.getSign(), ObjectSerialUtil.toSerializedToDynaObj((DynamicObjectCollection)value));
        }
    }
}
