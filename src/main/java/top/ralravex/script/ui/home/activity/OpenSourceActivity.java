/*
 * Shows a fixed page crediting the third-party libraries and build tools the app uses. onCreate
 * inflates the layout, binds one text view per library plus one for the platform tools, and fills
 * each view with a hard-coded multi-line string. It then wires the toolbar's navigation button to
 * close the screen. Binding has to run before filling because the fill step writes through the
 * fields that binding assigns. Nothing is loaded from outside, so the text changes only when the
 * code is edited.
 */
package top.ralravex.script.ui.home.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.effect.BaseActivity;

import top.ralravex.script.R;

/**
 * 开源项目信息 - 应用所使用的第三方开源库
 */
public class OpenSourceActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    // 第三方开源库信息视图
    public TextView rhinoInfoView;
    public TextView opencvInfoView;
    public TextView materialInfoView;
    public TextView androidxInfoView;
    public TextView gradleInfoView;
    public TextView kotlinInfoView;
    public TextView logbackInfoView;
    public TextView systemLibsInfoView;

    /**
     * Order matters here: setContentView must come first so findViewById can find the ids.
     * initViews must run before loadOpenSourceInfo, otherwise the fields are still null and
     * setText throws a NullPointerException.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source);

        initViews();
        loadOpenSourceInfo();
        setupToolbar();
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        // A lookup returns null if the layout lacks that id, and this only shows up later as a
        // NullPointerException in loadOpenSourceInfo.
        rhinoInfoView = findViewById(R.id.rhino_info);
        opencvInfoView = findViewById(R.id.opencv_info);
        materialInfoView = findViewById(R.id.material_info);
        androidxInfoView = findViewById(R.id.androidx_info);
        gradleInfoView = findViewById(R.id.gradle_info);
        kotlinInfoView = findViewById(R.id.kotlin_info);
        logbackInfoView = findViewById(R.id.logback_info);
        systemLibsInfoView = findViewById(R.id.system_libs_info);
    }

    /**
     * 加载开源项目信息
     */
    private void loadOpenSourceInfo() {
        // 第三方库信息
        rhinoInfoView.setText("版本：1.8\n" +
                "许可证：MPL 2.0\n" +
                "描述：Mozilla 开发的 JavaScript 引擎，支持在 Java 中运行 JavaScript 代码\n" +
                "用途：为 RalravexScript 提供 JavaScript 脚本执行能力\n" +
                "官网：https://github.com/mozilla/rhino\n" +
                "特点：\n" +
                "• 完整的 JavaScript 1.8 支持\n" +
                "• 高性能的脚本执行引擎\n" +
                "• 与 Java 代码无缝集成\n" +
                "• 支持 ES5 和部分 ES6 特性");
        
        // Every library entry uses the same layout: version, license, description, purpose and
        // home-page lines, then a feature heading with bullet lines. The lines are joined by
        // newline characters so one text view shows them as separate lines.
        opencvInfoView.setText("版本：4.8.0\n" +
                "许可证：Apache 2.0\n" +
                "描述：开源的计算机视觉和机器学习软件库\n" +
                "用途：图像处理、特征检测、机器学习等功能\n" +
                "官网：https://opencv.org/\n" +
                "特点：\n" +
                "• 超过 2500 个优化算法\n" +
                "• 支持多种编程语言\n" +
                "• 跨平台支持（Android、iOS、Windows、Linux、macOS）\n" +
                "• 活跃的社区和丰富的文档");
        
        materialInfoView.setText("版本：1.11.0\n" +
                "许可证：Apache 2.0\n" +
                "描述：Google 的 Material Design 组件库\n" +
                "用途：提供现代化的 UI 组件和设计规范\n" +
                "官网：https://material.io/develop/android\n" +
                "特点：\n" +
                "• 遵循 Material Design 3 规范\n" +
                "• 丰富的 UI 组件集合\n" +
                "• 支持深色/浅色主题\n" +
                "• 响应式设计和动画效果");
        
        androidxInfoView.setText("版本：1.7.0\n" +
                "许可证：Apache 2.0\n" +
                "描述：Android 兼容性支持库\n" +
                "用途：确保应用在不同 Android 版本上的一致性\n" +
                "官网：https://developer.android.com/jetpack/androidx\n" +
                "特点：\n" +
                "• 向后兼容性支持\n" +
                "• 统一的 API 接口\n" +
                "• 现代化的 Android 开发体验\n" +
                "• 与 Jetpack 组件集成");
        
        gradleInfoView.setText("版本：8.0+\n" +
                "许可证：Apache 2.0\n" +
                "描述：现代化的自动化构建工具\n" +
                "用途：项目构建、依赖管理、任务执行\n" +
                "官网：https://gradle.org/\n" +
                "特点：\n" +
                "• 灵活的构建脚本\n" +
                "• 高效的增量构建\n" +
                "• 丰富的插件生态系统\n" +
                "• 支持多项目构建");
        
        kotlinInfoView.setText("版本：最新稳定版\n" +
                "许可证：Apache 2.0\n" +
                "描述：JetBrains 开发的现代编程语言\n" +
                "用途：Android 应用开发、后端开发\n" +
                "官网：https://kotlinlang.org/\n" +
                "特点：\n" +
                "• 与 Java 100% 互操作\n" +
                "• 空安全特性\n" +
                "• 协程支持\n" +
                "• 简洁的语法");
        
        logbackInfoView.setText("版本：最新稳定版\n" +
                "许可证：EPL 1.0 / LGPL 2.1\n" +
                "描述：SLF4J 的原生实现，Log4j 的继任者\n" +
                "用途：应用日志记录和调试\n" +
                "官网：https://logback.qos.ch/\n" +
                "特点：\n" +
                "• 高性能的日志记录\n" +
                "• 灵活的配置选项\n" +
                "• 多种输出格式支持\n" +
                "• 自动归档和清理");
        
        // The last view is built differently: it groups several build and platform items in one
        // string, separated by blank lines (double newlines). Each item has its own bullet lines
        // instead of the license and home-page header.
        systemLibsInfoView.setText("Android Gradle Plugin\n" +
                "• 版本：最新稳定版\n" +
                "• 用途：Android 应用构建和打包\n\n" +
                "Android SDK Tools\n" +
                "• 版本：随 Android Studio 更新\n" +
                "• 用途：Android 开发工具链\n\n" +
                "Android Support Libraries\n" +
                "• 版本：已迁移到 AndroidX\n" +
                "• 用途：向后兼容性支持\n\n" +
                "各种系统库\n" +
                "• 用途：Android 系统功能支持\n" +
                "• 包括：网络、存储、UI、安全等");
    }

    /**
     * 设置工具栏
     */
    private void setupToolbar() {
        // Tapping the navigation icon finishes the activity, returning to whichever screen is
        // below it on the back stack.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Handles the up button when it arrives as a menu item with the platform home id rather than
     * through the toolbar listener; both paths end in finish(). Returning true marks the event
     * consumed, and any other item goes to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
