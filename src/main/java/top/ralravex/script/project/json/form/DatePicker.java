/*
 * Holds the settings of a date picker form field: label, current value, key name, note, display
 * pattern and optional earliest and latest dates, all fixed at construction and read through
 * getters.
 */
package top.ralravex.script.project.json.form;

/**
 * 日期选择组件类
 */
public class DatePicker {
    
    private String label;    // 标签
    private String value;    // 值
    private String name;     // 键名
    private String notice;   // 注释
    private String format;   // format
    private String minDate;   // 最小日期
    private String maxDate;   // 最大日期
    
    public DatePicker(String label, String value, String name, String notice, String format, String minDate, String maxDate) {
        this.label = label;
        this.value = value;
        this.name = name;
        this.notice = notice;
        // A null or empty format falls back to the pattern yyyy-MM-dd, so getFormat never returns
        // null or empty.
        this.format = (format == null || format.isEmpty()) ? "yyyy-MM-dd" : format;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

	public DatePicker(String label, String value, String name, String notice) {
		// Uses yyyy-MM-dd and leaves both date bounds null.
		this(label, value, name, notice, "yyyy-MM-dd", null, null);
	}

	public String getFormat() {
		return format;
	}

	public String getLabel() {
		return label;
	}

	public String getMaxDate() {
		return maxDate;
	}

	public String getMinDate() {
		return minDate;
	}

	public String getName() {
		return name;
	}

	public String getNotice() {
		return notice;
	}

	public String getValue() {
		return value;
	}
}
