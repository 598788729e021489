/*
 * Describes a notice block: a title with its text color and size, plus a file name that per its
 * field note includes the path, all set once and read by getters.
 */
package top.ralravex.script.project.json.form;

/**
 * 注释组件类
 */
public class Notice {
    
    private String title;      // 标题
    private String textColor;  // 标题字体颜色
    private float textSize;    // 标题字体大小
    private String file;    // 文件名（含路径）
    
    public Notice(String title, String textColor, float textSize, String file) {
        this.title = title;
        this.textColor = textColor;
        this.textSize = textSize;
        this.file = file;
    }
	
	public String getFile() {
		return file;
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

}
