/*
 * Holds a checkbox group's label, name, item texts and int values, and gives the values back as
 * text.
 */
package top.ralravex.script.project.json.form;

import java.util.Arrays;

public class CheckboxGroup {
    private final String name;
    private final String label;
    private final String[] children;
    private final int[] values;
    public CheckboxGroup(String label,String name,String[] children,int[] values){
        this.label=label;
        this.name=name;
        this.children=children;
        this.values=values;
    }
    public String getLabel() {
        return label;
    }
    public String getName() {
        return name;
    }
    /**
     * String[] is returned as CharSequence[] through array covariance; it is the same array the
     * constructor received.
     */
    public CharSequence[] getChildren(){
        return children;
    }
    public CharSequence[] getValues(){
        if(values==null){
            return null;
        }
        // Each int becomes its decimal string in order, e.g. {1, 10} gives {"1", "10"}; a null
        // values array gives null, not an empty array.
        return Arrays.stream(values).mapToObj(String::valueOf).toArray(CharSequence[]::new);
    }
}
