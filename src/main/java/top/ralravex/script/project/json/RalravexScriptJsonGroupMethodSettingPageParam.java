/*
 * Describes one settings-page field and turns it into a concrete form object. getObject switches
 * on the type string, chooses which stored fields to pass to that form's constructor, and casts
 * the result to the class the caller asks for. Fields that don't apply to a type are ignored for
 * it. childrenParams lets parameters nest, but getObject does not read it.
 */
package top.ralravex.script.project.json;

import java.util.ArrayList;
import java.util.List;

import top.ralravex.script.project.json.form.Checkbox;
import top.ralravex.script.project.json.form.CheckboxGroup;
import top.ralravex.script.project.json.form.DatePicker;
import top.ralravex.script.project.json.form.Digit;
import top.ralravex.script.project.json.form.DigitRange;
import top.ralravex.script.project.json.form.Divider;
import top.ralravex.script.project.json.form.FileText;
import top.ralravex.script.project.json.form.ImagePicker;
import top.ralravex.script.project.json.form.Notice;
import top.ralravex.script.project.json.form.NumberRange;
import top.ralravex.script.project.json.form.Option;
import top.ralravex.script.project.json.form.Password;
import top.ralravex.script.project.json.form.Radio;
import top.ralravex.script.project.json.form.RangeText;
import top.ralravex.script.project.json.form.Select;
import top.ralravex.script.project.json.form.Switch;
import top.ralravex.script.project.json.form.Text;
import top.ralravex.script.project.json.form.TextArea;
import top.ralravex.script.project.json.form.TimePicker;

public class RalravexScriptJsonGroupMethodSettingPageParam {
    private String type = "text";
    private String label = "文本框";
    private String title = "";
    private String name = "name";
    private String value = "";
    private String hint = "";
    private String file = "";
    private boolean hidden = false;
    private int max = 100;
    private int min = 0;
    private int lines = 1;
    private int step = 1;
    private String textColor = "";
    /**
     * No initialiser, so it is 0.0f unless set; notice below is likewise null and is passed as
     * null to every form that takes it.
     */
    private float textSize;
    private String notice;
    private float aspectRatio = 1;
    private int columns = 3; // 照片列数
    private List<Option> options = new ArrayList<>();
    /**
     * children, values and stringValues have no defaults; only imagePicker replaces a null array,
     * so checkboxGroup can receive null arrays.
     */
    private String[] children;
    private int[] values;
    private String[] stringValues;
    /**
     * Starts as an empty list; nothing in this class reads it when building form objects.
     */
    private List<RalravexScriptJsonGroupMethodSettingPageParam> childrenParams = new ArrayList<>();
    private String dataFrom = "";
    private String minValue = "";
    private String maxValue = "";
    private String unit = "";
    private String minLabel = "";
    private String maxLabel = "";

    public float getAspectRatio() {
        return aspectRatio;
    }

    public List<RalravexScriptJsonGroupMethodSettingPageParam> getChildrenParams() {
        return childrenParams;
    }

    public int getColumns() {
        return columns;
    }

    public String getFile() {
        return file;
    }

    public boolean getHidden() {
        return hidden;
    }

    public String getHint() {
        return hint;
    }

    public String getLabel() {
        return label;
    }

    public int getLines() {
        return lines;
    }

    public int getMax() {
        return max;
    }

    public String getMaxLabel() {
        return maxLabel;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public int getMin() {
        return min;
    }

    public String getMinLabel() {
        return minLabel;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getName() {
        return name;
    }

    public String getNotice() {
        return notice;
    }

    @SuppressWarnings("unused")
    public <T> T getObject(Class<T> clazz) {
        if (type.equals("select")) {
            return clazz.cast(new Select(label, name, getOptions()));
        } else if (type.equals("checkbox")) {
            return clazz.cast(new Checkbox(label, name, getOptions()));
        } else if (type.equals("radio")) {
            return clazz.cast(new Radio(label, value, name, getOptions(), dataFrom));
        } else if (type.equals("digitRange")) {
            // digitRange and numberRange take the same arguments; with the defaults they get min
            // 0, max 100 and step 1.
            return clazz.cast(new DigitRange(label, value, name, min, max, step));
        } else if (type.equals("numberRange")) {
            return clazz.cast(new NumberRange(label, value, name, min, max, step));
        } else if (type.equals("digit")) {
            return clazz.cast(new Digit(label, value, name));
        } else if (type.equals("number")) {
            // Written fully qualified because the simple name Number, which is not imported, would
            // resolve to java.lang.Number.
            return clazz.cast(new top.ralravex.script.project.json.form.Number(label, value, name));
        } else if (type.equals("textArea")) {
            return clazz.cast(new TextArea(label, value, name, notice));
        } else if (type.equals("switch")) {
            // Only the exact string "true" turns the switch on; "True", "1" or an empty value all
            // give false.
            boolean checked = value.equals("true");
            return clazz.cast(new Switch(label, checked, name));
        } else if (type.equals("notice")) {
            // Unlike the other forms, notice uses title rather than label, together with the text
            // colour, text size and file.
            return clazz.cast(new Notice(title, textColor, textSize, file));
        } else if (type.equals("checkboxGroup")) {
            return clazz.cast(new CheckboxGroup(label, name, children, values));
        } else if (type.equals("file")) {
            return clazz.cast(new FileText(label, value, name, notice, lines, hint));
        } else if (type.equals("password")) {
            return clazz.cast(new Password(label, value, name, notice, hint, true));
        } else if (type.equals("datePicker")) {
            return clazz.cast(new DatePicker(label, value, name, notice));
        } else if (type.equals("timePicker")) {
            return clazz.cast(new TimePicker(label, value, name, notice));
        } else if (type.equals("divider")) {
            return clazz.cast(new Divider(label));
        } else if (type.equals("rangeText")) {
            return clazz.cast(new RangeText(label, minValue, maxValue, name, notice, unit, minLabel, maxLabel));
        } else if (type.equals("imagePicker")) {
            // A missing stringValues array becomes an empty array; max is passed as the picker's
            // limit, with the default 100 unless set.
            return clazz.cast(new ImagePicker(label, this.stringValues == null ? new String[]{} : this.stringValues, name, notice, max, aspectRatio, columns));
        } else {
            return clazz.cast(new Text(label, value, name, notice, lines, hint));
        }
    }

    public List<Option> getOptions() {
        return options;
    }

    public int getStep() {
        return step;
    }

    public String[] getStringValues() {
        return stringValues;
    }

    public String getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Declared as Object, but it returns the String field value.
     */
    public Object getValue() {
        return value;
    }

    public int[] getValues() {
        return values;
    }
}
