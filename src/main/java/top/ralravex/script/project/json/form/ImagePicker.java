/*
 * Carries an image picker field's label, selected values, key name, note, count limit, aspect
 * ratio and column count, all set once in the constructor and exposed by getters.
 */
package top.ralravex.script.project.json.form;

/**
 * 图片选择组件类
 */
public class ImagePicker {
    private String label;    // 标签
    private String[] values;   // 值
    private String name;     // 键名
    private String notice;   // 注释
    private int maxCount;
    private float aspectRatio;
    private int columns;

    public ImagePicker(String label, String[] values, String name, String notice, int maxCount, float aspectRatio, int columns) {
        this.label = label;
        // The array is stored as given, not copied, so later changes by the caller show through
        // getValues, and changes made through getValues show in this object.
        this.values = values;
        this.name = name;
        this.notice = notice;
        this.maxCount = maxCount;
        this.aspectRatio = aspectRatio;
        this.columns = columns;
    }
    
	public float getAspectRatio() {
		return aspectRatio;
	}

	public int getColumns() {
		return columns;
	}

	public String getLabel() {
		return label;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public String getName() {
		return name;
	}

	public String getNotice() {
		return notice;
	}

	public String[] getValues() {
		return values;
	}

}
