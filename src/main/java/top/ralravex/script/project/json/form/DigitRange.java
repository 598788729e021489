package top.ralravex.script.project.json.form;

/**
 * 数字滑块组件类，与 NumberRange 同样的取值
 */
public class DigitRange extends NumberRange {

    public DigitRange(String label, String value, String name, int min, int max, int step) {
        super(label, value, name, min, max, step);
    }
}
