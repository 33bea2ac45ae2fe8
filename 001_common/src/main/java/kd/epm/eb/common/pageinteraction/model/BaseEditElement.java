/*
 * Describes a single-select basedata F7 field on a page built at run time, keyed everywhere by its
 * sign. addToFront adds the field's layout metadata to the enclosing entry if there is one, else
 * to the area's container. bindCtrlMapping gives the main entity type a matching property when it
 * lacks one, and getControl makes the runtime edit control. Selected values are also kept in the
 * page cache as a serialized string under the sign, which getValue uses to rebuild the
 * DynamicObject.
 */
package kd.epm.eb.common.pageinteraction.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.epm.eb.common.utils.DataEntityUtils;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.StringUtils;

public class BaseEditElement extends Element{
    private static final long serialVersionUID = 1L;

    private String number;
    private String entity;
    private String seq;
    private String displayProp;
    private String emptyText;
    private int fieldStyle;

    public BaseEditElement(String name,String sign, String entity){
        setName(name);
        setSign(sign);
        this.entity = entity;
    }

    public void setDisplayProp(String displayProp){
        this.displayProp = displayProp;
    }

    /**
     * Falls back to the name property when no display property was set or it is empty.
     */
    public String getDisplayProp(){
        if(StringUtils.isEmpty(displayProp)){
            return "name";
        }
        return displayProp;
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

    public String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public int getFieldStyle() {
        return fieldStyle;
    }

    public void setFieldStyle(int fieldStyle) {
        this.fieldStyle = fieldStyle;
    }

    /**
     * Adds the property only when the entity type has no key equal to the sign, so calling this
     * again for the same element does nothing.
     */
    @Override
    public void bindCtrlMapping(IFormView view) {
        MainEntityType mainEntityType = (MainEntityType) view.getModel().getDataEntityType();
        DataEntityPropertyCollection props = mainEntityType.getProperties();
        if(!props.containsKey(this.getSign())) {
            DataEntityUtils.addBasedataF7ToMainEntity(getContainer(view),mainEntityType,this.getSign(), this.getEntity(),view.getModel(),view);
        }
    }

    @Override
    public void addToFront() {
        // Field and layout ids and keys are all the sign, which is how bindCtrlMapping, getControl
        // and the page cache find this field.
        BasedataField basedata = new BasedataField();
        EntryFieldAp f7Field = new EntryFieldAp();

        f7Field.setName(new LocaleString(this.getName()));
        f7Field.setKey(this.getSign());
        f7Field.setLabelDirection("true");//标签布局方案
        f7Field.setId(this.getSign());
        //基础信息
        basedata.setId(this.getSign());
        basedata.setKey(this.getSign());//字段名稱
        basedata.setBaseEntityId(this.getEntity());//设置f7控件关联基础资料
        basedata.setViewDetail(false);
        basedata.setDisplayProp(this.getDisplayProp());
        basedata.setEmptyText(new LocaleString(this.getEmptyText()));
        f7Field.setField(basedata);
        f7Field.setQuickAddNew(isQuickAddNew());
        f7Field.setFieldStyle(getFieldStyle());
        setDefaultStyle((ControlAp) f7Field);
        // Inside an entry the field goes into the entry's items; otherwise the area and its
        // container must be set.
        if(this.getEntry() != null)
            this.getEntry().getEntryAp().getItems().add(f7Field);
        else
            this.getArea().getContainerap().getItems().add(f7Field);
    }

    @Override
    public Control getControl(IFormView view) {
        BasedataEdit bsEdit =new BasedataEdit();
        bsEdit.setKey(this.getSign());
        bsEdit.setModel(view.getModel());
        bsEdit.setView(view);
        bsEdit.setFieldKey(this.getSign());
        // The runtime control always shows name, whatever displayProp holds.
        bsEdit.setDisplayProp("name");
        // The entry key ties the control to the rows of the enclosing entry.
        if(this.getEntry() != null)
            bsEdit.setEntryKey(this.getEntry().getSign());

        return bsEdit;
    }

    @Override
    public Object getValue(IPageCache pagecache) {
        // The cached string is used only when the base value is a DynamicObject and the cache
        // entry is non-empty; the result is then a new object deserialized for the element's
        // entity, not the base value.
        Object value = super.getValue(pagecache);
        String serialized = pagecache.get(this.getSign());
        if(value  instanceof  DynamicObject && StringUtils.isNotEmpty(serialized)){
            return ObjectSerialUtil.deSerializedToDynaObj(getEntity(),serialized);
        }
        return value;
    }

    @Override
    public void setValue(IPageCache pagecache, Object value) {
        super.setValue(pagecache, value);

        // Only DynamicObject values are written to the cache; null or other values leave any
        // earlier cache entry in place.
        if(value  instanceof  DynamicObject) {
            pagecache.put(this.getSign(), ObjectSerialUtil.toSerializedToDynaObj((DynamicObject) value));
        }
    }
}
