package club.brivoza.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.common.selectlist.SelectListAdapter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Bottom list of choices; a tap closes the dialog and reports the index of the chosen row.
 */
public class SelectListDialog extends Dialog {

    public interface IntegerCallback {
        void invoke(int index);
    }

    private SelectListDialog(Context context, List<String> items, IntegerCallback callback) {
        super(context, R.style.Theme_SelectDialog);
        setContentView(R.layout.dialog_select_list_common);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.lay_dialog_select_list_common_title).setVisibility(View.GONE);
        findViewById(R.id.view_line).setVisibility(View.GONE);
        RecyclerView list = findViewById(R.id.recycler_select_list_common_content);
        list.setLayoutManager(new LinearLayoutManager(context));
        SelectListAdapter adapter = new SelectListAdapter();
        adapter.setNewData(new ArrayList<>(items));
        adapter.setOnItemClickListener((a, view, position) -> {
            dismiss();
            if (callback != null) {
                callback.invoke(position);
            }
        });
        list.setAdapter(adapter);
    }

    public static void showSelectList(Context context, List<String> items, IntegerCallback callback) {
        new SelectListDialog(context, items, callback).show();
    }

    public static void showSelectList(Context context, List<String> items, Consumer<Integer> callback) {
        showSelectList(context, items, (IntegerCallback) index -> {
            try {
                callback.accept(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
