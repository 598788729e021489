/*
 * Renders the page for one home method that has its own activity. It reads the method's group and
 * position from the hosting activity's intent and looks up that method's methodActivity. It then
 * either shows the activity's notice when the app is too old for it, or builds a card grid from
 * the activity's groups. The grid follows the home screen's 24-column row rules. Each card gets a
 * MethodItemClickListener carrying both the page's position and the card's position within the
 * page.
 */
package app.home;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.textview.MaterialTextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import top.ralravex.script.R;
import top.ralravex.script.func.ScriptFiles;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJsonGroup;
import top.ralravex.script.project.json.RalravexScriptJsonGroupMethod;

public class MethodPageFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("debug", "onViewCreated");
        // 创建文件夹
        if (ScriptUtils.createStorageDir(this.requireContext())) {
            Log.d("debug", "文件创建失败");
            return;
        }

        // 从 Intent 中获取传递的数据
        int groupIndex = requireActivity().getIntent().getIntExtra("groupIndex", 0);
        int index = requireActivity().getIntent().getIntExtra("index", 0);

        String type = requireActivity().getIntent().getStringExtra("type");
        // Only the presence of type matters here; its value is not checked, and without it nothing
        // is added.
        if (type == null) return;

        // 菜单入口的渲染
        LinearLayout groupLayout = requireActivity().findViewById(R.id.group_layout);

        // The method at groupIndex and index must have a methodActivity. The whole page is gated
        // on that activity's own minVersion, separately from the per-card minVersion checks below.
        if (Project.info(requireActivity()).getGroups().get(groupIndex).getRalravexScriptJsonMethods().get(index).getMethodActivity().getMinVersion() > ScriptUtils.getVersionCode(this.requireContext())) {
            MaterialTextView notice = new MaterialTextView(this.requireContext(), null);
            notice.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));

            notice.setTextSize(20);
            // Padding is in raw pixels, 48 on the left and 24 on the other sides, and text size 20
            // is in sp.
            notice.setPadding(48, 24, 24, 24);

            notice.setText(Project.info(requireActivity()).getGroups().get(groupIndex).getRalravexScriptJsonMethods().get(index).getMethodActivity().getNotice());
            groupLayout.addView(notice);
            // Returning here skips the whole grid, so an app older than the page's minVersion
            // shows only the notice.
            return;
        }

        // Density is truncated to an int before it scales the card elevation, as on the home
        // screen.
        int density = (int) Resources.getSystem().getDisplayMetrics().density;
        int cateGroupIndex = 0;
        // Groups come from the method's methodActivity, not from the project's top-level groups
        // that the home screen uses.
        for (RalravexScriptJsonGroup group : Project.info(requireActivity()).getGroups().get(groupIndex).getRalravexScriptJsonMethods().get(index).getMethodActivity().getGroups()) {
            // 标区不显示; cateGroupIndex still counts the hidden group (a position in the full list)
            if (group.getHidden()) {
                cateGroupIndex += 1;
                continue;
            }

            ArrayList<LinearLayout> containerLayout = new ArrayList<>();
            if (!group.getTitleHidden()) {
                View titleRoot = getLayoutInflater().inflate(R.layout.item_group_title, groupLayout, false);
                TextView titleTxt = titleRoot.findViewById(R.id.title);
                // 装入分标题
                titleTxt.setText(group.getTitle());
                groupLayout.addView(titleRoot);
            }
            // 获取所有方法
            List<RalravexScriptJsonGroupMethod> methods = group.getRalravexScriptJsonMethods();

            Log.d("debug", "方法数量：" + methods.size());

            int columns = 0;
            int methodIndex = 0;

            for (RalravexScriptJsonGroupMethod method : methods) {
                // 隐藏的方法跳过
                if (method.getHidden()) {
                    methodIndex += 1;
                    continue;
                }

                // The row is chosen from the running column total before this card is added. With
                // widths 8, 8, 8 and 8, the totals seen are 0, 8, 16 and 24, so three cards share
                // row 0 and the fourth starts row 1.
                int _index = columns / 24;

                // newRow marks the first card of a row, which gets no left margin, so only the
                // gaps between cards get 12 dp.
                boolean newRow = false;
                if (containerLayout.size() <= _index) {
                    newRow = true;

                    LinearLayout layout = new LinearLayout(this.requireContext());
                    layout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams liLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    liLayoutParams.leftMargin = ScriptUtils.dpToPx(this.requireContext(), 12);
                    liLayoutParams.rightMargin = ScriptUtils.dpToPx(this.requireContext(), 12);
                    liLayoutParams.topMargin = ScriptUtils.dpToPx(this.requireContext(), 12);

                    layout.setLayoutParams(liLayoutParams);
                    containerLayout.add(layout);
                }

                // The total carries across rows, so a row can go past 24 when a wide card follows;
                // the card after it then moves to the next row.
                columns += method.getColumns();

                // 卡片容器
                MaterialCardView card = new MaterialCardView(requireActivity(), null);
                card.setCardElevation(3 * density);
                card.setCardBackgroundColor(MaterialColors.getColor(this.requireContext(), R.attr.colorCard, this.requireContext().getColor(R.color.white)));
                card.setStrokeWidth(0);

                card.setClickable(true);
                card.setFocusable(true);
                card.setBackgroundResource(R.drawable.ripple_card);

                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                // Weights are relative within a row: three 8-column cards split it in thirds, and
                // a lone card fills it whatever its column count.
                cardParams.weight = method.getColumns();

                if (!newRow) {
                    cardParams.leftMargin = ScriptUtils.dpToPx(this.requireContext(), 12);
                }
                cardParams.bottomMargin = ScriptUtils.dpToPx(this.requireContext(), 6);
                card.setLayoutParams(cardParams);

                LinearLayout layout = new LinearLayout(this.requireContext());
                layout.setClickable(true);
                layout.setFocusable(true);
                layout.setBackgroundResource(R.drawable.ripple_card);
                layout.setGravity(Gravity.CENTER);
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
                layout.setPadding(ScriptUtils.dpToPx(this.requireContext(), 12), ScriptUtils.dpToPx(this.requireContext(), 16), ScriptUtils.dpToPx(this.requireContext(), 12), ScriptUtils.dpToPx(this.requireContext(), 16));
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layout.setLayoutParams(layoutParams);

                // 卡片图标
                ImageView imageView = new ImageView(this.requireContext());
                ViewGroup.LayoutParams imageLayoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                imageLayoutParams.width = 100;
                imageLayoutParams.height = 100;

                imageView.setLayoutParams(imageLayoutParams);

                Log.d("debug", "icon：" + method.getIcon());
                // Unlike on the home screen, a missing icon is only logged and is not posted to
                // the console queue.
                try (InputStream iconStream = ScriptFiles.openScriptStream(this.requireContext(), method.getIcon())) {
                    imageView.setImageDrawable(Drawable.createFromStream(iconStream, method.getIcon()));
                } catch (IOException e) {
                    Log.d("debug", "图标不存在：" + e.getMessage());
                }

                TextView textView = new TextView(this.requireContext());
                textView.setTextSize(14);
                textView.setPadding(0, ScriptUtils.dpToPx(this.requireContext(), 6), 0, 0);

                // 卡片标题
                textView.setText(method.getTitle());
                ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setLayoutParams(textParams);

                layout.addView(imageView);
                layout.addView(textView);

                // index and groupIndex are passed in swapped order, and MethodItemClickListener
                // swaps them back when it builds its intent. methodIndex is captured before it is
                // incremented at the end of this iteration.
                layout.setOnClickListener(new MethodItemClickListener(this, method, index, groupIndex, methodIndex, cateGroupIndex));

                // A method newer than the installed version hides only its inner layout; its card
                // keeps its place and weight in the row.
                if (method.getMinVersion() > ScriptUtils.getVersionCode(this.requireContext())) {
                    layout.setVisibility(View.GONE);
                }

                card.addView(layout);

                LinearLayout liLayout = containerLayout.get(_index);

                // 卡片装入容器
                liLayout.addView(card);
                methodIndex += 1;
            }

            // 水平容器容器装入主要的垂直容器
            for (LinearLayout layout : containerLayout) {
                // All of a group's rows are added after its title and before the next group's
                // title.
                groupLayout.addView(layout);
            }

            cateGroupIndex += 1;
        }
    }
}
