/*
 * Builds a settings screen whose content depends on the launching intent. It creates an empty
 * preference screen, then reads the intent's type. "home" picks a method from the project's
 * groups, optionally one level deeper inside that method's activity groups. "setting" picks an
 * entry from the project's setting lists. Each branch titles the toolbar, adjusts the handle
 * button and posts an ActionRunner with code 6, this fragment and the chosen parameter list. Any
 * other type leaves the screen empty.
 */
package ui.settings;

import android.view.View;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import top.ralravex.script.R;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJson;
import top.ralravex.script.project.json.RalravexScriptJsonGroup;
import top.ralravex.script.project.json.RalravexScriptJsonGroupMethod;
import top.ralravex.script.project.json.RalravexScriptJsonGroupMethodSettingPageParam;
import top.ralravex.script.project.json.RalravexScriptJsonSettingList;

import app.task2.ActionRunner;

public class SettingPageFragment extends PreferenceFragmentCompat {

    /**
     * Exposed through getFormFields as a map from Preference to value. This class never writes to
     * it itself.
     */
    public final HashMap formFields = new HashMap();
    public RalravexScriptJsonGroupMethod method;
    /**
     * Set to true only in the home branch. type and url stay null in that branch.
     */
    public boolean isHome = false;
    public String type;
    public String url;

    /**
     * Bound to the main looper, so posted runners execute on the UI thread in the order they were
     * posted.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()); // 创建 Handler 对象


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.d("debug","onCreatePreferences 开始");
        PreferenceManager preferenceManager = getPreferenceManager();
        if (preferenceManager != null) {
            PreferenceScreen screen = preferenceManager.createPreferenceScreen(requireContext());
            Preference preference = screen;
            // A non-null rootKey must name a PreferenceScreen within the new screen, or
            // IllegalArgumentException is thrown.
            if (rootKey != null) {
                Preference found = screen.findPreference(rootKey);
                if (!(found instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + rootKey
                            + " is not a PreferenceScreen");
                }

                preference = found;
            }
            this.setPreferenceScreen((PreferenceScreen) preference);
            Activity activity = this.requireActivity();
            Intent intent = activity.getIntent();
            // Missing index extras default to 0, so a bare intent selects the first group and the
            // first method.
            int groupIndex = intent.getIntExtra("groupIndex", 0);
            int index = intent.getIntExtra("index", 0);
            String state_type = intent.getStringExtra("type");
            Log.d("debug","设置页面的state提取:" + state_type + ":" + index);
            if ("home".equals(state_type)) {
                this.isHome = true;
                // Null project info stops here with a NullPointerException instead of failing
                // later inside getGroups.
                RalravexScriptJson json = Project.info(this.requireActivity());
                Objects.requireNonNull(json);
                RalravexScriptJsonGroup group = ((RalravexScriptJsonGroup)json.getGroups().get(groupIndex));
                this.method = ((RalravexScriptJsonGroupMethod)group.getRalravexScriptJsonMethods().get(index));
                Log.d("debug","index:::" + index);
                Log.d("debug",this.method.getJsFile());
                // When cate is "activity", the cate indexes pick an item from the chosen method's
                // own activity groups. That inner item supplies the params and the title.
                if ("activity".equals(intent.getStringExtra("cate"))) {
                    int group_index = intent.getIntExtra("cateGroupIndex", 0);
                    int method_index = intent.getIntExtra("cateIndex", 0);
                    RalravexScriptJsonGroup cgroup = ((RalravexScriptJsonGroup)this.method.getMethodActivity().getGroups().get(group_index));
                    RalravexScriptJsonGroupMethod item = ((RalravexScriptJsonGroupMethod)cgroup.getRalravexScriptJsonMethods().get(method_index));
                    List<RalravexScriptJsonGroupMethodSettingPageParam> param_arr = item.getSettingPage().getParams();
                    // Queued on the main handler rather than run inline, so the runner executes
                    // after onCreatePreferences returns.
                    this.handler.post(new ActionRunner(6, this, param_arr));
                    // An inner item with an empty script path hides the handle button. The
                    // outer-method branch never hides it.
                    if (item.getJsFile().isEmpty()) {
                        activity.findViewById(R.id.handle).setVisibility(View.GONE);
                    }

                    ((Toolbar)activity.findViewById(R.id.toolbar)).setTitle(item.getTitle());
                } else {
                    List<RalravexScriptJsonGroupMethodSettingPageParam> param_arr = this.method.getSettingPage().getParams();
                    this.handler.post(new ActionRunner(6, this, param_arr));
                    ((Toolbar)activity.findViewById(R.id.toolbar)).setTitle(this.method.getTitle());
                }
            } else if ("setting".equals(state_type)) {
                Log.d("debug","index:::" + index);
                // The handle button is shown, labelled for submission, only when showSubmitBtn is
                // true. A missing extra counts as false and hides the button.
                if (!intent.getBooleanExtra("showSubmitBtn",false)) {
                    activity.findViewById(R.id.handle).setVisibility(View.GONE);
                } else {
                    ((MaterialButton)activity.findViewById(R.id.handle)).setText("提交");
                }
                RalravexScriptJson json = Project.info(this.requireActivity());
                Objects.requireNonNull(json);
                // position counts every entry, settingIndex only the visible ones
                int position = 0;
                int settingIndex = 0;

                // Maps index, which counts only visible entries, to its position in the full list.
                // With entries [visible A, hidden B, visible C] and index 1, A raises settingIndex
                // to 1, B is skipped, and C matches at position 2. If index reaches past the
                // visible entries, position ends at the list size and the get below throws
                // IndexOutOfBoundsException.
                for(; position < json.getSettingLists().size(); ++position) {
                    RalravexScriptJsonSettingList item = ((RalravexScriptJsonSettingList)json.getSettingLists().get(position));
                    if (!item.getHidden()) {
                        if (settingIndex == index) {
                            break;
                        }

                        ++settingIndex;
                    }
                }

                RalravexScriptJson infojson = Project.info(this.requireActivity());
                Objects.requireNonNull(infojson);
                RalravexScriptJsonSettingList item = ((RalravexScriptJsonSettingList)infojson.getSettingLists().get(position));
                String item_title = item.getTitle();
                json = Project.info(this.requireContext());
                Objects.requireNonNull(json);
                // Each {NAME} placeholder in the title becomes the project name. A title without
                // the placeholder is kept as is.
                item_title = item_title.replace("{NAME}", json.getName());
                // Set only in this branch, for getType and getUrl.
                this.type = item.getType();
                this.url = item.getUrl();
                ((Toolbar)activity.findViewById(R.id.toolbar)).setTitle(item_title);
                List<RalravexScriptJsonGroupMethodSettingPageParam> param_arr = item.getSettingPage().getParams();
                this.handler.post(new ActionRunner(6, this, param_arr));
            }

        } else {
            // Without a preference manager no screen can be built, so creation fails at once.
            throw new RuntimeException("This should be called after super.onCreate.");
        }
    }

    public RalravexScriptJsonGroupMethod getRalravexScriptJsonMethod() {
        return this.method;
    }

    public Map<Preference, Object> getFormFields() {
        return this.formFields;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }
}
