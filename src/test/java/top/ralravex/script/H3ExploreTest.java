package top.ralravex.script;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

@RunWith(AppTestRunner.class)
public class H3ExploreTest {
    @Test
    public void explore() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        Intent next = TestApp.launch(null);
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        ((Toolbar) main.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        TestApp.print(main);
        ListView nav = main.findViewById(R.id.nav_menu);
        System.out.println("NAV children " + nav.getChildCount() + " count " + nav.getCount());
        Intent d; while ((d = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) System.out.println("BEFORE " + d);
        android.widget.CompoundButton sw = nav.getChildAt(3).findViewById(R.id.switch_toggle);
        sw.setPressed(true); sw.performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("STARTED " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        System.out.println("SOCK " + ((MainActivity) main).serviceState.socketService);
        sw.setPressed(true); sw.performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("STOPPED " + shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        android.widget.CompoundButton sc = nav.getChildAt(2).findViewById(R.id.switch_toggle);
        sc.setPressed(true); sc.performClick();
        System.out.println("ACT " + shadowOf(main).getNextStartedActivityForResult());
    }
}
