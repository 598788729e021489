/*
 * Holds a radio field's label, name, selected int value and options. The options come from the
 * constructor, or, when dataFrom is set, from the config value that ScriptUtils.getConfigValue
 * returns on each getOptions call.
 */
package top.ralravex.script.project.json.form;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import top.ralravex.script.func.ScriptUtils;

public class Radio {
    private String label;
    private int value;
    private String name;
    private List<Option> options;
    private String dataFrom="";
    /**
     * value arrives as text and is parsed once here, so "2" becomes 2 and a non-numeric string
     * makes the constructor throw NumberFormatException.
     */
    public Radio(String label,String value,String name,List<Option> options,String datafrom){
        this.label=label;
        this.value=Integer.parseInt(value);
        this.name=name;
        this.options=options;
        this.dataFrom=datafrom;
    }
    public String getLabel(){
        return label;
    }
    public String getName(){
        return name;
    }
    public List<Option> getOptions(Context context){
        if(dataFrom.isEmpty()){
            return options;
        }
        JsonElement jsonElement=ScriptUtils.getConfigValue(context,dataFrom);
        Log.d("debug","内容是："+dataFrom+"；类型是："+jsonElement);
        // A config key with no value falls back to the constructor's options.
        if(jsonElement==null){
            return options;
        }
        List<Option> optionsNew=new ArrayList<>();
        // 数据列表
        for(JsonElement item:jsonElement.getAsJsonArray()){
            Option optionItem=new Option();
            optionItem.setLabel(item.getAsJsonObject().get("label").getAsString());
            optionItem.setValue(item.getAsJsonObject().get("value").getAsString());
            optionsNew.add(optionItem);
        }
        return optionsNew;
    }
    public int getValue() {
        return value;
    }
}
