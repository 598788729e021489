/*
 * Holds an integer range field with a label, key name, bounds and step, and parses its starting
 * value from text.
 */
package top.ralravex.script.project.json.form;

public class NumberRange {
    
    /**
     * The constructor assigns every field, so these initial values are always replaced.
     */
    private int value = 0;
    private String name = "";
    private int min = 0;
    private int max = 100;
    private int step = 1;
    private String label;
    
    public NumberRange(String label, String value, String name, int min, int max, int step) {
        this.label = label;
        
        // 添加异常处理，防止 NumberFormatException
        if (value != null && !value.isEmpty()) {
            try {
                this.value = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                this.value = 0; // 默认值
            }
        } else {
            this.value = 0; // 默认值
        }
        
        this.name = name;
        this.min = min;
        this.max = max;
        this.step = step;
    }
	
	public String getLabel() {
		return label;
	}
	
	public int getMax() {
		return max;
	}
	
	public int getMin() {
		return min;
	}
	
	public String getName() {
		return name;
	}
	
	public int getStep() {
		return step;
	}
	
	public int getValue() {
		return value;
	}

}
