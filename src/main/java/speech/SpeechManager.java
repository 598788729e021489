package speech;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.script.data.SpeechHeader;
import top.ralravex.script.script.data.SpeechList;

/**
 * The speech (话术) store: comments (type 0) and private messages (type 1), kept as the JSON of a
 * SpeechHeader under the key "ralravexScript:speech" of the default KeyValueStore, where scripts
 * read them. Its callers also name it storage.SpeechStore and topic.TopicStore.
 */
public final class SpeechManager {
    public static final String KEY = "ralravexScript:speech";
    private static SpeechManager instance;
    public final KeyValueStore store;

    private SpeechManager(Context context) {
        this.store = new KeyValueStore(context);
    }

    public static synchronized SpeechManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Entries of one type in stored order; -1 gives every entry.
     */
    public ArrayList<SpeechList> queryByType(int type) {
        ArrayList<SpeechList> result = new ArrayList<>();
        for (SpeechList item : load()) {
            if (type == -1 || item.getType() == type) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Appends one entry of the given type per line, each with a new id.
     */
    public void add(int type, String[] lines) {
        ArrayList<SpeechList> list = load();
        long nextId = 1;
        for (SpeechList item : list) {
            nextId = Math.max(nextId, item.getId() + 1);
        }
        for (String line : lines) {
            list.add(new SpeechList(nextId++, type, line));
        }
        save(list);
    }

    public void replaceAll(List<SpeechList> list) {
        save(new ArrayList<>(list));
    }

    public void clear() {
        save(new ArrayList<>());
    }

    /**
     * Part of resetting the script store: drops every entry.
     */
    public void reset() {
        clear();
    }

    private ArrayList<SpeechList> load() {
        String json = store.getString(KEY);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        SpeechHeader header = new Gson().fromJson(json, SpeechHeader.class);
        if (header == null || header.getSpeechLists() == null) {
            return new ArrayList<>();
        }
        return header.getSpeechLists();
    }

    private void save(ArrayList<SpeechList> list) {
        SpeechHeader header = new SpeechHeader();
        header.setSpeechLists(list);
        store.putString(KEY, new Gson().toJson(header));
    }
}
