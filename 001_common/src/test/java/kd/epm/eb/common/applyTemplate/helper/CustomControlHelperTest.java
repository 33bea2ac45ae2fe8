/*
 * Tests the static factories of CustomControlHelper by building a control or property from a key,
 * a caption and a FieldTypeEnum, then asserting the class of the field it wraps and its lock
 * string. The lock takes three expected forms: "new,view" for locked columns, an empty string for
 * the preset combo columns and null for editable ones. One database with no seed scripts is opened
 * for the whole class.
 */
package kd.epm.eb.common.applyTemplate.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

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
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.epm.eb.common.applyTemplate.constants.BussPlanEntryPresetFieldsEnum;
import kd.epm.eb.common.applytemplatecolumn.FieldTypeEnum;
import kd.epm.eb.common.TestDb;

/**
 * The builders of CustomControlHelper: the control, field and property each type and key gets; a basedata
 * property is built on the referenced entity of eb-entities.json.
 */
class CustomControlHelperTest {

    /**
     * Runs once before any test and passes no seed files, so every test here works against an
     * empty database.
     */
    @BeforeAll
    static void database() {
        TestDb.open("customcontrol");
    }

    @Test
    void entryFieldsByType() {
        EntryFieldAp text = CustomControlHelper.createEntryFieldAp("remark", "备注", FieldTypeEnum.TextField);
        // A text column is expected to be locked in both the new and the view state.
        assertEquals("new,view", text.getLock());
        assertInstanceOf(TextField.class, text.getField());

        // check box, basedata and multi basedata columns stay editable
        EntryFieldAp check = CustomControlHelper.createEntryFieldAp("enable", "启用", FieldTypeEnum.Boolean);
        // A null lock means the column is not locked.
        assertNull(check.getLock());
        assertInstanceOf(CheckBoxField.class, check.getField());

        EntryFieldAp f7 = CustomControlHelper.createEntryFieldAp("org", "组织", FieldTypeEnum.BaseDataField);
        assertNull(f7.getLock());
        BasedataField basedata = assertInstanceOf(BasedataField.class, f7.getField());
        // assertInstanceOf would also accept the multi-select subclass, so this check confirms the
        // single-select basedata field.
        assertFalse(basedata instanceof MulBasedataField);
        // The single basedata field is expected to have its detail view turned off.
        assertFalse(basedata.isViewDetail());

        EntryFieldAp mul = CustomControlHelper.createEntryFieldAp("orgs", "组织", FieldTypeEnum.MulBaseDataField);
        assertInstanceOf(MulBasedataField.class, mul.getField());
    }

    @Test
    void comboColumnsOfTheBusinessPlanEntry() {
        // Two combo items, captions 甲 and 乙 with values a and b, shared by every call in this
        // test.
        List<ComboItem> items = Arrays.asList(new ComboItem(new LocaleString("甲"), "a"), new ComboItem(new LocaleString("乙"), "b"));
        String mainKey = BussPlanEntryPresetFieldsEnum.MAINBUDGETINFO.getColKey();
        // The type passed here is TextField, yet a combo field is expected, so the main budget key
        // decides which field class is built.
        EntryFieldAp main = CustomControlHelper.createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp(mainKey, "主预算信息", FieldTypeEnum.TextField, items);
        ComboField combo = assertInstanceOf(ComboField.class, main.getField());
        assertFalse(combo instanceof MulComboField);
        // The preset combo columns get an empty lock string, which differs from both the null of
        // editable columns and "new,view".
        assertEquals("", main.getLock());

        String sheetKey = BussPlanEntryPresetFieldsEnum.BUSINESSPLANSHEET.getColKey();
        EntryFieldAp sheet = CustomControlHelper.createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp(sheetKey, "业务计划表", FieldTypeEnum.TextField, items);
        // The business plan sheet key gives the multi-select combo field, using the same items.
        assertInstanceOf(MulComboField.class, sheet.getField());
        assertEquals("", sheet.getLock());

        // another key, or another type: the locked control without a field
        EntryFieldAp other = CustomControlHelper.createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp("other", "其他", FieldTypeEnum.TextField, items);
        // An unknown key gets the control with no field attached, locked like a text column.
        assertNull(other.getField());
        assertEquals("new,view", other.getLock());
        // A preset key with a type other than TextField also gets no field, so both the key and
        // the type must match.
        assertNull(CustomControlHelper.createEntryMainBudgetInfoOrBusinessPlanSheetFieldAp(mainKey, "主预算信息", FieldTypeEnum.Boolean, items).getField());
    }

    @Test
    void propertiesByType() {
        assertInstanceOf(TextProp.class, CustomControlHelper.createDynamicFieldProp("remark", "备注", FieldTypeEnum.TextField));
        assertInstanceOf(BooleanProp.class, CustomControlHelper.createDynamicFieldProp("enable", "启用", FieldTypeEnum.Boolean));
        FieldProp plain = CustomControlHelper.createDynamicFieldProp("org", "组织", FieldTypeEnum.BaseDataField);
        // For a basedata type this factory is expected to return a property with a null name;
        // createDynamicBaseDataProp below is the call that builds a basedata property.
        assertNull(plain.getName());
    }

    @Test
    void basedataPropertyOnItsEntity() {
        // Takes the property key and the number of the referenced entity.
        BasedataProp prop = CustomControlHelper.createDynamicBaseDataProp("model", "epm_model");
        // The alias of the complex type is the referenced entity's table, and the reference id
        // property is the key followed by "_id", so "model" becomes "model_id".
        assertEquals("t_eb_model", prop.getComplexType().getAlias());
        assertEquals("model_id", prop.getRefIdPropName());
    }
}
