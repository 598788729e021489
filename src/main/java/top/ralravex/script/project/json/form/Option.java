package top.ralravex.script.project.json.form;

/**
 * 选项类（select / checkbox / radio 的一项）
 */
public class Option {

    private String label;       // 标签
    private String value;       // 值
    private boolean selected;   // 是否默认选中

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean getSelected() {
		return selected;
	}
}
