/*
 * Groups a list of SpeechList entries under a key that starts as default.
 */
package top.ralravex.script.script.data;

import java.util.ArrayList;

public class SpeechHeader {
    public String key = "default";//头唯一值
    /**
     * Stays null until setSpeechLists is called.
     */
    private ArrayList<SpeechList> speechLists;
	public String getKey() {
		return key;
	}
	public ArrayList<SpeechList> getSpeechLists() {
		return speechLists;
	}
	public void setSpeechLists(ArrayList<SpeechList> speechLists) {
		this.speechLists = speechLists;
	}
}
