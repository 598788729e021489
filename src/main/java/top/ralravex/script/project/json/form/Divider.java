/*
 * Describes a separator line with an optional label, a thickness and a color string.
 */
package top.ralravex.script.project.json.form;

public class Divider {
    
    private String label;
    private int height;
    private String color;
    
    public Divider(String label, int height, String color) {
        this.label = label;
        // A height of zero or below becomes 1; for example, -3 gives 1.
        this.height = height <= 0 ? 1 : height;
        // A null or empty color falls back to #EEEEEE.
        this.color = color == null || color.isEmpty() ? "#EEEEEE" : color;
    }

	public Divider(String label) {
		this(label, 1, "#EEEEEE");
	}

	public Divider() {
        this("", 1, "#EEEEEE");
	}

	public String getColor() {
		return color;
	}

	public int getHeight() {
		return height;
	}

	public String getLabel() {
		return label;
	}

}
