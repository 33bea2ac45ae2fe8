/*
 * Builds form fields at runtime: single and multiple base-data pickers, combo boxes and standalone
 * F7 controls. Each one pairs a property added to a MainEntityType with a control added to a
 * Container. When the container is an EntryGrid, the properties go onto the row type of the entry
 * property whose key equals the grid key. Reflection helpers reach platform internals:
 * getClassField finds a field up the superclass chain, removeMaimEntityInvalidataPropItem uses it
 * to drop a property from the "_properties" collection, and makeUnmodifiable calls
 * setUnmodifiable(false).
 */
package kd.epm.eb.common.ebcommon.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.ReflectionUtils;
import kd.epm.eb.common.ebcommon.common.enums.ApplicationTypeEnum;

public class DataEntityUtils {

    /**
     * 是否存在固有属性
     *
     * @param entity 实体
     * @param properityNum 属性编码
     */
    public static boolean checkExistInherentAttribute(String entity,String properityNum){
        // Looks up the entity type in the metadata cache and reports whether its property
        // collection holds an entry under the given key.
        DataEntityPropertyCollection dy= EntityMetadataCache.getDataEntityType(entity).getProperties();
        return (dy.get(properityNum) != null);
    }

    /**
     * Finds "_properties" on the type's class or an ancestor, opens it and removes the property
     * from that collection. It returns with no change when no such field exists, and access errors
     * are swallowed, so the caller gets no failure signal.
     */
    public static void removeMaimEntityInvalidataPropItem(DynamicObjectType type, DynamicProperty prop) {
        Field field = getClassField(type.getClass(), "_properties");
        if (field == null) {
            return;
        }
        ReflectionUtils.makeAccessible(field);
        try {
            DynamicPropertyCollection properties =(DynamicPropertyCollection) field.get(type);
            properties.remove(prop);
        } catch (IllegalArgumentException | IllegalAccessException e) {
        }
    }

    /**
     * Checks only the fields declared on clazz itself, then recurses into the superclass up to
     * Object, so a private field of a parent class is still found; returns null if no class
     * declares the name.
     */
    public static Field getClassField(Class<?> clazz, String fieldName) {
        Field field = null;
        Field[] fields = clazz.getDeclaredFields();
        for (Field f : fields) {
            if (fieldName.equals(f.getName())) {
                field = f;
                break;
            }
        }
        if (field == null && clazz != Object.class) {
            field = getClassField(clazz.getSuperclass(), fieldName);
        }
        return field;
    }

    public static void addBasedataF7ToMainEntity(Container targContainer, MainEntityType targetEntity, String f7key, String basedataEntity, IDataModel model, IFormView view) {
        BasedataProp basedataProp = new BasedataProp();
        basedataProp.setName(f7key);
        basedataProp.setBaseEntityId(basedataEntity);
        basedataProp.setDisplayProp("name");
        basedataProp.setNumberProp("number");
        // The id property is named after the picker key, e.g. key "dept" gives "dept_id", and is
        // linked back as the ref id of the base-data property.
        LongProp idprop = new LongProp();
        idprop.setName(f7key + "_id");
        // The id property is marked dbIgnore only for forms opened under the BGMD application.
        if (ApplicationTypeEnum.BGMD.getAppnum().equals(view.getFormShowParameter().getAppId())) {
            idprop.setDbIgnore(true);//预算模型定制
        }
        basedataProp.setRefIdProp(idprop);
        basedataProp.setRefIdPropName(idprop.getName());
        // Order: the property is added, given the referenced entity type as its complex type,
        // removed from the internal "_properties" collection, and then added again together with
        // the id property, either to the entry row type or to the entity.
        targetEntity.addProperty(basedataProp);
        basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(basedataEntity));
        removeMaimEntityInvalidataPropItem(targetEntity, basedataProp);
        // The grid's own key must name an EntryProp on the target entity, because the lookup
        // result is cast to EntryProp without a check.
        if (targContainer instanceof EntryGrid) {
           ((EntryProp)targetEntity.getProperties().get(targContainer.getKey()))._collectionItemPropertyType.addProperty(basedataProp);
           ((EntryProp)targetEntity.getProperties().get(targContainer.getKey()))._collectionItemPropertyType.addProperty(idprop);
        } else {
            targetEntity.addProperty(basedataProp);
            targetEntity.addProperty(idprop);
        }
        BasedataEdit bsEdit = new BasedataEdit();
        bsEdit.setKey(f7key);
        bsEdit.setFieldKey(f7key);
        bsEdit.setModel(model);
        bsEdit.setView(view);
        bsEdit.setDisplayProp("name");
        targContainer.getItems().add(bsEdit);
    }

    /**
     * The combo property is always added to the entity, and also to the entry row type when the
     * container is an EntryGrid. The ComboField is registered in the given EntityMetadata before
     * its FieldAp builds the runtime control placed in the container.
     */
    public static void addComboToMainEntity(Container targContainer, MainEntityType targetEntity, String comboKey, List<ValueMapItem> valueMapItemList, EntityMetadata entityMetadata,IDataModel model, IFormView view) {
        //添加列表combo
        ComboProp comboProp = new ComboProp();
        comboProp.setName(comboKey);
        comboProp.setComboItems(valueMapItemList);
        targetEntity.addProperty(comboProp);
        if (targContainer instanceof EntryGrid) {
            ((EntryProp)targetEntity.getProperties().get(targContainer.getKey()))._collectionItemPropertyType.addProperty(comboProp);
        }

        FieldAp fieldAp = new FieldAp();
        fieldAp.setName(new LocaleString(comboKey));
        fieldAp.setKey(comboKey);
        //添加combo
        ComboField comboField = new ComboField();
        comboField.setKey(comboKey);
        comboField.setEntityMetadata(entityMetadata);
        entityMetadata.getItems().add(comboField);
        fieldAp.setField(comboField);
        Control control = fieldAp.createRuntimeControl();
        control.setModel(model);
        control.setView(view);
        targContainer.getItems().add(control);
    }

    public static void addMultiBasedataF7ToMainEntity(Container targContainer, MainEntityType targetEntity, String f7key, String basedataEntity, IDataModel model, IFormView view) {

        DynamicObjectType originalType = EntityMetadataCache.getDataEntityType(basedataEntity);

        // 选择器的动态引用类型
        DynamicObjectType multiSelcType = new DynamicObjectType(f7key);
        multiSelcType.setAlias(originalType.getAlias());
        multiSelcType.setDbIgnore(StringUtils.isBlank(originalType.getAlias()));
        multiSelcType.setDBRouteKey(StringUtils.isNotBlank(originalType.getAlias()) ? originalType.getDBRouteKey() : "");
        multiSelcType.setExtendName(basedataEntity);
        // Adds the pkid primary key and the fbasedataid reference pair to each selected row.
        registerProperties(multiSelcType, basedataEntity);

        MulBasedataProp basedataProp = new MulBasedataProp(f7key, multiSelcType);
        basedataProp.setName(f7key);
        basedataProp.setBaseEntityId(basedataEntity);
        basedataProp.setDisplayProp("name");

        // 通过反射解除实体类型及其父类型的不可修改状态，以便添加属性
        makeUnmodifiable(targetEntity);
        if (targetEntity.getParent() != null) {
            makeUnmodifiable(targetEntity.getParent());
        }
        targetEntity.addProperty(basedataProp);
        removeMaimEntityInvalidataPropItem(targetEntity, basedataProp);
        if (targContainer instanceof EntryGrid) {
            ((EntryProp)targetEntity.getProperties().get(targContainer.getKey()))._collectionItemPropertyType.addProperty(basedataProp);
        } else {
            targetEntity.addProperty(basedataProp);
        }

        MulBasedataEdit bsEdit = new MulBasedataEdit();
        bsEdit.setKey(f7key);
        bsEdit.setFieldKey(f7key);
        bsEdit.setDisplayProp("name");
        bsEdit.setModel(model);
        bsEdit.setView(view);
        targContainer.getItems().add(bsEdit);
    }

    /**
     * Looks up the declared setUnmodifiable(boolean) on DynamicObjectType and invokes it with
     * false on dt. Any exception, including a missing method, is swallowed.
     */
    private static void makeUnmodifiable(IDataEntityType dt) {
        try {
            Method setUnmodifiable = DynamicObjectType.class.getDeclaredMethod("setUnmodifiable", boolean.class);
            ReflectionUtils.makeAccessible(setUnmodifiable);
            setUnmodifiable.invoke(dt, Boolean.FALSE);
        } catch (Exception e) {

        }
    }


    /**
     * The primary key is a long "pkid" in column "Fpkid". The base-data property "fbasedataid" is
     * dbIgnore, while its id property "fbasedataid_id" maps to column "FBasedataId". The base-data
     * property gets the referenced entity type as its complex type.
     */
    public static void registerProperties(DynamicObjectType type, String basedataEntity) {
        String pkName = "pkid";
        DynamicSimpleProperty pkProp = new LongProp();
        pkProp.setName(pkName);
        pkProp.setPrimaryKey(true);
        pkProp.setAlias("F" + pkName);
        type.registerSimpleProperty(pkProp);

        BasedataProp baseProp = new BasedataProp();
        baseProp.setBaseEntityId(basedataEntity);
        baseProp.setAlias("FBasedataId");
        baseProp.setName("fbasedataid");
        baseProp.setDbIgnore(true);
        baseProp.setComplexType(EntityMetadataCache.getDataEntityType(basedataEntity));
        baseProp.setDisplayProp("name,number");

        LongProp idprop = new LongProp();
        idprop.setName("fbasedataid_id");
        idprop.setAlias("FBasedataId");

        baseProp.setRefIdProp(idprop);
        baseProp.setRefIdPropName(idprop.getName());

        type.addProperty(baseProp);
        type.addProperty(idprop);
    }

    /**
     * Returns false only for the process and currency member tree entities; any other value,
     * including null, gives true.
     */
    public static boolean isIncludeShareField(String dimEntityNum) {
        // 流程和币别维度不包含共享属性
        return !"epm_processmembertree".equals(dimEntityNum) && !"epm_currencymembertree".equals(dimEntityNum);
    }

    /**
     * Callback that lets a caller adjust a newly built component before it is returned.
     */
    public interface IComponentMoreSetting<T> {
        void setting(T component);
    }

    /**
     * 创建一个F7控件
     *
     * @param ctrlKey 控件的key
     * @param model 模型
     * @param view 视图
     * @param qfilter 参数
     * @param f7 动态设置
     */
    public static BasedataEdit createF7Component(String ctrlKey, IDataModel model, IFormView view, QFilter qfilter,
                                                 IComponentMoreSetting<BasedataEdit> f7) {
        // A null qfilter leaves the control without a filter from this method, and a null f7 skips
        // customization. f7 runs last, so it can change anything set here.
        BasedataEdit bsEdit = new BasedataEdit();
        bsEdit.setKey(ctrlKey);
        bsEdit.setModel(model);
        bsEdit.setView(view);
        bsEdit.setFieldKey(ctrlKey);
        bsEdit.setDisplayProp("name");
        if (qfilter != null) {
            bsEdit.setQFilter(qfilter);
        }
        // 根据情况再进行动态的设置
        if (f7 != null) {
            f7.setting(bsEdit);
        }
        return bsEdit;
    }
}
