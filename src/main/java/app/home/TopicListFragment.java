/*
 * Lists the stored topics in a ListView and wires the add button and the long-press reset.
 * onViewCreated connects the add button to ClickAction mode 0 and then calls loadTopics.
 * loadTopics rebuilds the adapter from SpeechManager's current data each time it is called.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.dispatch.ItemListAdapter;
import speech.SpeechManager;

import top.ralravex.script.R;

public class TopicListFragment extends Fragment {
    public ListView listView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        requireActivity().findViewById(R.id.add_topic).setOnClickListener(new ClickAction(this, 0));
        // 加载数据
        loadTopics();
    }

    public final void loadTopics() {
        // 获取话术列表
        if (null == listView) {
            // Looked up once through the activity and then reused from the field.
            listView = requireActivity().findViewById(R.id.topic_list_view);
        }
        SpeechManager topicStore = SpeechManager.getInstance(getContext());
        ArrayList topics = topicStore.queryByType(-1);
        Log.d("debug", "获取话术列表个数：" + topics.size());
        // Copies the result of queryByType(-1) into a new list, so the adapter holds its own list
        // rather than the one returned.
        ArrayList topicsList = new ArrayList<>(topics);
        ItemListAdapter adapter = new ItemListAdapter(requireActivity(), R.layout.topic_item, topicsList, 1);
        Log.d("debug", "评论渲染");
        Context mContext = requireContext();
        // Each load installs a fresh long-press listener and then the adapter.
        listView.setOnItemLongClickListener(new TopicLongClickListener(this, mContext));
        listView.setAdapter(adapter);
    }

}
