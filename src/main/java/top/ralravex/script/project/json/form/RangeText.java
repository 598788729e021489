/*
 * Models a two-bound input field whose minimum and maximum are kept as text, with a unit and a
 * label for each bound, and joins the bounds into one range string on request.
 */
package top.ralravex.script.project.json.form;

/**
 * 范围输入框组件类
 */
public class RangeText {
    private String label;    // 标签
    private String minValue; // 最小值
    private String maxValue; // 最大值
    private String name;     // 键名
    private String notice;   // 注释
    private String unit;     // 单位
    private String minLabel; // 最小值标签
    private String maxLabel; // 最大值标签
    
    public RangeText(String label, String minValue, String maxValue, String name, String notice, String unit, String minLabel, String maxLabel) {
        this.label = label;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.name = name;
        this.notice = notice;
        // A null unit becomes an empty string, so getUnit never returns null.
        this.unit = unit == null ? "" : unit;
        // Null or empty bound labels fall back to 最小 and 最大.
        this.minLabel = minLabel == null || minLabel.isEmpty() ? "最小" : minLabel;
        this.maxLabel = maxLabel == null || maxLabel.isEmpty() ? "最大" : maxLabel;
    }

	public RangeText(String label, String minValue, String maxValue, String name, String notice, String unit) {
		this(label, minValue, maxValue, name, notice, unit, "最小", "最大");
	}

	public RangeText(String label, String minValue, String maxValue, String name) {
		// The note and unit default to empty strings.
		this(label, minValue, maxValue, name, "", "", "最小", "最大");
	}

	public String getLabel() {
		return label;
	}

	public String getMaxLabel() {
		return maxLabel;
	}

	public String getMaxValue() {
		return maxValue;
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
	
	public String getRangeValue() {
		// Joins the bounds with a hyphen, so 10 and 20 give 10-20. A minimum of -5 with 20 gives
		// -5-20, so the result cannot be split at its first hyphen. A null bound appears as the
		// text null.
		return this.minValue + "-" + this.maxValue;
	}

	public String getUnit() {
		return unit;
	}
	
}
