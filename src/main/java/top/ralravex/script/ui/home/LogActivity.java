/*
 * Shows log entries from BaseLogDatabase in a list, with keyword search and page controls.
 * onCreate binds the views, attaches click listeners and a SearchWatcher, then queues a LogTask on
 * the shared executor; loadPage queues a PageLoadTask on that same executor. Because that executor
 * has a single thread, all queued loads run one at a time in the order they were submitted. The
 * keyword, currentPage, totalPages and requestSeq fields are public, and this class never changes
 * them after they are set up. updatePager draws currentPage and totalPages into the pager text and
 * buttons.
 */
package top.ralravex.script.ui.home;

import loaders.PageLoadTask;

import app.tools.LogClickListener;
import app.tools.SearchWatcher;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.effect.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.tools.LogTask;

import adapters.LogAdapter;

import top.ralravex.script.R;
import top.ralravex.script.database.BaseLogDatabase;

public class LogActivity extends BaseActivity {

    /**
     * Static, so every LogActivity instance shares it, including one recreated after rotation.
     * Tasks from an old instance can still be queued ahead of tasks from a new one.
     */
    public static final ExecutorService executor;

    /**
     * Volatile, so the write made on the main thread in onDestroy is visible to code running on
     * the executor thread.
     */
    public volatile boolean isDestroyed = false;

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    public RecyclerView recyclerView;
    public LogAdapter adapter;
    public View emptyView;
    public EditText keywordInput;
    public TextView pageText;
    public View prevButton;
    public View nextButton;
    public EditText pageInput;
    public Button jumpButton;

    public BaseLogDatabase database;

    /**
     * Defaults are an empty keyword and page 1 of 1.
     */
    public String keyword = "";
    public int currentPage = 1;
    public int totalPages = 1;
    public int requestSeq = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyText);
        keywordInput = findViewById(R.id.keywordInput);
        pageText = findViewById(R.id.pageText);
        prevButton = findViewById(R.id.prevPageBtn);
        nextButton = findViewById(R.id.nextPageBtn);
        pageInput = findViewById(R.id.pageInput);
        jumpButton = findViewById(R.id.jumpBtn);


       setSupportActionBar((Toolbar) findViewById(R.id.topAppBar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Every LogClickListener gets this activity and its own integer code. Codes 0 to 5 are
        // used across the layout's controls.
        findViewById(R.id.layoutEmpty).setOnClickListener(new LogClickListener(this, 4));
        findViewById(R.id.btnClear).setOnClickListener(new LogClickListener(this, 5));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LogAdapter();
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btnClearSearch).setOnClickListener(new LogClickListener(this, 3));
        keywordInput.addTextChangedListener(new SearchWatcher(this));

        // Starts hidden, and nothing in this class shows it again.
        emptyView.setVisibility(View.GONE);

        prevButton.setOnClickListener(new LogClickListener(this, 0));
        nextButton.setOnClickListener(new LogClickListener(this, 1));
        jumpButton.setOnClickListener(new LogClickListener(this, 2));

        // The database is assigned before the task is submitted. Submitting to an executor
        // happens-before the task runs, so the LogTask sees this field set.
        database = BaseLogDatabase.getDatabase(this);
        executor.execute(new LogTask(this, 0));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * page is passed through unchecked. Any range check is left to PageLoadTask.
     */
    public final void loadPage(int page) {
        executor.execute(new PageLoadTask(this, page, 1));
    }

    /**
     * Touches views, so it must run on the main thread. For currentPage 1 and totalPages 3, prev
     * is disabled at alpha 0.5 and next is enabled at alpha 1. With 1 of 1, both buttons are
     * dimmed and disabled.
     */
    public final void updatePager() {
        // String.format uses the default locale for the two %d values.
        pageText.setText(String.format("第%d页/共%d页", currentPage, totalPages));
        prevButton.setEnabled(currentPage > 1);
        nextButton.setEnabled(currentPage < totalPages);
        prevButton.setAlpha(currentPage > 1 ? 1f : 0.5f);
        nextButton.setAlpha(currentPage < totalPages ? 1f : 0.5f);
    }
}
