/*
 * Shows the script's home page. It holds the head icon, a four-column grid of the visible setting
 * entries from the project description, and an activation area with the stored token and expiry
 * text or a buy icon. onViewCreated fills the icon and grid once and then calls refreshActivation;
 * onResume calls refreshActivation again after a token check. Views are looked up through the
 * hosting activity, so their ids must be reachable from the activity's view tree.
 */
package app.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.task2.ActionRunner;
import app.dispatch.ScriptListAdapter;
import executor.BackgroundExecutor;

import top.ralravex.script.R;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.ScriptFiles;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJson;
import top.ralravex.script.project.json.RalravexScriptJsonSettingList;
import top.ralravex.script.script.data.SettingList;

public class ScriptHomeFragment extends Fragment {
    public RecyclerView recyclerView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_script_home, container, false);
    }

    @Override
    public final void onResume() {
        // Compares the prefixed token text with the raw stored value read through a second store.
        // refreshActivation is skipped only when the stored value itself equals that prefixed
        // text.
        KeyValueStore keyValueStore = new KeyValueStore(requireContext(), "");
        String token = "激活码：" + keyValueStore.getStringSafe("token");
        if (!token.equals(new KeyValueStore(getContext(), "").getString("token"))){
            //刷新状态栏数据
            refreshActivation();
        }
        super.onResume();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        //显示图像
        ImageView imageView = requireActivity().findViewById(R.id.script_icon);
        // The head path is opened through ScriptFiles and the stream is closed by
        // try-with-resources. An IOException is only logged and leaves the image view as it was.
        String imagePath = Project.info(requireActivity()).getHead();
        try {
            try (InputStream inputStream = ScriptFiles.openScriptStream(requireContext(), imagePath)) {
                Drawable drawable = Drawable.createFromStream(inputStream, imagePath);
                imageView.setImageDrawable(drawable);
            }
        } catch (IOException e) {
            Log.d("debug", "图标不存在："+e.getMessage());
        }
        //加载设置列表
        ArrayList<SettingList> list = new ArrayList<>();
        // The RecyclerView is looked up once and then reused from the field.
        if (null == recyclerView) {
            recyclerView = requireActivity().findViewById(R.id.home_setting_recycler);
        }
        List<RalravexScriptJsonSettingList> settingLists = Project.info(requireActivity()).getSettingLists();
        if (!settingLists.isEmpty()) {
            Log.d("debug", settingLists.get(0).getTitle());
        }
        for (RalravexScriptJsonSettingList item : settingLists) {
            // Hidden entries are left out, so grid positions follow the visible entries only, not
            // their indexes in the project list.
            if (item.getHidden()){
                // 如果隐藏了，则跳过
                continue;
            }
            list.add(new SettingList(
                    item.getTitle(),
                    item.getIcon(),
                    item.getType(),
                    item.getDescription(),
                    item.getUrl(),
                    item.getJsFile(),
                    item.getFile(),
                    item.getSettingPage()
            ));
        }
        ScriptListAdapter adapter = new ScriptListAdapter(requireActivity(), list);
        // Four columns, so eight visible entries fill two rows.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(requireContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The active control gets pay listener mode 1; the buy icon gets mode 0 in
        // refreshActivation.
        requireActivity().findViewById(R.id.active).setOnClickListener(new PayClickListener(this, 1));
        // 激活码中间操作
        refreshActivation();
    }

    /**
     * Sets the activation views from the currently stored values each time it runs, whether called
     * from onViewCreated or onResume.
     */
    public final void refreshActivation(){
        // 判断激活方式
        RalravexScriptJson j = Project.info(requireContext());
        boolean debug = Objects.requireNonNull(j).getDebug();
        KeyValueStore keyValueStore = new KeyValueStore(requireContext(), "");
        String token = keyValueStore.getStringSafe("token");
        boolean has_token = !token.isEmpty();
        ImageView imageView = requireActivity().findViewById(R.id.buy_icon);
        TextView textView;
        // With a token, the text shows it with its prefix and the buy icon is hidden. Without one,
        // ActionRunner mode 5 runs on the background executor with the icon, and the icon becomes
        // clickable.
        if (has_token) {
            token = "激活码："+token;
            textView = requireActivity().findViewById(R.id.token_text);
            textView.setText(token);
            imageView.setVisibility(View.GONE);
        }else {
            BackgroundExecutor.execute(new ActionRunner(5, this, imageView));
            imageView.setOnClickListener(new PayClickListener(this, 0));
        }
        // 添加开关来控制激活功能
        Boolean useActivate = false;
        RalravexScriptJson j2 = Project.info(requireContext());
        Object alipaySwitch = Objects.requireNonNull(j2).getSwitchSetting().get("alipay");
        // Only a Boolean false under the alipay key matches; a missing key, a null or the string
        // "false" leaves the icon as the branch above set it. This check runs after the token
        // branch, so it can also hide the clickable icon.
        if (useActivate.equals(alipaySwitch)) {
            // 关闭支付时隐藏购买图标
            imageView.setVisibility(View.GONE);
        }
        // 激活码后到期时间展示
        String token_time = keyValueStore.getStringSafe("token_time");
        // A stored expiry text is shown as is. Without one, debug projects show "Debug模式", and
        // otherwise the text view is left unchanged.
        if (!token_time.isEmpty()){
            // 显示时间
            ((TextView) requireActivity().findViewById(R.id.token_time_text)).setText(token_time);
        }else if (Objects.requireNonNull(Project.info(requireContext())).getDebug()) {
            // 开发模式下不显示时间
            ((TextView) requireActivity().findViewById(R.id.token_time_text)).setText("Debug模式");
        }
    }
}
