/*
 * Builds the client control description for a single-select or multi-select basedata field that is
 * added to a form at runtime. Each public method creates a FieldAp that holds the field and places
 * it in a FlexPanelAp after a right-aligned LabelAp. It then returns the panel's createControl()
 * map. The panel and label keys are built from fieldKey with the suffixes "_panel" and "_label",
 * so one fieldKey yields three related keys on the form. The label shows showText and the editor's
 * own title is hidden.
 */
package kd.ai.ids.plugin.tool;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;

/**
 * 动态添加基础资料字段, 一个基础资料字段由BasedataEditor和FlexPanelAp组成, 其中BasedataEditor放在FlexPanelAp里面.
 *
 */
public class ControlTools {

    /**
     * The private constructor blocks instantiation, because every member is a static helper.
     */
    private ControlTools() {
    }

    /**
     * 创建BasedataEditor(FieldAp)
     *
     * @param fieldKey 字段标识
     * @return BasedataEditor(FieldAp)
     */
    private static FieldAp createFieldAp(final String fieldKey, final String showText) {
        // Both public builders share this setup, so a change here alters the editor in
        // single-select and multi-select controls alike.
        final FieldAp fieldAp = new FieldAp();
        fieldAp.setKey(fieldKey);
        fieldAp.setName(new LocaleString(showText));
        fieldAp.setTextAlign("right");
        fieldAp.setLabelDirection("h");
        fieldAp.setFontSize(13);
        // The update-event flag is switched on and quick-add-new is switched off for every dynamic
        // editor.
        fieldAp.setFireUpdEvt(true);
        fieldAp.setQuickAddNew(false);
        fieldAp.setForeColor("#000000");
        // A fixed 194px width keeps the editors the same size whatever text they hold.
        fieldAp.setWidth(new LocaleString("194px"));
        return fieldAp;
    }

    /**
     * 创建FlexPanelAp
     *
     * @param fieldKey 字段标识
     * @return FlexPanelAp
     */
    private static FlexPanelAp createFlexPanelAp(final String fieldKey) {
        final FlexPanelAp flexPanelAp = new FlexPanelAp();
        // The "_panel" suffix keeps the panel key distinct from the field key it wraps. For
        // example, fieldKey "org" gives the panel "org_panel".
        flexPanelAp.setKey(fieldKey + "_panel");
        flexPanelAp.setLazyLoad(false);
        flexPanelAp.setAlignItems("center");
        flexPanelAp.setJustifyContent("flex-start");
        // With zero grow and zero shrink the panel keeps its content size in the parent flex
        // layout. The 20px right margin separates it from the next panel.
        flexPanelAp.setGrow(0);
        flexPanelAp.setShrink(0);
        final Style style = new Style();
        final Margin margin = new Margin();
        margin.setRight("20px");
        style.setMargin(margin);
        flexPanelAp.setStyle(style);
        return flexPanelAp;
    }

    /**
     * 创建LabelAp
     *
     * @param fieldKey 字段标识
     * @return LabelAp
     */
    private static LabelAp createLabelAp(final String fieldKey, final String showText) {
        final LabelAp labelAp = new LabelAp();
        // For fieldKey "org" the label key is "org_label", next to "org_panel" and the field
        // "org".
        labelAp.setKey(fieldKey + "_label");
        labelAp.setClickable(false);
        labelAp.setTextAlign("right");
        labelAp.setFontSize(13);
        labelAp.setName(new LocaleString(showText));
        final Style style = new Style();
        final Margin margin = new Margin();
        margin.setBottom("34px");
        style.setMargin(margin);
        labelAp.setStyle(style);
        return labelAp;
    }

    /**
     * 创建基础资料字段
     *
     * @param fieldKey 字段标识
     * @return 基础资料字段
     */
    public static Map<String, Object> createBaseDataControl(final String fieldKey, final String showText) {
        // The single-select variant also turns off viewDetail, which the multi-select variant
        // leaves unset.
        final FieldAp fieldAp = createFieldAp(fieldKey, showText);
        final BasedataField field = new BasedataField();
        field.setKey(fieldKey);
        field.setMustInput(false);
        field.setViewDetail(false);
        fieldAp.setField(field);
        // The title is hidden because the LabelAp added below already shows showText. Otherwise
        // the text would appear twice.
        fieldAp.setShowTitle(false);
        final FlexPanelAp flexPanelAp = createFlexPanelAp(fieldKey);
        // The label is added before the editor, so it comes first inside the panel.
        flexPanelAp.getItems().add(createLabelAp(fieldKey, showText));
        flexPanelAp.getItems().add(fieldAp);
        return flexPanelAp.createControl();
    }

    /**
     * This overload passes a null emptyText to the three-argument variant.
     */
    public static Map<String, Object> createMulBaseDataControl(final String fieldKey, final String showText) {
        return createMulBaseDataControl(fieldKey, showText, null);
    }

    /**
     * 创建多选基础资料字段
     *
     * @param fieldKey 字段标识
     * @return 多选基础资料字段
     */
    public static Map<String, Object> createMulBaseDataControl(final String fieldKey, final String showText, final String emptyText) {
        final FieldAp fieldAp = createFieldAp(fieldKey, showText);
        final MulBasedataField field = new MulBasedataField();
        field.setKey(fieldKey);
        field.setMustInput(false);
        // emptyText is wrapped as the field's empty text. With the two-argument overload this
        // wraps null.
        field.setEmptyText(new LocaleString(emptyText));
        fieldAp.setField(field);
        fieldAp.setShowTitle(false);
        final FlexPanelAp flexPanelAp = createFlexPanelAp(fieldKey);
        flexPanelAp.getItems().add(createLabelAp(fieldKey, showText));
        flexPanelAp.getItems().add(fieldAp);
        return flexPanelAp.createControl();
    }
}
