/*
 * Adds fields to an already built form at run time. Each add method creates a property on the main
 * entity type, or on an entry grid's row type, then creates a matching editor control bound to the
 * given model and view and appends it to the container. Reflection reaches members the types do
 * not expose: getClassField finds the private _properties collection so a property can be taken
 * out again, and makeUnmodifiable calls the non-public setUnmodifiable(false). The multi-select
 * path builds its own row type through registerProperties before creating the property.
 */
package kd.epm.eb.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.util.ReflectionUtils;

public class DataEntityUtils {
    /**
     * 通过反射从类型的属性集合(_properties)中移除指定属性
     */
    public static void removeMaimEntityInvalidataPropItem(DynamicObjectType type, DynamicProperty prop) {
        // The field is searched up the class chain because _properties may be declared on a
        // superclass of the runtime type; if no class declares it, the type is left unchanged.
        Field field = getClassField(type.getClass(), "_properties");
        if (field == null){
            return;
        }
        ReflectionUtils.makeAccessible(field);
        DynamicPropertyCollection properties;
        try {
            properties = (DynamicPropertyCollection)field.get(type);
            properties.remove(prop);
        }
        catch (IllegalArgumentException | IllegalAccessException e) {

        }
    }

    /**
     * 获取类的属性，递归
     */
    private static Field getClassField(Class<?> clazz, String fieldName) {
        // Only fields declared on each class are checked, so the search climbs one superclass per
        // recursion and stops at Object, returning null when no class in the chain has the name.
        Field field = null;
        Field[] fields = clazz.getDeclaredFields();
        for (Field f : fields) {
            if (fieldName.equals(f.getName())) {
                field = f;
            }
        }
        if (field == null && clazz != Object.class) {
            field = getClassField(clazz.getSuperclass(), fieldName);
        }
        return field;
    }

    /**
     * 往主实体添加F7
     * <p>
     * 添加一个F7基础资料字段
     * </p>
     * 
     * @param targContainer 字段添加到哪个容器
     * @param targetEntity 字段属性添加到哪个类
     * @param f7key 属性名称
     * @param basedataEntity F7对应的基础资料实体
     * @param model 前端模型
     * @param view 前端视图
     */
    public static void addBasedataF7ToMainEntity(Container targContainer, MainEntityType targetEntity, String f7key,
        String basedataEntity, IDataModel model, IFormView view) {

        // The base data property holds the referenced object, while the companion LongProp named
        // f7key_id holds its id; setDbIgnore on the id property keeps it out of database mapping.
        BasedataProp basedataProp = new BasedataProp();
        basedataProp.setName(f7key);
        // 基础资料对应实体
        basedataProp.setBaseEntityId(basedataEntity);
        basedataProp.setDisplayProp("name");
        basedataProp.setNumberProp("number");
        LongProp idprop = new LongProp();
        idprop.setName(f7key + "_id");
        idprop.setDbIgnore(true);
        basedataProp.setRefIdProp(idprop);
        basedataProp.setRefIdPropName(idprop.getName());
        targetEntity.addProperty(basedataProp);
        // The complex type is taken from the metadata cache for basedataEntity, so loading the
        // referenced object's fields follows that entity's cached definition.
        basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(basedataEntity));
        // The property is added to the main type and then removed again from its _properties
        // collection, so afterwards it sits on the main type only when the else branch re-adds it
        // below.
        removeMaimEntityInvalidataPropItem(targetEntity, basedataProp);
        // For an entry grid the target entity must already hold an EntryProp under the grid's key;
        // both properties then go onto that entry's row type instead of the main type.
        if (targContainer instanceof EntryGrid) {
            ((EntryProp)targetEntity.getProperties().get(targContainer.getKey()))._collectionItemPropertyType
                .addProperty(basedataProp);
            ((EntryProp)targetEntity.getProperties().get(targContainer.getKey()))._collectionItemPropertyType
                .addProperty(idprop);
        }
        else {
            targetEntity.addProperty(basedataProp);
            targetEntity.addProperty(idprop);
        }

        // The control key and field key both equal f7key, which ties the editor to the property of
        // the same name created above.
        BasedataEdit bsEdit = new BasedataEdit();
        bsEdit.setKey(f7key);
        bsEdit.setFieldKey(f7key);
        bsEdit.setModel(model);
        bsEdit.setView(view);
        bsEdit.setDisplayProp("name");

        targContainer.getItems().add(bsEdit);

    }

    /**
     * 添加多选F7基础资料
     * <p>
     * 往指定容器添加一个多选F7字段
     * </p>
     * 
     * @param targContainer
     * @param targetEntity
     * @param f7key
     * @param basedataEntity
     * @param model
     * @param view
     */
    public static void addMultiBasedataF7ToMainEntity(Container targContainer, MainEntityType targetEntity,
        String f7key, String basedataEntity, IDataModel model, IFormView view) {
        // The referenced entity's cached type supplies alias and route key, while a new type named
        // f7key becomes the row type of the multi-select collection.
        DynamicObjectType originalType = EntityMetadataCache.getDataEntityType(basedataEntity);
        DynamicObjectType multiSelcType = new DynamicObjectType(f7key);

        // 拷贝元类型属性
        multiSelcType.setAlias(originalType.getAlias());
        // With a blank alias the row type is marked DB-ignored and gets an empty route key; with
        // an alias it keeps the source route key.
        multiSelcType.setDbIgnore(kd.bos.dataentity.utils.StringUtils.isBlank(originalType.getAlias()));
        multiSelcType
            .setDBRouteKey(kd.bos.dataentity.utils.StringUtils.isNotBlank(originalType.getAlias())
                ? originalType.getDBRouteKey()
                : "");
        multiSelcType.setExtendName(basedataEntity);
        registerProperties(multiSelcType, basedataEntity);

        MulBasedataProp basedataProp = new MulBasedataProp(f7key, multiSelcType);
        basedataProp.setName(f7key);
        basedataProp.setBaseEntityId(basedataEntity);
        basedataProp.setDisplayProp("name");
        // Both the target type and its parent are unlocked before addProperty runs, so the order
        // of these calls matters.
        makeUnmodifiable(targetEntity);
        if (targetEntity.getParent() != null) {
            makeUnmodifiable(targetEntity.getParent());
        }
        targetEntity.addProperty(basedataProp);
        removeMaimEntityInvalidataPropItem(targetEntity, basedataProp);
        // Unlike the single-select path, no separate id property is added here; the id lives
        // inside the row type built by registerProperties.
        if (targContainer instanceof EntryGrid) {
            ((EntryProp)targetEntity.getProperties().get(targContainer.getKey()))._collectionItemPropertyType
                .addProperty(basedataProp);
        }
        else {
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

    // 添加多选F7的属性
    public static void registerProperties(DynamicObjectType type, String basedataEntity) {
        // Each row gets a Long primary key pkid stored under alias Fpkid.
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
        // The base data property and its id property share the alias FBasedataId; because this one
        // is DB-ignored, only fbasedataid_id maps to that column.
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
     * 通过反射调用setUnmodifiable(false)，取消类型的只读状态，以便继续添加属性
     * 
     * @param dt
     */
    public static void makeUnmodifiable(IDataEntityType dt) {
        try {
            // The method is looked up on DynamicObjectType itself, so it must be declared there,
            // and invoke needs dt to be an instance of that class.
            Method setUnmodifiable = DynamicObjectType.class.getDeclaredMethod("setUnmodifiable", boolean.class);
            ReflectionUtils.makeAccessible(setUnmodifiable);
            setUnmodifiable.invoke(dt, false);
        }
        catch (Exception ignore) {
        }
    }
   
    
    /**
     * Adds a plain text field; the property is created on the main type and, for an entry grid,
     * also on the row type of the EntryProp keyed by the grid's key.
     */
    public static void addTextFieldToMainEntity(Container targContainer, MainEntityType targetEntity,EntityMetadata entityMeta,String fieldKey,  IDataModel model, IFormView view){
        TextProp fieldprop = new TextProp();
        fieldprop.setName(fieldKey);
        targetEntity.addProperty(fieldprop);
        if(targContainer instanceof EntryGrid){
            ((EntryProp)targetEntity.getProperties().get(targContainer.getKey()))._collectionItemPropertyType.addProperty(fieldprop);
        }
        
        
        // A design-time FieldAp wraps a TextField registered in entityMeta's items, and
        // buildRuntimeControl turns it into the control that is bound and appended below.
        FieldAp field = new FieldAp();
        field.setName(new LocaleString(fieldKey));
        field.setKey(fieldKey);
        TextField textFiled = new TextField();
        textFiled.setKey(fieldKey);
        textFiled.setEntityMetadata(entityMeta);
        entityMeta.getItems().add(textFiled);
        field.setField(textFiled);
        Control control = field.buildRuntimeControl();
        control.setModel(model);
        control.setView(view);
        
        targContainer.getItems().add(control);
    } 
}
