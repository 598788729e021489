package top.ralravex.script.script.data;

/**
 * One speech (话术) entry: type 0 is a comment, type 1 a private message.
 */
public class SpeechList {
    private long id;
    private int type;
    private String content;

    public SpeechList(long id, int type, String content) {
        this.id = id;
        this.type = type;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
