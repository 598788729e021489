/*
 * Builds the home screen from the project description. It inflates the home layout, then in
 * onViewCreated sizes the top banner from any bottom-menu entry of type home and fills the group
 * container with a titled card grid for each visible group. Each card is sized by its method's
 * column count against a 24-column row. Each card also gets a HomeItemClickListener that carries
 * the group and method positions counted over the full lists. Missing images are posted to the
 * console queue, and building carries on.
 */
package app.home;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import top.ralravex.script.R;
import top.ralravex.script.func.ScriptFiles;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJsonBottomMenu;
import top.ralravex.script.project.json.RalravexScriptJsonGroup;
import top.ralravex.script.project.json.RalravexScriptJsonGroupMethod;
import top.ralravex.script.service.ConsoleCode;
import top.ralravex.script.service.QueueService;

public class HomeFragment extends Fragment {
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

        Log.d("debug", "首页图标重新渲染");

        // Density is truncated to an int, so a density of 2.75 gives 2 and a card elevation of 6
        // px rather than 8.25.
        int density = (int) Resources.getSystem().getDisplayMetrics().density;

        // Every bottom menu of type home that has a non-empty banner loads into the same header
        // view, so when several qualify the last one is shown.
        for (RalravexScriptJsonBottomMenu data : Objects.requireNonNull(Project.info(this.requireActivity())).getButtonMenus()) {
            if (!data.getType().equals("home")) continue;

            if (data.getBanner() != null && !data.getBanner().isEmpty()) {
                ImageView header = requireActivity().findViewById(R.id.header_banner);
                Log.d("debug", data.getBanner());

                // The banner is opened twice because createFromStream consumes the first stream
                // for display; the second is decoded into a bitmap only to read the image's pixel
                // size.
                try (InputStream bannerStream = ScriptFiles.openScriptStream(this.requireActivity(), data.getBanner())) {
                    header.setImageDrawable(Drawable.createFromStream(bannerStream, data.getBanner()));

                    ViewGroup.LayoutParams params = header.getLayoutParams();

                    int width = this.getResources().getDisplayMetrics().widthPixels;
                    Bitmap bitmap;
                    try (InputStream measureStream = ScriptFiles.openScriptStream(this.requireActivity(), data.getBanner())) {
                        bitmap = BitmapFactory.decodeStream(measureStream);
                    }
                    int bnWidth = bitmap.getWidth();   // 背景
                    int bnHeight = bitmap.getHeight(); // 背景

                    // The height keeps the banner's aspect ratio at full screen width: a 750x300
                    // image on a 1080 px screen gives 1080*300/750 = 432.0, and the +1 below makes
                    // it 433.
                    float height = (float) (width * bnHeight) / bnWidth;

                    params.height = (int) height + 1;
                    Log.d("debug", "顶部图片：" + width + ":" + bnWidth + ":" + bnHeight + ":" + height);

                    header.setLayoutParams(params);
                } catch (IOException | NullPointerException e) {
                    Log.d("debug", "图标不存在：" + e.getMessage());
                    QueueService.queueOffer(this.requireContext(), ConsoleCode.CONSOLE, "顶部背景图不存在：" + data.getBanner());
                }

            }
        }


        // 首页的渲染
        LinearLayout groupLayout = requireActivity().findViewById(R.id.group_layout);
        int groupIndex = 0;
        // groupIndex and i below count every group and method, hidden ones included, so they are
        // positions in the full lists that SettingsActivity and CustomActivity read.
        for (RalravexScriptJsonGroup group : Objects.requireNonNull(Project.info(this.requireContext())).getGroups()) {
            // 标区不显示
            if (group.getHidden()) {
                groupIndex += 1;
                continue;
            }

            // This group's rows are collected here and attached to the group container only after
            // all its methods are placed, so they sit below the group title.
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
            int i = 0;

            for (RalravexScriptJsonGroupMethod method : methods) {
                // 隐藏的方法跳过
                if (method.getHidden()) {
                    i += 1;
                    continue;
                }

                // The row is chosen from the column total before this card is added, at 24 columns
                // per row. For widths 12, 12 and 8: the first card sees 0 and opens row 0, the
                // second sees 12 and joins row 0, and the third sees 24 and opens row 1.
                int _index = columns / 24;

                boolean newRow = false;
                // A row is created only when the computed row index is past the rows built so far.
                // newRow then drops the left margin from that row's first card, so only the gaps
                // between cards get 12 dp.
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

                // The total is not reset at row breaks. A card that pushes the sum past 24, such
                // as 16 after 12, still sits in the current row, and the next card starts the
                // following row.
                columns += method.getColumns();

                // 卡片容器
                MaterialCardView card = new MaterialCardView(requireActivity(), null);
                card.setCardElevation(3 * density);
                card.setCardBackgroundColor(MaterialColors.getColor(this.requireContext(), R.attr.colorCard, this.requireContext().getColor(R.color.white)));
                card.setStrokeWidth(0);

                card.setClickable(true);
                card.setFocusable(true);
                card.setBackgroundResource(R.drawable.ripple_card);

                // A zero width with a weight equal to the method's columns splits the row's width
                // by column share. Weights are relative, so 12 beside 12 halves the row, and a
                // lone 8-column card still fills the whole row.
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                cardParams.weight = method.getColumns();

                if (!newRow) {
                    cardParams.leftMargin = ScriptUtils.dpToPx(this.requireContext(), 12);
                }
                cardParams.bottomMargin = ScriptUtils.dpToPx(this.requireContext(), 6);
                card.setLayoutParams(cardParams);

                Log.d("debug", "columns=" + method.getColumns());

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
                // The icon size is 100 raw pixels, not dp, so the icon looks smaller on denser
                // screens.
                imageLayoutParams.width = 100;
                imageLayoutParams.height = 100;

                imageView.setLayoutParams(imageLayoutParams);

                Log.d("debug", "icon：" + method.getIcon());
                // A missing icon leaves the card without an image but keeps its title and click
                // handler, and the icon path is posted to the console queue.
                try (InputStream iconStream = ScriptFiles.openScriptStream(this.requireContext(), method.getIcon())) {
                    imageView.setImageDrawable(Drawable.createFromStream(iconStream, method.getIcon()));
                } catch (IOException e) {
                    Log.d("debug", "图标不存在：" + e.getMessage());
                    QueueService.queueOffer(this.requireContext(), ConsoleCode.CONSOLE, "功能图标不存在：" + method.getIcon());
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

                // groupIndex and i are the positions the listener forwards as intent extras; i is
                // captured before it is incremented at the end of this iteration.
                layout.setOnClickListener(new HomeItemClickListener(this, method, groupIndex, i));

                // For a method newer than the installed version, only the inner layout is hidden.
                // The card stays in the row and keeps its weight, so the space remains as an empty
                // card.
                if (method.getMinVersion() > ScriptUtils.getVersionCode(this.requireContext())) {
                    layout.setVisibility(View.GONE);
                }

                card.addView(layout);

                LinearLayout liLayout = containerLayout.get(_index);

                // 卡片装入容器
                liLayout.addView(card);
                i += 1;
            }

            // 水平容器容器装入主要的垂直容器
            for (LinearLayout layout : containerLayout) {
                groupLayout.addView(layout);
            }

            groupIndex += 1;
        }
    }
}
