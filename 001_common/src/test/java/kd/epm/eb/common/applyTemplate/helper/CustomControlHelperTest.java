package kd.epm.eb.common.applyTemplate.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.epm.eb.common.applyTemplate.constants.BussPlanEntryPresetFieldsEnum;
import kd.epm.eb.common.applytemplatecolumn.FieldTypeEnum;
import kd.epm.eb.common.TestDb;

/**
 * The builders of CustomControlHelper: each gives the control or property with the key, name, type and
 * settings asked; a basedata property is built on the referenced entity of eb-entities.json.
 */
class CustomControlHelperTest {

    @BeforeAll
    static void database() {
        TestDb.open("customcontrol");
    }

    @Test
    void entryFieldsByType() {
        EntryFieldAp text = CustomControlHelper.createEntryFieldAp("remark", "备注", FieldTypeEnum.TextField);
        assertEquals("remark", text.getKey());
        assertEquals("remark", text.getId());
        assertEquals("备注", text.getName().getLocaleValue());
        assertEquals("new,view", text.getLock());
        assertTrue(text.isFireUpdEvt());
        assertInstanceOf(TextField.class, text.getField());
        assertEquals("remark", text.getField().getKey());

        // check box, basedata and multi basedata columns stay editable
        EntryFieldAp check = CustomControlHelper.createEntryFieldAp("enable", "启用", FieldTypeEnum.Boolean);
        assertNull(check.getLock());
        assertEquals("true", check.getLabelDirection());
        CheckBoxField box = assertInstanceOf(CheckBoxField.class, check.getField());
        assertEquals(2, box.getShowStyle());
        assertEquals("启用", box.getName().getLocaleValue());

        EntryFieldAp f7 = CustomControlHelper.createEntryFieldAp("org", "组织", FieldTypeEnum.BaseDataField);
        assertNull(f7.getLock());
        assertFalse(f7.isQuickAddNew());
        BasedataField basedata = assertInstanceOf(BasedataField.class, f7.getField());
        assertFalse(basedata instanceof MulBasedataField);
        assertTrue(basedata.isMustInput());
        assertFalse(basedata.isViewDetail());
        assertEquals("org", basedata.getId());

        EntryFieldAp mul = CustomControlHelper.createEntryFieldAp("orgs", "组织", FieldTypeEnum.MulBaseDataField);
        assertFalse(mul.isQuickAddNew());
        MulBasedataField mulField = assertInstanceOf(MulBasedataField.class, mul.getField());
        assertEquals(1, mulField.getBasedataEditStyle());
        assertTrue(mulField.isMustInput());
    }

    @Test
    void comboColumnsOfTheBusinessPlanEntry() {
        List<ComboItem> items = Arrays.asList(new ComboItem(new LocaleString("甲"), "a"), new ComboItem(new LocaleString("乙"), "b"));
        String mainKey = BussPlanEntryPresetFieldsEnum.MAINBUDGETINFO.getColKey();
        EntryFieldAp main = CustomControlHelper.createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp(mainKey, "主预算信息", FieldTypeEnum.TextField, items);
        ComboField combo = assertInstanceOf(ComboField.class, main.getField());
        assertFalse(combo instanceof MulComboField);
        assertSame(items, combo.getItems());
        assertEquals("b", combo.getItems().get(1).getValue());
        assertTrue(combo.isMustInput());
        assertEquals(mainKey, combo.getKey());
        assertEquals("", main.getLock());

        String sheetKey = BussPlanEntryPresetFieldsEnum.BUSINESSPLANSHEET.getColKey();
        EntryFieldAp sheet = CustomControlHelper.createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp(sheetKey, "业务计划表", FieldTypeEnum.TextField, items);
        MulComboField mulCombo = assertInstanceOf(MulComboField.class, sheet.getField());
        assertSame(items, mulCombo.getItems());
        assertEquals("", sheet.getLock());

        // another key, or another type: the locked control without a field
        EntryFieldAp other = CustomControlHelper.createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp("other", "其他", FieldTypeEnum.TextField, items);
        assertNull(other.getField());
        assertEquals("new,view", other.getLock());
        assertNull(CustomControlHelper.createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp(mainKey, "主预算信息", FieldTypeEnum.Boolean, items).getField());
    }

    @Test
    void containersAndProperties() {
        EntryAp entry = CustomControlHelper.createDynamicEntryAp("entryentity");
        assertEquals("entryentity", entry.getKey());
        assertEquals(50, entry.getPageRow());
        assertEquals(0, entry.getOrderAndFilter());
        assertEquals("panel", CustomControlHelper.createDynamicFlexPanelAp("panel").getKey());

        TextProp text = assertInstanceOf(TextProp.class, CustomControlHelper.createDynamicFieldProp("remark", "备注", FieldTypeEnum.TextField));
        assertEquals("remark", text.getName());
        assertEquals("备注", text.getDisplayName().getLocaleValue());
        assertTrue(text.isDbIgnore());
        assertEquals("", text.getAlias());
        BooleanProp bool = assertInstanceOf(BooleanProp.class, CustomControlHelper.createDynamicFieldProp("enable", "启用", FieldTypeEnum.Boolean));
        assertEquals("enable", bool.getName());
        FieldProp plain = CustomControlHelper.createDynamicFieldProp("org", "组织", FieldTypeEnum.BaseDataField);
        assertNull(plain.getName());
        assertEquals("status", CustomControlHelper.createDynamicComboFieldProp("status", "状态").getName());
    }

    @Test
    void basedataPropertyOnItsEntity() {
        BasedataProp prop = CustomControlHelper.createDynamicBaseDataProp("model", "epm_model");
        assertEquals("model", prop.getName());
        assertEquals("epm_model", prop.getBaseEntityId());
        assertEquals("epm_model", prop.getComplexType().getName());
        assertEquals("t_eb_model", prop.getComplexType().getAlias());
        assertEquals("model_id", prop.getRefIdProp().getName());
        assertEquals("model_id", prop.getRefIdPropName());
        assertTrue(prop.isDbIgnore());
        assertTrue(prop.getRefIdProp().isDbIgnore());
    }
}
