package top.ralravex.script.project.json.form;

import java.util.List;

/**
 * 多选框组件类
 */
public class Checkbox {

    private String label;          // 标签
    private String name;           // 键名
    private List<Option> options;  // 选项

    public Checkbox(String label, String name, List<Option> options) {
        this.label = label;
        this.name = name;
        this.options = options;
    }

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public List<Option> getOptions() {
		return options;
	}
}
