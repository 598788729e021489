/*
 * Shows a script's statistics as rows of cards, with a line chart for the card marked as checked.
 * onCreate reads the script path and title from the launching intent and calls loadStatistics.
 * loadStatistics reuses cached JSON when it is at most 20 seconds old. Otherwise it hands the path
 * to a background TaskRunnable, which runs the script and posts the result back to the main
 * thread. renderCards packs one card per map into rows of 24 weight units and calls drawChart for
 * the checked card, which is kept in selectedCard until onDestroy.
 */
package top.ralravex.script.scriptActivity;

import app.effect.BaseActivity;

import app.home.ClickAction;
import app.home.MultiActionClickListener;

import executor.BackgroundExecutor;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import top.ralravex.script.R;
import top.ralravex.script.func.KeyValueStore;

public class StatisticsActivity extends BaseActivity {

    /**
     * 默认索引
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * 脚本文件
     */
    public String scriptFile;

    /**
     * 选中的卡片
     */
    public MaterialCardView selectedCard = null;

    /**
     * 创建activity
     * @param savedInstanceState 保存数据
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 绑定界面
        this.setContentView(R.layout.script_statistics_activity);
        // The "jsFile" extra is the script path; it is both the file the background task runs and
        // the suffix of both cache keys.
        scriptFile = this.getIntent().getStringExtra("jsFile");

        // 获取actionBar，并添加返回按钮事件
        ActionBar actionBar = this.getSupportActionBar();
        // getSupportActionBar returns null when the theme supplies no action bar, so the up button
        // is only enabled when one exists.
        if( actionBar != null ){
            Log.d("debug", "设置bar");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 设置标题栏工具
        Toolbar bar = this.findViewById(R.id.log_toolbar);
        // The toolbar title comes from the "title" intent extra, and its navigation click goes to
        // ClickAction with code 20.
        bar.setTitle(this.getIntent().getStringExtra("title"));
        bar.setNavigationOnClickListener(new ClickAction(this, 20));

        try {
            // 加载统计数据
            this.loadStatistics(scriptFile);
        }catch (InterruptedException e){
            // onCreate cannot throw checked exceptions, so an InterruptedException from
            // loadStatistics is rethrown wrapped in an unchecked one.
            throw new RuntimeException(e);
        }
    }

    /**
     * 销毁界面
     */
    @Override
    public final void onDestroy() {
        // 去除选中的view
        if ( selectedCard != null ) {
            // Removes the selected card's children and drops this field's reference, so the
            // destroyed screen keeps no link to that card.
            selectedCard.removeAllViews();
            selectedCard = null;
        }

        // 执行父类销毁
        super.onDestroy();
    }

    /**
     * 加载统计数据
     * @param file 文件路径
     */
    public final void loadStatistics(String file) throws InterruptedException {
        // 获取缓存数据
        long times = new KeyValueStore(this).getLong("statisticsData:time:" + file);
        Log.d("debug", "缓存数据时间戳：" + times);
        long nowTimes = System.currentTimeMillis();
        // Cached data is used only when the timestamp is positive and at most 20 * 1000 ms old.
        // Saved at 100000 and read at 115000 gives 15000, so the cache is used. Read at 121000
        // gives 21000, so the script runs again.
        if(times > 0 && (nowTimes - times) <= (20 * 1000)){
            Log.d("debug", "缓存数据读取");
            // 数据解析类
            Gson gson = new Gson();
            // 转换为Map类型
            Type listType = new CardListTypeToken(this).getType();
            // The JSON string and its timestamp are both written by TaskRunnable type 1 under
            // these same file-based keys.
            String data = new KeyValueStore(this).getStringSafe("statisticsData:" + file);
            // 转换为json对象
            ArrayList<Map<String, Object>> dataList = gson.fromJson(data, listType);
            // A null parse result skips rendering, and the script is not rerun until the 20
            // seconds have passed.
            if (dataList != null) {
                renderCards(dataList);
            }
        }else{
            // Type 1 makes TaskRunnable run the script off the main thread and cache its output.
            // It then posts a type 3 task to the main thread, and that task calls renderCards.
            BackgroundExecutor.execute(new TaskRunnable(this, file, 1));
        }
    }

    /**
     * 加载图表数据
     * @param values 页面数据
     * @param times 时间
     */
    public final void drawChart( ArrayList<Float> values, String[] times ) {
        // 获取图表
        LineChart charts =  this.findViewById(R.id.chart_1);

        // 重置图表状态
        charts.clear();

        // 允许拖动
        charts.setDragEnabled(true);
        // 禁用缩放
        charts.setScaleEnabled(false);
        // 允许触摸交互
        charts.setTouchEnabled(true);
        // 禁用描述
        charts.getDescription().setEnabled(false);

        // Each value becomes a point whose x is its list position i, so values and times must line
        // up one to one for labels to match points.
        ArrayList<Entry> database_models = new ArrayList<>();
        float yValue;
        for (int i = 0; i < values.size(); i++) {
            yValue = values.get(i);
            Entry entry = new Entry(i, yValue);
            database_models.add(entry);
        }

        // 数据集（默认属性）
        LineDataSet chart_data_set = new LineDataSet(database_models, "统计数据");

        // The legend is hidden because the chart holds a single dataset.
        charts.getLegend().setEnabled(false);

        // Cubic Bezier mode with intensity 0.2 smooths the line between points. Line, circles,
        // fill and value labels all use text_base_color.
        chart_data_set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        chart_data_set.setCubicIntensity(0.2f);
        chart_data_set.setColors(new int[]{this.getColor(R.color.text_base_color)});
        chart_data_set.setLineWidth(3);
        chart_data_set.setCircleColor(this.getColor(R.color.text_base_color));
        chart_data_set.setCircleRadius(5);
        chart_data_set.setFillColor(this.getColor(R.color.text_base_color));

        // 设置数值样式
        chart_data_set.setValueTextSize(16);
        chart_data_set.setValueTextColor(this.getColor(R.color.text_base_color));

        ILineDataSet[] dataSets = {chart_data_set};
        // 图表数据，范围取自数据集
        LineData datalines = new LineData(dataSets);
        charts.setData(datalines);

        XAxis xAxis = charts.getXAxis();
        // Granularity 1 keeps x labels on whole indices, so no label falls between two entries.
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(14);
        // IndexAxisValueFormatter shows times[i] for the point at x = i.
        IndexAxisValueFormatter timeValues = new IndexAxisValueFormatter(times);
        xAxis.setValueFormatter(timeValues);

        YAxis leftAxis = charts.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        // Fixing the y minimum at 0 draws the line from a zero baseline instead of from the
        // smallest value.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisLineWidth(1);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(14);

        // Only the left axis is drawn, and extra space is reserved on the right and bottom edges.
        charts.getAxisRight().setEnabled(false);
        charts.setExtraLeftOffset(0f);
        charts.setExtraTopOffset(0f);
        charts.setExtraRightOffset(20f);
        charts.setExtraBottomOffset(20f);
    }

    /**
     * 数据渲染
     * @param dataList 数据列表
     */
    public final void renderCards( ArrayList<Map<String, Object>> dataList ){
        // 获取屏幕密度（取整）
        int density = (int) Resources.getSystem().getDisplayMetrics().density;

        // fill_parent 填充父视图
        // wrap_content 填充子试图
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Template params for the cards. Each card takes its own copy, with its weight set just
        // before.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, // 宽度由权重决定
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // 设置边距
        int margin = 6 * density;
        // Density is truncated to an int before scaling, so on a 2.75 density screen it becomes 2
        // and each margin is 12 px.
        layoutParams.setMargins(margin, margin, margin, margin);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // New rows are appended to the container after any views it already holds.
        LinearLayout line = this.findViewById(R.id.container);
        // progress counts the units left in the current row out of 24. A new row starts whenever
        // it is back at 24, including for the first card.
        int progress = 24;

        LinearLayout newLine = null;
        for (Map<String, Object> stringObjectMap : dataList) {
            if(progress == 24){
                // 创建新行
                newLine = new LinearLayout(this);
                newLine.setLayoutParams(params);
                line.addView(newLine);
            }

            // 计算卡片进度
            int span = progress / 3;
            if(stringObjectMap.get("weight") != null){
                // Gson reads JSON numbers into Object as Double, hence this cast; intValue
                // truncates, so a weight of 4.9 becomes 4.
                Double weight = (Double) stringObjectMap.get("weight");
                if(weight != null){
                    span = weight.intValue();
                }
            }

            MaterialCardView cardView = new MaterialCardView(this, null);

            // 设置高度
            cardView.setCardElevation(1.0f * Resources.getSystem().getDisplayMetrics().density);
            cardView.setCardBackgroundColor(MaterialColors.getColor(this.getApplicationContext(), R.attr.text_menu_selected_color, this.getApplicationContext().getColor(R.color.text_on_bg_color)));

            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(layoutParams);
            // The card width is 0, so the row's width is split in proportion to these weights;
            // spans of 12 and 12 give two equal halves.
            cardParams.weight = span;
            cardView.setLayoutParams(cardParams);

            // 显示卡片内容
            LinearLayout cardLine = new LinearLayout(this);
            cardLine.setLayoutParams(linearParams);
            cardLine.setPadding(
                    12 * density,
                    12 * density,
                    12 * density,
                    12 * density
            );

            // 设置对齐方式
            cardLine.setGravity(Gravity.CENTER);
            // 垂直方向排序
            cardLine.setOrientation(LinearLayout.VERTICAL);

            // 设置标题栏
            MaterialTextView textTitle = new MaterialTextView(this, null);
            MaterialTextView textContent = new MaterialTextView(this, null);

            // 设置数据样式
            textTitle.setLayoutParams(titleParams);
            // The content text gets its own copy of titleParams because its top margin is changed
            // below; a shared object would move the title too.
            textContent.setLayoutParams(new LinearLayout.LayoutParams(titleParams));

            String title = "";
            if( stringObjectMap.get("title") != null ){
                title = stringObjectMap.get("title").toString();
            }
            textTitle.setText(title);
            textTitle.setTextSize(14);

            String content = "0";
            if( stringObjectMap.get("value") != null ){
                content = stringObjectMap.get("value").toString();
            }

            // The value is parsed as a double and cast to int, which truncates toward zero: 12.7
            // shows "12" and -3.9 shows "-3". A non-numeric value throws NumberFormatException and
            // ends rendering.
            content = String.valueOf((int)Double.parseDouble(content));
            textContent.setText(content);
            textContent.setTextSize(16);
            textContent.setTypeface(null, Typeface.BOLD);

            // 添加到布局
            cardLine.addView(textTitle);
            cardLine.addView(textContent);

            // 设置顶部间距
            ((LinearLayout.LayoutParams) textContent.getLayoutParams()).setMargins( 0, 4 * density, 0 , 0 );

            // Every card starts with the text_menu_selected_color background; only a checked card
            // switches to text_menu_unselected_color below.
            cardView.setCardBackgroundColor( MaterialColors.getColor( this.getApplicationContext(), R.attr.text_menu_selected_color, this.getApplicationContext().getColor(R.color.text_on_bg_color)));

            // Objects.equals with true passes only for a Boolean true, which is what Gson produces
            // for JSON true. A string "true" does not count.
            if(stringObjectMap.get("checked") != null && Objects.equals(stringObjectMap.get("checked"), true)){
                // 修改卡片背景色
                cardView.setCardBackgroundColor( MaterialColors.getColor( this.getApplicationContext(), R.attr.text_menu_unselected_color, this.getApplicationContext().getColor(R.color.text_off_bg_select_color)));
                // 重绘表格
                ArrayList<ArrayList<Object>> data = (ArrayList<ArrayList<Object>>) stringObjectMap.get("data");

                // "data" is a list of pairs, each holding a time label string and then a value.
                // For example, [["Mon", 3.0]] gives times {"Mon"} and values [3.0]. The value goes
                // through String.valueOf, so both numbers and numeric strings parse.
                String[] times = new String[data.size()];
                ArrayList<Float> values = new ArrayList<>();
                int i = 0;
                for (ArrayList<Object> info : data) {
                    times[i] = (String) info.get(0);
                    // 获取数值
                    values.add(Float.parseFloat(String.valueOf(info.get(1))));
                    i++;
                }

                // 设置为已选项
                this.selectedCard = cardView;
                // 绘制表格
                this.drawChart(values, times);
            }

            // The listener receives action 3 together with this card and its data map.
            cardView.setOnClickListener(new MultiActionClickListener(3, this, cardView, stringObjectMap));

            cardView.addView(cardLine);
            // newLine is never null here because progress starts at 24, so the first card always
            // creates a row.
            newLine.addView(cardView);

            // 将进度条还原
            progress -= span;
            if(progress <= 0){
                progress = 24;
            }
        }
    }
}
