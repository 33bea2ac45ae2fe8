/*
 * Builds form-layout controls (entry field appearances, entry grids and flex panels) and matching
 * dynamic data-entity properties at runtime, so a form can show columns that its saved metadata
 * does not hold. Each appearance builder pairs an EntryFieldAp with a field object chosen by
 * FieldTypeEnum or by field key. A propMap carrying "lock" decides whether the appearance is
 * locked in the new and view states. Each property builder marks its property db-ignored, so
 * values live only in memory. addMultiBaseDataF7ToMainEntity registers a multi-select basedata
 * property on a main entity type, and also on an entry's row type when the container is an
 * EntryGrid.
 */
package kd.epm.eb.common.applyTemplate.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.epm.eb.common.applyTemplate.constants.BussPlanEntryPresetFieldsEnum;
import kd.epm.eb.common.applytemplatecolumn.FieldTypeEnum;
import kd.epm.eb.common.utils.DataEntityUtils;
import kd.epm.eb.common.utils.StringUtils;

/**
 * Static-only helper; the private constructor stops instances from being created.
 */
public class CustomControlHelper {
    private CustomControlHelper() {
    }

    /**
     * 【描述】按字段类型创建动态的分录字段控件
     */
    public static EntryFieldAp createEntryFieldAp(String fieldKey, String fieldName, FieldTypeEnum fieldTypeEnum) {
        // The map carries only the "lock" key, and createDynamicEntryFieldAp reads nothing else
        // from it.
        Map<String, String> propMap = new HashMap<>(16);
        //锁定不可编辑
        propMap.put("lock", "new,view");
        //创建动态的分录字段展示控件
        EntryFieldAp entryFieldAp = createDynamicEntryFieldAp(fieldKey, fieldName, propMap);

        //创建动态的字段控件
        switch (fieldTypeEnum) {
            // Text columns keep the "new,view" lock, so they stay read-only in both states.
            case TextField://文本控件
                TextField textField = createDynamicTextField(fieldKey, fieldName);
                entryFieldAp.setField(textField);
                break;
            case Boolean://是否控件
                //去除锁定控件
                propMap.remove("lock");
                // The first appearance already had the lock applied, so it is rebuilt from the map
                // with "lock" removed to get an editable one.
                entryFieldAp = createDynamicEntryFieldAp(fieldKey, fieldName, propMap);
                //控件左右布局
                entryFieldAp.setLabelDirection("true");
                CheckBoxField dynamicCheckBoxField = createDynamicCheckBoxField(fieldKey, fieldName);
                entryFieldAp.setField(dynamicCheckBoxField);
                break;
            case BaseDataField://基础资料 F7 控件
                //去除锁定控件
                propMap.remove("lock");

                // Rebuilt without the lock for the same reason as the Boolean case, so the user
                // can pick values in the F7 selector.
                entryFieldAp = createDynamicEntryFieldAp(fieldKey, fieldName, propMap);
                //列表不允许新增
                entryFieldAp.setQuickAddNew(false);
                BasedataField basedataField = createDynamicBasedataField(fieldKey, fieldName);
                // Basedata fields made here are mandatory, and the link to open the selected
                // record's detail is turned off.
                basedataField.setViewDetail(false);
                entryFieldAp.setField(basedataField);
                break;
            case MulBaseDataField://多选基础资料 F7 控件
                //去除锁定控件
                propMap.remove("lock");

                entryFieldAp = createDynamicEntryFieldAp(fieldKey, fieldName, propMap);
                //列表不允许新增
                entryFieldAp.setQuickAddNew(false);
                // Unlike the single-select case, setViewDetail is not called on the multi-select
                // field.
                MulBasedataField mulBasedataField = createDynamicMulBasedataField(fieldKey, fieldName);
                entryFieldAp.setField(mulBasedataField);
                break;
            // Any other type returns the locked appearance with no field attached.
            default:
                break;
        }
        return entryFieldAp;
    }

    /**
     * 【描述】手工配置下拉框控件
     */
    public static EntryFieldAp createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp(String fieldKey, String fieldName, FieldTypeEnum fieldTypeEnum, List<ComboItem> comboItems) {
        Map<String, String> propMap = new HashMap<>(16);
        //锁定不可编辑
        propMap.put("lock", "new,view");
        //创建动态的分录字段展示控件
        EntryFieldAp entryFieldAp = createDynamicEntryFieldAp(fieldKey, fieldName, propMap);
        //创建动态的字段控件
        switch (fieldTypeEnum) {
            //下拉框和多选下拉框都按TextField处理
            case TextField:
                // Only the MAINBUDGETINFO and BUSINESSPLANSHEET keys get a combo; any other key
                // under TextField returns a locked appearance with no field, and other field types
                // behave the same way.
                if (BussPlanEntryPresetFieldsEnum.MAINBUDGETINFO.getColKey().equals(fieldKey)) {
                    ComboField comboField = createDynamicComboField(fieldKey, fieldName);
                    comboField.setMustInput(true);
                    // The caller's list becomes the combo's options as given; this method adds no
                    // items of its own.
                    comboField.setItems(comboItems);
                    entryFieldAp.setField(comboField);
                    //允许编辑，不可锁定
                    entryFieldAp.setLock("");
                    // Update events fire so that a change of selection reaches the form's change
                    // handlers.
                    entryFieldAp.setFireUpdEvt(true);
                } else if (BussPlanEntryPresetFieldsEnum.BUSINESSPLANSHEET.getColKey().equals(fieldKey)) {

                    //去除锁定控件
                    propMap.remove("lock");
                    // BUSINESSPLANSHEET uses a multi-select combo that is not marked mandatory,
                    // unlike the single combo above.
                    MulComboField mulComboField = createDynamicMulComboField(fieldKey, fieldName);
                    mulComboField.setItems(comboItems);
                    entryFieldAp.setField(mulComboField);
                    //允许编辑，不可锁定
                    entryFieldAp.setLock("");
                    entryFieldAp.setFireUpdEvt(true);
                }
                break;
            default:
                break;
        }
        return entryFieldAp;
    }

    /**
     * Key and id both take fieldKey; items and the mandatory flag are left for the caller to set.
     */
    private static ComboField createDynamicComboField(String fieldKey, String fieldName) {
        ComboField comboField = new ComboField();
        comboField.setKey(fieldKey);
        comboField.setId(fieldKey);
        comboField.setName(new LocaleString(fieldName));
        return comboField;
    }

    private static MulComboField createDynamicMulComboField(String fieldKey, String fieldName) {
        MulComboField mulComboField = new MulComboField();
        mulComboField.setKey(fieldKey);
        mulComboField.setId(fieldKey);
        mulComboField.setName(new LocaleString(fieldName));
        return mulComboField;
    }

    //region 【字段】多选基础资料
    public static MulBasedataField createDynamicMulBasedataField(String fieldKey, String fieldName) {
        // The key also becomes the id, so the appearance built by createDynamicEntryFieldAp with
        // the same key refers to this field.
        MulBasedataField field = new MulBasedataField();
        //设置不为空
        field.setMustInput(true);
        field.setKey(fieldKey);
        field.setId(fieldKey);
        //设置基础资料编辑样式
        field.setBasedataEditStyle(1);
        //设置名称
        field.setName(new LocaleString(fieldName));
        return field;
    }
    //endregion

    //region 【字段】单选基础资料
    public static BasedataField createDynamicBasedataField(String fieldKey, String fieldName) {
        BasedataField field = new BasedataField();
        //设置不为空
        field.setMustInput(true);
        field.setKey(fieldKey);
        field.setId(fieldKey);
        //设置名称
        field.setName(new LocaleString(fieldName));
        return field;
    }
    //endregion

    //region 【字段】是否控件
    public static CheckBoxField createDynamicCheckBoxField(String fieldKey, String fieldName) {
        // Only the key is set, not the id, unlike the other field builders here.
        CheckBoxField checkBoxField = new CheckBoxField();
        checkBoxField.setKey(fieldKey);
        checkBoxField.setName(new LocaleString(fieldName));
        //设置显示样式
        checkBoxField.setShowStyle(2);
        return checkBoxField;
    }
    //endregion

    //region 【控件】创建动态分录控件
    public static EntryAp createDynamicEntryAp(String entryKey) {
        EntryAp entryAp = new EntryAp();
        //唯一标识
        entryAp.setKey(entryKey);
        // The grid shows 50 rows per page.
        entryAp.setPageRow(50);
        //设置排序与过滤方式
        entryAp.setOrderAndFilter(0);
        return entryAp;
    }
    //endregion

    //region 【控件】panel控件
    public static FlexPanelAp createDynamicFlexPanelAp(String panelKey) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(panelKey);
        return flexPanelAp;
    }
    //endregion

    //region 【控件】动态Field控件
    public static FieldAp createDynamicFieldAp(String fieldKey, String fieldName, Map<String, String> propMap) {
        FieldAp fieldAp = new FieldAp();
        //唯一标识
        fieldAp.setKey(fieldKey);
        fieldAp.setName(new LocaleString(fieldName));
        //允许触发事件
        fieldAp.setFireUpdEvt(true);
        return fieldAp;
    }
    //endregion

    //region 【控件】动态的EntryField控件
    public static EntryFieldAp createDynamicEntryFieldAp(String fieldKey, String fieldName, Map<String, String> propMap) {
        EntryFieldAp entryFieldAp = new EntryFieldAp();
        //唯一标识
        entryFieldAp.setKey(fieldKey);

        // Key and id are both fieldKey, which matches the key and id given to the field objects
        // this appearance is paired with.
        entryFieldAp.setId(fieldKey);
        entryFieldAp.setName(new LocaleString(fieldName));
        //允许触发事件
        entryFieldAp.setFireUpdEvt(true);
        // The lock is applied only when the value is non-empty, so a map without "lock" or with an
        // empty value yields an editable appearance.
        String lock = propMap.get("lock");
        if (StringUtils.isNotEmpty(lock)) {
            entryFieldAp.setLock(lock);
        }
        return entryFieldAp;
    }
    //endregion

    //region 【字段】动态文本字段
    public static TextField createDynamicTextField(String fieldKey, String fieldName) {
        // Only key and name are set, with no id and no mandatory flag.
        TextField textField = new TextField();
        //设置标识
        textField.setKey(fieldKey);

        //设置名称
        textField.setName(new LocaleString(fieldName));
        return textField;
    }
    //endregion

    //region 【字段】获取动态文本字段属性
    public static TextProp createDynamicTextProp(String propName, String displayName) {
        TextProp textProp = new TextProp();
        //设置属性标识
        textProp.setName(propName);
        //设置属性名称
        textProp.setDisplayName(new LocaleString(displayName));
        //动态属性，不关联数据库
        textProp.setDbIgnore(true);
        textProp.setAlias("");
        return textProp;
    }
    //endregion

    //region 【字段】获取动态布尔字段属性
    public static BooleanProp createDynamicBooleanProp(String propName, String displayName) {
        BooleanProp booleanProp = new BooleanProp();
        //设置属性标识
        booleanProp.setName(propName);
        //设置属性名称
        booleanProp.setDisplayName(new LocaleString(displayName));
        //动态属性，不关联数据库
        booleanProp.setDbIgnore(true);
        return booleanProp;
    }
    //endregion

    //region 【字段】获取动态字段属性
    public static FieldProp createDynamicFieldProp(String propName, String displayName, FieldTypeEnum fieldTypeEnum) {
        // Types other than TextField and Boolean (for example BaseDataField) return this bare
        // FieldProp with no name or display name set.
        FieldProp fieldProp = new FieldProp();
        //按字段类型创建属性
        switch (fieldTypeEnum) {
            case TextField:
                fieldProp = createDynamicTextProp(propName, displayName);
                break;
            case Boolean:
                fieldProp = createDynamicBooleanProp(propName, displayName);
                break;
            default:
                break;
        }
        return fieldProp;
    }
    //endregion

    //region 【属性】创建基础资料属性
    public static BasedataProp createDynamicBaseDataProp(String key, String refBaseDataKey) {

        // Both the basedata property and its id property are db-ignored, so neither is read from
        // or saved to the database.
        BasedataProp basedataProp = new BasedataProp();

        LongProp idprop = new LongProp();

        basedataProp.setDbIgnore(true);

        idprop.setDbIgnore(true);

        // The id property is named from the key; for example, key "org" gives a companion LongProp
        // named "org_id".
        idprop.setName(key + "_id");

        basedataProp.setName(key);

        // The complex type is taken from the metadata cache for the referenced basedata entity, so
        // the property's objects have that entity's structure.
        basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(refBaseDataKey));

        basedataProp.setBaseEntityId(refBaseDataKey);

        basedataProp.setRefIdProp(idprop);

        // Both the id property object and its name are set, linking "org" to "org_id" in the
        // example above.
        basedataProp.setRefIdPropName(idprop.getName());

        return basedataProp;
    }
    //endregion

    //region 【属性】添加F7字段到MainEntityType对象中
    public static void addMultiBaseDataF7ToMainEntity(Container targContainer, MainEntityType targetEntity, String f7key, String baseDataEntity) {

        //复制基础资料的类型并沿用其Alias；
        //Alias为空时该类型忽略数据库，否则沿用原类型的DBRouteKey
        DynamicObjectType originalType = EntityMetadataCache.getDataEntityType(baseDataEntity);
        // The new type is named after the F7 key, while setExtendName records which basedata
        // entity it comes from.
        DynamicObjectType multiSelcType = new DynamicObjectType(f7key);
        multiSelcType.setAlias(originalType.getAlias());

        // Worked case: a blank alias gives dbIgnore true and an empty route key; a non-blank alias
        // gives dbIgnore false and keeps the source type's DBRouteKey.
        multiSelcType.setDbIgnore(kd.bos.dataentity.utils.StringUtils.isBlank(originalType.getAlias()));
        multiSelcType.setDBRouteKey(kd.bos.dataentity.utils.StringUtils.isNotBlank(originalType.getAlias()) ? originalType.getDBRouteKey() : "");
        multiSelcType.setExtendName(baseDataEntity);

        // DataEntityUtils.registerProperties is given the new type and the source basedata entity
        // key.
        DataEntityUtils.registerProperties(multiSelcType, baseDataEntity);

        MulBasedataProp basedataProp = new MulBasedataProp(f7key, multiSelcType);
        basedataProp.setName(f7key);
        basedataProp.setBaseEntityId(baseDataEntity);
        // The selector shows each selected record's "name" property.
        basedataProp.setDisplayProp("name");

        DataEntityUtils.makeUnmodifiable(targetEntity);

        // The parent is passed to makeUnmodifiable only when one exists, so a top-level entity
        // with no parent does not reach this call.
        if (null != targetEntity.getParent()) {
            DataEntityUtils.makeUnmodifiable(targetEntity.getParent());
        }

        // The property is added to the main entity first, whatever kind of container was passed
        // in.
        targetEntity.addProperty(basedataProp);
        DataEntityUtils.removeMaimEntityInvalidataPropItem(targetEntity, basedataProp);

        // For an entry grid, the property under the grid's key is cast to EntryProp and the new
        // property is added to its row type. That property must exist and be an EntryProp: a
        // missing key gives a NullPointerException and a different kind of property gives a
        // ClassCastException.
        if (targContainer instanceof EntryGrid) {
            ((EntryProp) targetEntity.getProperties().get(targContainer.getKey()))._collectionItemPropertyType.addProperty((basedataProp));
        } else {

            targetEntity.addProperty(basedataProp);
        }

    }
    //endregion

    //region 【属性】下拉框字段属性
    public static ComboProp createDynamicComboFieldProp(String key, String displayName) {
        // A db-ignored combo property with an empty alias; no items are set here.
        ComboProp comboProp = new ComboProp();
        comboProp.setDbIgnore(true);
        comboProp.setName(key);
        comboProp.setAlias("");
        comboProp.setDisplayName(new LocaleString(displayName));
        return comboProp;
    }
    //endregion
}
