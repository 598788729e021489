/*
 * Payment page. It reads the goods and money extras, shows the price both in the money text and on
 * the Alipay button, and passes goods and price to PayClickListener when that button is tapped.
 * Window insets on R.id.main go to a TypedDispatcher once edge-to-edge drawing is on.
 */
package top.ralravex.script.scriptActivity;

import app.home.ClickAction;

import androidx.core.view.ViewCompat;

import ui.dispatch.TypedDispatcher;

import androidx.activity.EdgeToEdge;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.ActionBar;
import app.effect.BaseActivity;

import java.util.Locale;
import java.util.WeakHashMap;

import top.ralravex.script.R;

public class PayActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // 调整屏幕
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // With edge-to-edge enabled the content draws behind the system bars, which is why the
        // insets listener is attached to root next.
        EdgeToEdge.enable(this);
        View root = findViewById(R.id.main);
        TypedDispatcher rawListener = new TypedDispatcher(6);
        ViewCompat.setOnApplyWindowInsetsListener(root, rawListener);


        // 获取传递的参数
        String goods = getIntent().getStringExtra("goods");
        // Without a money extra, the price is 0.01.
        double price= getIntent().getDoubleExtra("money",0.01);
        String title = getIntent().getStringExtra("title");
        TextView money = findViewById(R.id.money);

        // Formatted to two decimals in the device locale. For example, 12.5 shows as ￥12.50, or as
        // ￥12,50 where the locale uses a decimal comma. The button text below uses the same
        // format.
        money.setText( "￥" +String.format(Locale.getDefault(),"%.2f",price));

        // 设置支付宝按钮文字
        MaterialButton payButton = findViewById(R.id.btn_alipay);
        payButton.setText( "支付宝支付￥" +String.format(Locale.getDefault(),"%.2f",price));

        // 设置标题
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            Log.d("debug","设置bar");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // 点击返回按钮的时候返回
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new ClickAction(this,19));

        // 给订阅按钮添加监听
        findViewById(R.id.btn_alipay).setOnClickListener(new PayClickListener(this,goods,price));
    }
}
